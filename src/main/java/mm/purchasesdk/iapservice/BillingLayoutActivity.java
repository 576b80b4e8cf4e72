/*
 * A pass-through activity for purchases. onCreate binds the billing service named by
 * SERVICE_ACTION in SERVICE_PACKAGE. sendOrder forwards the intent's extras as a MSG_ORDER message
 * with mReplyMessenger as the reply address. The binding lasts from onCreate to onDestroy, and
 * sendOrder relies on mServiceMessenger having been set before it is called.
 */
package mm.purchasesdk.iapservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binds the billing service (another app), sends it the order that this activity's intent
 * carries, and ends with the service's answer as its result.
 */
public class BillingLayoutActivity extends Activity {
    private static final String TAG = "BillingLayoutActivity";

    /** The billing service's bind action and the app that holds it. */
    static final String SERVICE_ACTION = "mm.purchasesdk.iapservice.BillingService";
    static final String SERVICE_PACKAGE = "mm.purchasesdk.iapservice";

    /** Message.what of an order sent to the service. */
    static final int MSG_ORDER = 1;

    /** The service's messenger, set while it is connected. */
    Messenger mServiceMessenger;
    /** Where the service sends its answer. */
    Messenger mReplyMessenger;
    /** Whether the service is connected. */
    boolean mServiceConnected;

    private BillingServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new BillingServiceConnection(this);
        // setPackage makes the intent explicit, which bindService requires for service intents on
        // newer Android versions.
        Intent service = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate, using the same connection object that was passed
        // to bindService.
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Sends the order from this activity's intent to the service, with mReplyMessenger as the
     * reply address.
     */
    static void sendOrder(BillingLayoutActivity activity) {
        Message order = Message.obtain(null, MSG_ORDER);
        // The starting intent's extras become the order as they are, so the caller decides its
        // fields.
        order.setData(activity.getIntent().getExtras());
        order.replyTo = activity.mReplyMessenger;
        try {
            // Throws NullPointerException if called before mServiceMessenger is set. A dead
            // service process gives RemoteException, which is only logged, and the activity stays
            // open.
            activity.mServiceMessenger.send(order);
        } catch (RemoteException e) {
            Log.e(TAG, "billing service unreachable", e);
        }
    }
}
