package mm.purchasesdk.iapservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BillingServiceConnection implements ServiceConnection {
    final BillingLayoutActivity activity;

    BillingServiceConnection(BillingLayoutActivity billingActivity)
    {
        this.activity = billingActivity;
    }

    /**
     * Both messengers and the flag are set before the activity callback runs, so that callback
     * sees a connected service.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        this.activity.mMessengerFS = null;
        this.activity.a_4 = new Messenger(new b(this.activity));
        this.activity.mMessengerFS = new Messenger(binder);
        this.activity.a_6 = true;
        BillingLayoutActivity.access$2900(this.activity);
    }

    /**
     * Clears the service messenger and the flag once the service connection is lost.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.mMessengerFS = null;
        this.activity.a_6 = false;
    }
}
