/*
 * Runs BillingLayoutActivity against BillingServiceStandIn, which is installed on the application
 * before each activity is built. The first test runs the full setup and checks that the paycode
 * and count extras reach the service. It then checks that the service's unpaid answer finishes the
 * activity with RESULT_CANCELED. The second test only creates the activity, then plays the
 * connection being lost, and checks the activity's connection fields and that destroy unbinds.
 */
package mm.purchasesdk.iapservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingLayoutActivityTest {
    private ActivityController<BillingLayoutActivity> controller;

    @Before
    public void startWithAnOrder() {
        BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        Intent order = new Intent(RuntimeEnvironment.getApplication(), BillingLayoutActivity.class)
                .putExtra("paycode", "30000001").putExtra("count", 2);
        // Built but not started, so each test chooses how far the lifecycle runs.
        controller = Robolectric.buildActivity(BillingLayoutActivity.class, order);
    }

    @Test
    public void theOrderReachesTheServiceAndItsUnpaidAnswerEndsTheActivity() {
        BillingLayoutActivity activity = controller.setup().get();
        // Idling lets the service's answer reach the activity before its result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("30000001", BillingServiceStandIn.orders.get(0).getString("paycode"));
        assertEquals(2, BillingServiceStandIn.orders.get(0).getInt("count"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("unpaid", shadowOf(activity).getResultIntent().getStringExtra("status"));
        assertEquals("30000001", shadowOf(activity).getResultIntent().getStringExtra("paycode"));
    }

    @Test
    public void aLostConnectionClearsTheMessengerAndTheFlag() {
        BillingLayoutActivity activity = controller.create().get();
        // Only create has run, yet the activity is already bound, and the first bound connection
        // is the activity's.
        BillingServiceConnection connection = (BillingServiceConnection) shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mServiceConnected);

        // Calling onServiceDisconnected directly plays the service going away without unbinding.
        connection.onServiceDisconnected(new ComponentName("mm.purchasesdk.iapservice", "BillingService"));

        assertNull(activity.mServiceMessenger);
        assertFalse(activity.mServiceConnected);
        controller.destroy();
        // destroy still unbinds after the connection was lost, so no bound connection is left.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
