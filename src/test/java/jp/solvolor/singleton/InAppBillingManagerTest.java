/*
 * Checks that InAppBillingManager reports errors rather than purchases when no billing service is
 * connected. The test starts the connection and lets the main looper run. It then asks for a
 * restore and a purchase flow with one listener that logs each result. Both results must come back
 * as not ready, and no price must be known.
 */
package jp.solvolor.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The area-free purchase on this host: no Play Store billing service answers, so the restore finds
 * no subscription and the purchase flow does not start (the app stays unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {

    @Test
    public void noPurchaseWithoutPlayBilling() {
        final ArrayList<Object> results = new ArrayList<>();
        InAppBillingManager.BillingResultListener listener = new InAppBillingManager.BillingResultListener() {
            @Override public void onResultOk(BillingResult billingResult, Purchase purchase) { results.add(purchase); }
            // A null BillingResult is logged as the not ready marker and any other as its response
            // code, so the assertions can tell a missing result from a real billing code.
            @Override public void onResultError(BillingResult billingResult) { results.add(billingResult == null ? "not ready" : billingResult.getResponseCode()); }
        };
        InAppBillingManager billing = InAppBillingManager.getInstance(RuntimeEnvironment.getApplication());
        billing.startBillingConnection();
        // Idling the main looper runs whatever the connection start posted before the restore is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();

        billing.billingRestore(listener);
        // startBilling needs an Activity, so Robolectric builds and sets up a plain one.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        billing.startBilling(act, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertEquals("not ready", results.get(0));
        assertEquals("not ready", results.get(1));
        assertNull(billing.getPrice());
        billing.terminateBillingConnection();
    }
}
