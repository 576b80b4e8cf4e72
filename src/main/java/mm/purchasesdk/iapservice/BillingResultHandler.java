/*
 * Turns the billing service's reply message into the activity's result and closes it.
 */
package mm.purchasesdk.iapservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the billing service's answer (arg1 the result code, data the details) and ends the
 * activity with it.
 */
final class BillingResultHandler extends Handler {
    private final BillingLayoutActivity activity;

    BillingResultHandler(BillingLayoutActivity activity) {
        // Bound to the main looper, so setResult and finish run on the UI thread whatever thread
        // built the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 goes straight into the result code, and the message's data bundle becomes the
        // result intent's extras.
        activity.setResult(msg.arg1, new Intent().putExtras(msg.getData()));
        activity.finish();
    }
}
