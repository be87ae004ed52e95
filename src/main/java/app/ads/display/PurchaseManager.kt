/*
 * Connects to Google Play Billing for one in-app product, records when it has been bought, and
 * starts the purchase flow on request. The constructor opens the billing connection. Once setup
 * succeeds, a background coroutine loads the product details and replays existing purchases, then
 * sets setupComplete and calls iapInitialized on the main thread. Purchases completed later arrive
 * through onPurchasesUpdated. Both paths go through processPurchaseList, which stores the
 * purchased flag in PrefsManager and acknowledges unacknowledged purchases. launchPurchaseFlow
 * depends on setup having finished and on product details having been found.
 */
package app.ads.display

import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.midatec.passwords.R
import com.midatec.passwords.activity.AccountListActivity
import app.base.showMessageDialog
import app.base.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.AppLogger

class PurchaseManager(
    private val activity: AccountListActivity,
    iapInitialized: () -> Unit
) : PurchasesUpdatedListener {
    /**
     * The single product ID, used both to query details and to recognise a matching purchase in
     * processPurchaseList.
     */
    private val productId: String = "com.midatec.passwords.inapp"
    /**
     * Null until querySkuDetails gets an OK result with at least one entry; while it stays null,
     * launchPurchaseFlow shows an error dialog.
     */
    private var productDetails: ProductDetails? = null //ProductDetailsResult.productDetailsList
    /**
     * Set only after the details query and the purchase replay have both completed, so
     * launchPurchaseFlow does not start against half-loaded state.
     */
    private var setupComplete = false
    /**
     * The manager registers itself as the purchases listener, and pending purchases are enabled
     * for one-time products, so such purchases can be reported in a PENDING state.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
    ).build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLogger.log("onBillingSetupFinished")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Details are queried before purchases are replayed, and iapInitialized runs
                    // only after both. Any other setup result leaves setupComplete false and
                    // iapInitialized uncalled.
                    activity.lifecycleScope.launch(Dispatchers.Default) {
                        querySkuDetails()
                        refreshPurchases()
                        setupComplete = true
                        withContext(Dispatchers.Main) { iapInitialized() }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        AppLogger.log("onPurchasesUpdated()")
        // Only OK with a non-null list is processed. OK with a null list falls through to the
        // failure dialog, as does every code other than USER_CANCELED.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            activity.lifecycleScope.launch(Dispatchers.Default) {
                // showMessage is true here, so a freshly completed purchase gets the success
                // dialog, unlike the silent replay in refreshPurchases.
                processPurchaseList(purchases, true)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            AppLogger.log("user cancelling the purchase flow")
        } else {
            AppLogger.log("other error codes")
            val title = activity.getString(R.string.purchase_failed)
            val message = activity.getString(R.string.proversion_info)
            activity.showMessageDialog(title, message)
        }
    }

    //-------------------------------------------------------------------+
    // Private
    //-------------------------------------------------------------------+

    private suspend fun processPurchaseList(purchases: List<Purchase>, showMessage: Boolean) {
        // Each entry is judged separately. PURCHASED containing productId sets the flag; anything
        // else shows a "failed" toast. For example, a list with one matching purchased entry and
        // one pending entry produces a "Success" toast and a "failed" toast. An empty list gives a
        // single "failed" toast.
        AppLogger.log("processPurchaseList() :: " + purchases.size)

        if (purchases.isEmpty()) {
            activity.showToast("failed")
        }

        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (purchase.products.contains(productId)) {
                    activity.showToast("Success")
                    AppLogger.log("User is PREMIUM")
                    // The flag is stored before acknowledgement is attempted, so it is kept even
                    // when acknowledgement fails. Nothing in this class ever sets it back to
                    // false.
                    PrefsManager.setPurchased(activity, true)
                    AppLogger.log("purchase.isAcknowledged : " + purchase.isAcknowledged)

                    if (showMessage) {
                        val title = activity.getString(R.string.purchase_success)
                        val message = activity.getString(R.string.proscreen_title)
                        activity.showMessageDialog(title, message)
                    }

                    // Acknowledgement runs in its own coroutine on the activity's scope, so the
                    // loop does not wait for it. Already acknowledged purchases skip the call.
                    activity.lifecycleScope.launch {
                        AppLogger.log("GlobalScope.launch")
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            val result =
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams)

                            AppLogger.log("result : " + result.responseCode)
                            AppLogger.log("debugMessage : " + result.debugMessage)
                        }
                    }
                } else {
                    activity.showToast("failed")
                    AppLogger.log("User is NOT PREMIUM")
                }
            } else {
                activity.showToast("failed")
                AppLogger.log("purchase state not PURCHASED")
            }
        }
    }

    private suspend fun querySkuDetails() {
        AppLogger.log("querySkuDetails()")

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP).build()
                )
            )

        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(queryProductDetailsParams.build())
        }

        // Only the first returned entry is kept. A non-OK result or an empty list leaves any
        // earlier value in place.
        if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (!productDetailsResult.productDetailsList.isNullOrEmpty()) {
                productDetails = productDetailsResult.productDetailsList?.get(0)
            }
        }
    }

    private suspend fun refreshPurchases() {
        AppLogger.log("Refreshing purchases.")

        val result = withContext(Dispatchers.IO) {
            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            return@withContext billingClient.queryPurchasesAsync(queryPurchasesParams)
        }

        // With a non-OK result the list is not processed, so the stored purchased flag keeps
        // whatever value it had.
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchaseList(result.purchasesList, false)
        }
        // This is logged for an empty list whatever the response code was.
        if (result.purchasesList.isEmpty()) {
            AppLogger.log("refreshPurchases() User is NOT PREMIUM")
        }
        AppLogger.log("Refreshing purchases finished.")
    }

    //-------------------------------------------------------------------+
    // Public
    //-------------------------------------------------------------------+

    fun launchPurchaseFlow() {
        // Requires both a ready client and completed setup; otherwise a not-ready dialog is shown
        // and no flow starts.
        if (billingClient.isReady && setupComplete) {
            val result = productDetails?.let {
                BillingFlowParams.newBuilder().setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(it)
                            .build()
                    )
                ).build()
            }?.let {
                billingClient.launchBillingFlow(
                    activity,
                    it
                )
            }

            // result is null only when productDetails is null. The BillingResult returned by
            // launchBillingFlow is not inspected here, so its error codes produce no dialog.
            if (result == null) {
                val title = activity.getString(R.string.error_unknown)
                val message = activity.getString(R.string.dialog_text_for_error)
                activity.showMessageDialog(title, message)
            }
        } else {
            val title = activity.getString(R.string.prosetup_premiumisnotready)
            val message = activity.getString(R.string.proversion_infoshort)
            activity.showMessageDialog(title, message)
        }

    }
}
