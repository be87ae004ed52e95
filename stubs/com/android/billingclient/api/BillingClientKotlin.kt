// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx): the result classes and the
// suspend functions queryProductDetails, queryPurchasesAsync and acknowledgePurchase, answered by
// the stand-in BillingClient (SERVICE_DISCONNECTED before the connection is set up).
package com.android.billingclient.api

data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?
)

data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)

private fun ok(): BillingResult =
    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    if (!isReady) ProductDetailsResult(BillingClient.disconnected(), null)
    else ProductDetailsResult(ok(), productDetails(params))

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    if (!isReady) PurchasesResult(BillingClient.disconnected(), emptyList())
    else PurchasesResult(ok(), purchases(params))

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    if (!isReady) BillingClient.disconnected() else acknowledge(params)
