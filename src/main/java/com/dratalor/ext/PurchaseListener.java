/*
 * Receives purchase updates from the billing client. Only when the response is OK and a list is
 * present does it report each purchase's SKU to native code as finished; other codes are dropped
 * here.
 */
package com.dratalor.ext;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dratalor.natives.NDK_Glue;

import java.util.List;

class PurchaseListener implements PurchasesUpdatedListener {
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if ((purchases != null) && (responseCode == BillingResponse.OK)) {
            for (Purchase purchase : purchases){
                NDK_Glue.OnPurchaseFinished(purchase.getSku());
            }
        }
    }
}
