// Stand-in for Google Play Billing (billing-ktx): PendingPurchasesParams and its Builder.
package com.android.billingclient.api;

/**
 * Holds only the one-time products flag.
 */
public final class PendingPurchasesParams {
    private final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {}

        public Builder enableOneTimeProducts() {
            this.oneTimeProducts = true;
            return this;
        }

        /**
         * Builds even when enableOneTimeProducts was not called, unlike Play Billing, which
         * rejects such params.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
