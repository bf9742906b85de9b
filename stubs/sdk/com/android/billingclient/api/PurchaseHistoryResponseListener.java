// Stand-in for the Play Billing client (not served here; a billing service).
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(Purchase.PurchasesResult purchases);
}
