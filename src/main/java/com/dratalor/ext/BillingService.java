/*
 * Wraps the billing client for one-time in-app items and reports outcomes to native code through
 * NDK_Glue. The client is built with PurchaseListener, which receives completed purchases, and
 * TryConnect starts its connection. ExecPurchase launches a purchase flow and reports only the
 * immediate outcome. RestorePurchases queries owned items, falls back to the asynchronous purchase
 * history when that query fails, and hands the list to the overload that reports each owned item.
 */
package com.dratalor.ext;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.dratalor.main.GameActivity;
import com.dratalor.natives.NDK_Glue;

public class BillingService {
    private BCSListener m_BCSListener = null;
    private BillingClient m_BillingClient = null;

    public BillingService() {
        m_BCSListener = new BCSListener();
        // The builder reads the activity from the static GameActivity.GetContext, so this must be
        // constructed after onCreate sets it, as onCreate does.
        m_BillingClient = new BillingClient.Builder(GameActivity.GetContext()).setListener(new PurchaseListener()).build();
    }

    public void TryConnect() {
        // Skipping startConnection when the client is ready keeps each resume from restarting a
        // live connection.
        if (!m_BillingClient.isReady())
            m_BillingClient.startConnection(m_BCSListener);
    }

    public void ExecPurchase(String itemID) {
        final BillingFlowParams.Builder params = new BillingFlowParams.Builder().setSku(itemID).setType(BillingClient.SkuType.INAPP);
        final int responseCode = m_BillingClient.launchBillingFlow(GameActivity.GetContext(), params.build());

        // On OK the flow has started and the result later arrives through PurchaseListener, so
        // only already-owned and error codes are reported here.
        if (responseCode == BillingResponse.ITEM_ALREADY_OWNED) {
            // already purchased: treat as finished
            NDK_Glue.OnPurchaseFinished(itemID);
        }
        else if (responseCode != BillingResponse.OK) {
            // other error
            NDK_Glue.OnPurchaseError();
        }
    }

    public int RestorePurchases(Purchase.PurchasesResult purchases) {
        Log.d("REVO", "RestorePurchases not implemented");
        // Returns -1 for a missing result or list; otherwise returns the count of items reported
        // as finished, so an empty list gives 0.
        if (purchases == null || purchases.getPurchasesList() == null)
            return -1;

        int count = 0;
        for (Purchase purchase : purchases.getPurchasesList()) {
            Log.d("REVO", "already purchased " + purchase.getSku() + "; restoring");
            final BillingFlowParams.Builder params = new BillingFlowParams.Builder().setSku(purchase.getSku()).setType(BillingClient.SkuType.INAPP);
            // Only an ITEM_ALREADY_OWNED response is reported and counted; any other response
            // skips the item silently.
            final int responseCode = m_BillingClient.launchBillingFlow(GameActivity.GetContext(), params.build());
            if (responseCode == BillingResponse.ITEM_ALREADY_OWNED) {
                NDK_Glue.OnPurchaseFinished(purchase.getSku());
                count++;
            }
        }
        return count;
    }

    public void RestorePurchases() {
        final Purchase.PurchasesResult purchases = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchases.getResponseCode() != BillingResponse.OK) {
            // When the local query fails, the restore runs later in this callback instead of
            // before the method returns.
            m_BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(Purchase.PurchasesResult purchases) {
                    Log.d("REVO", "result code for queryPurchaseHistoryAsync " + purchases.getResponseCode());
                    RestorePurchases(purchases);
                }
            });
        } else {
            RestorePurchases(purchases);
        }
    }
}
