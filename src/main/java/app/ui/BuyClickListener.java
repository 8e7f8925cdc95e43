/*
 * Starts the store purchase flow for the in-app item "premium" through the dialog's billing
 * client. The outcome arrives at PurchaseDialogFragment.onPurchasesUpdated.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;

import helpers.Logger;

class BuyClickListener implements View.OnClickListener {

    final PurchaseDialogFragment owner;

    BuyClickListener(PurchaseDialogFragment p){
        this.owner = p;
    }

    @Override
    public void onClick(View v) {

        // A tap before the connection is ready, or after it has ended, does nothing and shows
        // nothing.
        if (this.owner.billingClient.isReady()) {

            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku("premium").setType("inapp").build();

            int purchaseResponse = this.owner.billingClient.launchBillingFlow(this.owner.getActivity(), purchaseParams);

            Logger.log("purchaseResponse: " + purchaseResponse);

        }

    }

}
