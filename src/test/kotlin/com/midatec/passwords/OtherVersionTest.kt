/*
 * Robolectric tests that start LoginActivity and PasswordChangeActivity directly, with no launcher
 * in front of them, and check TopicsProvider.create. Each activity loads the stored PIN in a
 * coroutine, so start waits until the activity's lifecycleScope has no child jobs before any PIN
 * is typed. The tests then read back the saved PIN, the PIN length, and the class name of the
 * activity each screen started.
 */
package com.midatec.passwords

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.topics.TopicsProvider
import com.midatec.passwords.activity.AccountListActivity
import com.midatec.passwords.activity.LoginActivity
import com.midatec.passwords.activity.PasswordChangeActivity
import com.midatec.passwords.activity.RecoveryEmailActivity
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue #12: the other version's lock and change-PIN screens (started directly), and TopicsProvider. */
@RunWith(RobolectricTestRunner::class)
class OtherVersionTest {
    /**
     * A getter so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    /**
     * Shared by both activities; the type bound allows any AppCompatActivity.
     */
    private fun <T : AppCompatActivity> start(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        // the stored PIN loads on IO: wait until the activity's coroutines are done
        idleUntil { activity.lifecycleScope.coroutineContext.job.children.none() }
        return activity
    }

    /**
     * peek leaves the intent in place, so repeated calls keep returning the same class name.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    @Test
    fun loginActivityCreatesPinThenUnlocksWithIt() {
        // With no stored PIN, the screen asks for a new 4 to 8 digit PIN. Typing the same PIN
        // twice saves it.
        val create = start(LoginActivity::class.java)
        assertEquals(create.getString(R.string.create_password_4_8), create.shownText(R.id.txtDisplay))
        create.typePin("1357")
        assertEquals(create.getString(R.string.re_enter_password), create.shownText(R.id.txtDisplay))
        create.typePin("1357")
        idleUntil { nextStarted(create) != null }
        assertEquals("1357", NotesDatabase.getLoginPassword(app))
        // No recovery email is stored yet, so saving the PIN leads to RecoveryEmailActivity.
        assertEquals(RecoveryEmailActivity::class.java.name, nextStarted(create))

        PrefsManager.setRecoveryEmail(app, "me@example.com")
        // With a PIN and a recovery email stored, the screen asks for the PIN; a correct entry
        // opens the list and finishes the login screen.
        val unlock = start(LoginActivity::class.java)
        assertEquals(unlock.getString(R.string.enter_password), unlock.shownText(R.id.txtDisplay))
        unlock.typePin("1357")
        assertEquals(AccountListActivity::class.java.name, nextStarted(unlock))
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun passwordChangeActivityChangesThePin() {
        // The old PIN is stored first, so the screen starts by asking for it.
        NotesDatabase.savePassword(app, "1111")
        val activity = start(PasswordChangeActivity::class.java)
        assertEquals(activity.getString(R.string.enter_old_password), activity.shownText(R.id.txtDisplay))
        activity.typePin("1111")
        assertEquals(activity.getString(R.string.create_password_4_8), activity.shownText(R.id.txtDisplay))
        activity.findViewById<android.view.View>(R.id.changeDigitsCountButton).performClick()
        // Index 2 of the digit-count choices gives 6 digits, as the length check at the end of
        // this test shows.
        pickDigitCount(2)
        // the new length is saved with the new PIN: leaving here keeps the old PIN's length
        assertEquals(4, PrefsManager.getPinLength(app))
        activity.typePin("246802")
        assertEquals(activity.getString(R.string.re_enter_password), activity.shownText(R.id.txtDisplay))
        activity.typePin("246802")
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("246802", NotesDatabase.getLoginPassword(app))
        // The new 6-digit length is saved together with the new PIN once it is confirmed.
        assertEquals(6, PrefsManager.getPinLength(app))
    }

    @Test
    fun topicsProviderCreateIsNullExactlyWhenNoTopicsManager() {
        val provider = TopicsProvider.create(app)
        // Either both are null or neither is, so the test holds whether or not the running
        // platform provides a TopicsManager.
        assertEquals(TopicsManager.obtain(app) == null, provider == null)
    }
}
