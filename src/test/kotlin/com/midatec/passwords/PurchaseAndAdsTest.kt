/*
 * Robolectric tests for the premium purchase and the ads shown on AccountListActivity, with
 * billing results set through BillingStandIn. setUp resets the database and registers lifecycle
 * callbacks that record each child added to or removed from the list's ad container. start waits
 * until the list's coroutines are done, so the menu item, the banner and the stored purchase flag
 * are settled before any assertion. Dialogs are compared by identity, which shows whether a click
 * or back press opened a new one.
 */
package com.midatec.passwords

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.ads.display.PrefsManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.midatec.passwords.activity.AccountListActivity
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue #11: premium purchase (job 19), ads and consent (job 20), through AccountListActivity. */
@RunWith(RobolectricTestRunner::class)
class PurchaseAndAdsTest {
    /**
     * A getter so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One entry per container change: + or - followed by AdView or a TextView's text, in the order
     * the changes happened.
     */
    private val containerEvents = ArrayList<String>()

    @Before
    fun setUp() {
        resetDatabase()
        // records what is added to and removed from each list's ad container, from its onCreate on
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Runs after the activity's onCreate, once its layout exists. Activities without an ad
            // container are skipped.
            override fun onActivityPostCreated(activity: Activity, state: Bundle?) {
                val container = activity.findViewById<ViewGroup>(R.id.adViewContainer) ?: return
                container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View, child: View) { containerEvents += "+" + describe(child) }
                    override fun onChildViewRemoved(parent: View, child: View) { containerEvents += "-" + describe(child) }
                })
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Any child that is neither an AdView nor a TextView would fail this cast.
     */
    private fun describe(view: View) = if (view is AdView) "AdView" else (view as TextView).text.toString()

    /** Starts the list and waits until its coroutines (billing setup on Default/IO, list query) are done. */
    private fun start(): AccountListActivity {
        // Billing setup and the list query run in lifecycleScope, so the wait covers both.
        val activity = Robolectric.buildActivity(AccountListActivity::class.java).setup().get()
        idleUntil { activity.lifecycleScope.coroutineContext.job.children.none() }
        return activity
    }

    /**
     * Reads the item from the toolbar's own menu so its visibility is the shown state.
     */
    private fun AccountListActivity.purchaseItem() = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.purchase)
    /**
     * Searches the container's views for an AdView; returns null when none was added.
     */
    private fun AccountListActivity.banner() = findViewById<ViewGroup>(R.id.adViewContainer).find(AdView::class.java)

    @Test
    fun unpaidUserKeepsPurchaseItemAndAdsAndBillingFlowReportsOutcome() {
        val activity = start()
        // Not purchased: the purchase item stays visible and a banner is added.
        assertTrue(activity.purchaseItem().isVisible)
        assertTrue(activity.banner() != null)

        // With no flow response set, the purchase flow fails and the proversion_info dialog is
        // shown.
        shadowOf(activity).clickMenuItem(R.id.purchase)
        idleFor(100)
        val failed = latestDialog()
        assertEquals(activity.getString(R.string.proversion_info), failed.message())
        failed.clickPositive()

        // A cancelled flow opens no new dialog, so the latest dialog is still the earlier one, and
        // nothing is recorded as purchased.
        BillingStandIn.setFlowResponse(app, BillingResponseCode.USER_CANCELED)
        shadowOf(activity).clickMenuItem(R.id.purchase)
        idleFor(100)
        assertSame(failed, ShadowDialog.getLatestDialog())
        assertFalse(PrefsManager.isPurchased(app))
    }

    @Test
    fun purchaseMadeBeforeStartHidesItemAndAds() {
        val json = """{"productIds":["com.midatec.passwords.inapp"],"purchaseState":1,"purchaseToken":"token-1"}"""
        // purchaseState 1 in this JSON is what the app reads as a completed purchase of its in-app
        // product.
        BillingStandIn.setPurchase(app, Purchase(json, "signature"))
        val activity = start()
        assertTrue(PrefsManager.isPurchased(app))
        assertFalse(activity.purchaseItem().isVisible)
        // The purchase is found during start, so the item is hidden and no banner is added.
        assertNull(activity.banner())

        shadowOf(activity).clickMenuItem(R.id.purchase)
        idleFor(100)
        val already = latestDialog()
        assertEquals(activity.getString(R.string.alreadypurchased_msg), already.message())
        already.clickPositive()

        // Back finishes at once for a paid user, and the latest dialog is unchanged, so no
        // interstitial was shown.
        activity.onBackPressedDispatcher.onBackPressed()
        idleFor(100)
        assertTrue(activity.isFinishing)
        assertSame(already, ShadowDialog.getLatestDialog())
    }

    @Test
    fun bannerAfterPlaceholderInterstitialOnBackConsentOnlyWhenRequired() {
        val activity = start()
        // The AdView goes in first; a loading placeholder is then added and removed again.
        assertEquals(listOf("+AdView", "+Sponsor content Loading...", "-Sponsor content Loading..."), containerEvents)
        assertEquals(View.VISIBLE, activity.banner()!!.visibility)

        // On a first start the consent dialog is showing, and its positive button dismisses it.
        val consent = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(consent.isShowing)
        consent.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertFalse(consent.isShowing)

        // For an unpaid user, back shows an interstitial dialog with a headline instead of
        // finishing. Its close button then finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idleFor(100)
        val interstitial = ShadowDialog.getLatestDialog()
        assertTrue(interstitial.isShowing)
        assertFalse(activity.isFinishing)
        val headline = interstitial.findViewById<TextView>(R.id.ad_headline)
        assertTrue(headline.text.isNotEmpty())
        interstitial.window!!.decorView.find(Button::class.java) { it.text == activity.getString(R.string.interstitial_close) }!!
            .performClick()
        idleFor(100)
        assertTrue(activity.isFinishing)

        // A second start still shows a banner, but opens no new dialog: no consent is asked again
        // and no interstitial appears.
        val second = start()
        assertTrue(second.banner() != null)
        assertSame(interstitial, ShadowDialog.getLatestDialog())
    }
}
