/*
 * Tests the credit purchase screen with the store's package installed and its billing bind intent
 * routed to a StandInBillingStore service, so the screen can bind to billing. The test checks that
 * the screen lists the server's three packages with a zero balance and starts the payment for
 * result. It then asks the server for the credit again to confirm that the store, which took no
 * payment, added nothing.
 */
package com.evvivio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingStore;
import com.evvivio.android.Backend;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.AppSocket.Routes.GetFinancial;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Runs before the test: installs the store's package and routes its billing bind intent to the
     * StandInBillingStore service, so the credit screen finds billing available.
     */
    @Before
    public void installTheStore() {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
        Intent bind = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.farsitel.bazaar", "BillingService"), new StandInBillingStore(MyApplication.context));
    }

    @Test
    public void listsTheServerPackagesAndAnUnpaidStoreAddsNoCredit() throws Exception {
        backend.login("989126666666");
        backend.connect();
        CreditActivity activity = backend.open(CreditActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.credit_items_rv);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("۰ تومان", ((TextView) activity.findViewById(R.id.credit_amount_tv)).getText().toString());

        // Measuring and laying out the list creates its row views; without it getChildAt(0) would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.credit_item_ll).performClick();
        activity.findViewById(R.id.redirect_to_payment_btn).performClick();
        // The payment starts as an activity for result with request code 1001.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Clearing the collected events means the await below can only match the answer to this
        // new GetFinancial request, not one the screen received while loading.
        backend.events.clear();
        new GetFinancial(new JSONArray().put("credit"));
        assertEquals("0", backend.await(GetFinancial.GetFinancialEvent.class).result.getString("credit"));
    }
}
