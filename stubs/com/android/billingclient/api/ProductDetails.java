// Stand-in for Google Play Billing (billing-ktx): ProductDetails (id, type, name).
package com.android.billingclient.api;

/**
 * Holds only id, type and name; Play Billing's ProductDetails adds offers.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;

    ProductDetails(String productId, String productType, String name) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ProductDetails(" + productId + ", " + productType + ")";
    }
}
