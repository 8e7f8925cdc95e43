// Stand-in for com.android.billingclient.api.BillingClient: a client that never takes payment
// (no store can be reached here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

public abstract class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    // Stand-in hook for tests only (the app never calls it): the purchases that the store holds
    // for this application's user, returned by queryPurchases and handed on by a billing flow.
    // Without it the store holds none, and a new application starts with none.
    public static void holdPurchases(Context context, Purchase... purchases) {
        BillingClientImpl.holder = context.getApplicationContext();
        BillingClientImpl.heldPurchases = Arrays.asList(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClientImpl(context, listener);
        }
    }
}
