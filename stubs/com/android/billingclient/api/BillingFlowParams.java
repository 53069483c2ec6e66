/*
 * Keeps each builder value as given in a public final field; build() checks none of them.
 */
package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing purchase-flow parameters.
 */
public final class BillingFlowParams {
    public final String sku;
    public final String skuType;
    public final String oldSku;

    private BillingFlowParams(Builder builder) {
        this.sku = builder.sku;
        this.skuType = builder.skuType;
        this.oldSku = builder.oldSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sku;
        private String skuType;
        private String oldSku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            this.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
