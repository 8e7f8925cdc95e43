/*
 * Once the billing connection is up, finds the in-app purchases the account already holds and
 * saves each one in the settings store under map_api_key. It uses the same encoding
 * PurchaseDialogFragment writes after a new purchase. A lost connection is only logged.
 */
package app.ui;

import android.util.Base64;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;

import helpers.Logger;
import helpers.ParkingDatabase;
import java.nio.charset.Charset;

class BillingSetupListener implements BillingClientStateListener {

    final PurchaseDialogFragment owner;

    BillingSetupListener(PurchaseDialogFragment p) {
        this.owner = p;
    }

    @Override
    public void onBillingSetupFinished(int billingResponseCode) {

        Logger.log("onBillingSetupFinished: " + billingResponseCode);

        // 0 is the billing library's OK code; any other setup result skips the purchase query.
        if (billingResponseCode == 0) {

            // Check for purchases
            Purchase.PurchasesResult result = this.owner.billingClient.queryPurchases("inapp");

            // Only code 0 or 7 lets the list be walked; any other code leaves the stored setting
            // untouched.
            if (result.getResponseCode() == 0 || result.getResponseCode() == 7) {

                for (Purchase purchase : result.getPurchasesList()) {
                    Logger.log("onPurchasesUpdated");
                    // Every purchase overwrites the same key, so with two owned items the second
                    // one's encoding is kept; the JSON becomes UTF-16 bytes (Java adds a
                    // byte-order mark), then Base64 in default mode (flags 0).
                    ParkingDatabase.getInstance(this.owner.getContext()).putSetting("map_api_key", Base64.encodeToString(purchase.getOriginalJson().getBytes(Charset.forName("UTF-16")), 0));
                }

            }

        }

    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.log("onBillingServiceDisconnected");
    }
}
