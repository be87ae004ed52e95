// Stand-in for Google Play Billing (billing-ktx): BillingClient. There is no store here, so it
// answers unpaid: the connection succeeds (on the main looper), each product asked for has
// details, there is no purchase, and a billing flow is launched (OK) but then reports
// BILLING_UNAVAILABLE with no purchases through onPurchasesUpdated, posted to the main looper.
// Only a test's own BillingStandIn call can make a purchase exist or choose the flow's outcome.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // In this stub the connection always succeeds once the main looper runs. Play Billing
        // binds to the Play Store service and can report a setup error instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        Purchase purchase = BillingStandIn.purchase(context);
        int code = BillingStandIn.flowResponse(context,
                purchase != null ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
        List<Purchase> purchases = code == BillingResponseCode.OK && purchase != null
                ? new ArrayList<>(Collections.singletonList(purchase)) : null;
        String message = code == BillingResponseCode.BILLING_UNAVAILABLE
                ? "Billing is unavailable: there is no store here to pay" : "";
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(BillingResult.of(code, message), purchases));
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    // --- used by the suspend functions in BillingClientKotlin.kt ---

    static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    List<ProductDetails> productDetails(QueryProductDetailsParams params) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            // In this stub every product asked for gets details, with no lookup. Play Billing
            // returns details only for products that the store knows.
            details.add(new ProductDetails(p.getProductId(), p.getProductType(), p.getProductId()));
        }
        return details;
    }

    List<Purchase> purchases(QueryPurchasesParams params) {
        Purchase purchase = BillingStandIn.purchase(context);
        List<Purchase> purchases = new ArrayList<>();
        // the stand-in's one purchase is a one-time product
        if (purchase != null && ProductType.INAPP.equals(params.getProductType())) purchases.add(purchase);
        return purchases;
    }

    BillingResult acknowledge(AcknowledgePurchaseParams params) {
        boolean done = BillingStandIn.acknowledge(context, params.getPurchaseToken());
        return done ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pendingPurchasesParams == null) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }
}
