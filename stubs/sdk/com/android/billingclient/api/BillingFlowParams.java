// Stand-in for the Play Billing client (not served here; a billing service).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) { this.sku = sku; }

    public String getSku() { return sku; }

    public static final class Builder {
        private String sku;

        public Builder setSku(String sku) { this.sku = sku; return this; }

        /**
         * The type is dropped here; real params keep it.
         */
        public Builder setType(String type) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(sku); }
    }
}
