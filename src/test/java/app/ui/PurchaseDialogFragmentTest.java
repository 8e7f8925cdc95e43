/*
 * Tests the purchase dialog and the settings screen, both opened from MainActivity's menu, against
 * the billing client the app builds on. BillingClient.holdPurchases queues purchases for the next
 * buy flow to hand back. Whether a licence was stored is read back through
 * ParkingDatabase.hasValidLicense, and setUp starts each test on a reset database with a fresh
 * activity.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fillobotto.parkback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import helpers.AppPreferences;
import helpers.ParkingDatabase;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicking the menu item and idling lets the dialog transaction commit, so it can be found by
     * the "purchase" tag.
     */
    private PurchaseDialogFragment openPurchase() {
        shadowOf(activity).clickMenuItem(R.id.menu_buy);
        shadowOf(Looper.getMainLooper()).idle();
        return (PurchaseDialogFragment) activity.getFragmentManager().findFragmentByTag("purchase");
    }

    @Test
    public void buyingIsUnpaidUntilTheStoreHoldsAPurchase() throws Exception {
        PurchaseDialogFragment dialog = openPurchase();
        dialog.getDialog().findViewById(R.id.buyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing held, the buy flow closes the dialog and stores no licence.
        assertFalse(dialog.isAdded());
        assertFalse(ParkingDatabase.hasValidLicense(activity));

        // the purchase the flow hands back is stored; one without a Google Play order id is not
        dialog = openPurchase();
        BillingClient.holdPurchases(activity, new Purchase("{\"orderId\":\"GPA.1\"}", "sig"),
                new Purchase("{\"orderId\":\"12345\"}", "sig"));
        dialog.getDialog().findViewById(R.id.buyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The success toast and the licence both follow from the held purchase that has the GPA
        // order id.
        assertEquals(activity.getString(R.string.alert_purchase_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(ParkingDatabase.hasValidLicense(activity));
    }

    @Test
    public void settingsStoreSwitchesAndOpenPrivacyPolicy() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getFragmentManager().findFragmentByTag("settings").getView().findViewById(android.R.id.list);
        // Five entries; position 0 toggles automatic detection off, and position 4 opens the
        // privacy policy with ACTION_VIEW.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertFalse(AppPreferences.isAutoDetectionEnabled(activity));
        list.performItemClick(null, 4, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://policy.example/parkback-privacy.txt", privacy.getAction() + " " + privacy.getData());
    }
}
