// Stand-in for the concrete client behind com.android.billingclient.api.BillingClient: it holds
// no purchases and every billing flow ends as unavailable, unless a test's own call to
// BillingClient.holdPurchases gave the store purchases for this application.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class BillingClientImpl extends BillingClient {

    static Context holder;
    static List<Purchase> heldPurchases;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, heldPurchases());
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = heldPurchases();
        final int response = purchases.isEmpty() ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.OK;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(response, purchases.isEmpty() ? null : purchases);
                }
            });
        }
        return response;
    }

    private List<Purchase> heldPurchases() {
        if (holder != context.getApplicationContext()) {
            return new ArrayList<Purchase>();
        }
        return new ArrayList<Purchase>(heldPurchases);
    }
}
