// Stand-in for the Play Billing client (not served here; a billing service). It answers unpaid:
// nothing is bought through it, and only a test's own call (setOwned) marks an item owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Set<String> owned = new LinkedHashSet<>();
    private boolean ready = false;

    private BillingClient() {}

    public static void setOwned(String sku) { owned.add(sku); }

    public static void clearOwned() { owned.clear(); }

    public boolean isReady() { return ready; }

    /**
     * Reports OK synchronously, whereas the real client binds to the Play service and answers the
     * listener later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        if (owned.contains(params.getSku())) return BillingResponse.ITEM_ALREADY_OWNED;
        Log.i("BillingClient", "not paid for: " + params.getSku());
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        final List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned) purchases.add(new Purchase(sku));
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(queryPurchases(skuType));
    }

    public static final class Builder {
        public Builder(Context context) {}

        /**
         * Ignores the listener, which the real client calls with purchase updates.
         */
        public Builder setListener(PurchasesUpdatedListener listener) { return this; }

        public BillingClient build() { return new BillingClient(); }
    }
}
