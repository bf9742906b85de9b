/*
 * Takes billing connection setup and disconnect notifications and ignores both, so the connection
 * is only started again when BillingService.TryConnect runs.
 */
package com.dratalor.ext;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;

class BCSListener implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {}
    @Override
    public void onBillingServiceDisconnected() {}
}
