package mm.purchasesdk.iapservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing service, another app that is not rebuilt. Once installed, binding the
 * billing service reaches it; it keeps each order it gets and answers it unpaid
 * (Activity.RESULT_CANCELED, "status" "unpaid"). Only a test's own call to answerPaid changes that.
 */
public class BillingServiceStandIn {
    public static final List<Bundle> orders = new ArrayList<>();
    private static boolean paid;

    public static void install(Application application) {
        orders.clear();
        paid = false;
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message order) {
                orders.add(order.getData());
                Message answer = Message.obtain();
                answer.arg1 = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                Bundle details = new Bundle(order.getData());
                details.putString("status", paid ? "paid" : "unpaid");
                answer.setData(details);
                try {
                    order.replyTo.send(answer);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingLayoutActivity.SERVICE_ACTION).setPackage(BillingLayoutActivity.SERVICE_PACKAGE),
                new ComponentName(BillingLayoutActivity.SERVICE_PACKAGE, "BillingService"),
                service.getBinder());
    }

    /** For a test's own call only: makes the service answer paid. */
    public static void answerPaid() {
        paid = true;
    }
}
