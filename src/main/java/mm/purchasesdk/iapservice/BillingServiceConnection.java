/*
 * Connects an Android bound service to BillingLayoutActivity. On connect it sets the activity's
 * reply and service messengers, marks the activity connected, then calls sendOrder. On disconnect
 * it clears the service messenger and the flag.
 */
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

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Both messengers and the flag are set before sendOrder runs, so it finds the connection
        // ready.
        this.activity.mReplyMessenger = new Messenger(new BillingResultHandler(this.activity));
        this.activity.mServiceMessenger = new Messenger(binder);
        this.activity.mServiceConnected = true;
        BillingLayoutActivity.sendOrder(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.mServiceMessenger = null;
        this.activity.mServiceConnected = false;
    }
}
