package app.settings

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import app.base.BaseActivity
import app.logging.AppLogger
import com.google.android.gms.ads.AdSize
import com.midatec.passwords.activity.PinActivity

/**
 * A screen behind the PIN lock. While the lock is on, coming back from the background starts the
 * app again at the PIN screen; setLockEnabled(false) before opening another screen or app keeps it
 * from firing there, and the lock is on again at the next start. Back and the toolbar's up arrow
 * both run handleBackPressed.
 */
open class AppActivity : BaseActivity() {
    private var lockEnabled = true
    private var lockPending = false
    private var resultCallback: ((ActivityResult) -> Unit)? = null
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultCallback?.invoke(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBackPressed()
        })
    }

    override fun onStart() {
        super.onStart()
        if (lockPending) {
            lockPending = false
            startActivity(Intent(this, PinActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        lockEnabled = true
    }

    override fun onStop() {
        super.onStop()
        if (lockEnabled && !isFinishing) lockPending = true
    }

    fun setLockEnabled(enabled: Boolean) {
        lockEnabled = enabled
    }

    fun launchForResult(intent: Intent, onResult: (ActivityResult) -> Unit) {
        resultCallback = onResult
        resultLauncher.launch(intent)
    }

    /** The screen opened by launchForResult is back: the lock is on again. */
    fun handleResultCode(code: Int) {
        AppLogger.log("result code: $code")
        setLockEnabled(true)
    }

    /** The back hook: leaves the screen unless a screen overrides it. */
    open fun handleBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        handleBackPressed()
        return true
    }

    fun setupActionBar(actionBar: ActionBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    /** An anchored adaptive banner as wide as the screen. */
    fun bannerAdSize(): AdSize {
        val metrics = resources.displayMetrics
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (metrics.widthPixels / metrics.density).toInt())
    }

    fun bannerHeight(): Int = bannerAdSize().getHeightInPixels(this)
}
