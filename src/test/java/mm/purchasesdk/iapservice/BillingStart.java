/*
 * Prints instead of asserting, so it passes whatever the service answers. -Dcount must parse as an
 * int, or Integer.parseInt throws before the activity starts. The looper is idled after setup so
 * the service's answer reaches the activity before its state is printed.
 */
package mm.purchasesdk.iapservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The billing example: starts BillingLayoutActivity with an order (-Dpaycode, -Dcount) against
 * the stand-in billing service and prints what the service got and the result that came back.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingStart {
    @Test
    public void run() {
        BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        Intent order = new Intent(RuntimeEnvironment.getApplication(), BillingLayoutActivity.class)
                .putExtra("paycode", System.getProperty("paycode", "30000001"))
                .putExtra("count", Integer.parseInt(System.getProperty("count", "1")));
        BillingLayoutActivity activity = Robolectric.buildActivity(BillingLayoutActivity.class, order).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("service got orders: " + BillingServiceStandIn.orders);
        System.out.println("activity finished: " + activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("result code: " + shadowOf(activity).getResultCode()
                + " details: " + (result == null ? null : result.getExtras()));
    }
}
