/*
 * Robolectric tests for PinActivity: first-run PIN creation, unlocking, intruder photos,
 * fingerprint unlock, locking on return from the background, and PIN recovery by mail. withPin
 * seeds a stored PIN and recovery email before the screen starts. start waits until the prompt
 * text is filled, because the stored PIN loads asynchronously. Outcomes are read from the saved
 * PIN, preferences, toasts, files, and the class name of the activity that was started.
 */
package com.midatec.passwords

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.biometrics.BiometricManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricPrompt
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.midatec.passwords.activity.AccountListActivity
import com.midatec.passwords.activity.MyApplication
import com.midatec.passwords.activity.PinActivity
import com.midatec.passwords.activity.RecoveryEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PinActivityTest {
    /**
     * A getter so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    private fun start(): PinActivity {
        val activity = Robolectric.buildActivity(PinActivity::class.java).setup().get()
        idleUntil { activity.shownText(R.id.txtDisplay).isNotEmpty() }
        return activity
    }

    /**
     * Stores the PIN and the recovery email together, so the screen takes the unlock path rather
     * than the create path.
     */
    private fun withPin(pin: String, email: String = "me@example.com") {
        NotesDatabase.savePassword(app, pin)
        PrefsManager.setRecoveryEmail(app, email)
    }

    /**
     * peek leaves the started intent in place, so idleUntil can poll this and the assertion can
     * read it again.
     */
    private fun nextStarted(activity: PinActivity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    @Test
    fun appStartAppliesSavedThemeAndOpensPinScreen() {
        assertTrue(app is MyApplication)
        // Theme value 1 is expected to select night mode when the application's onCreate runs
        // again below.
        prefs().edit().putString("app_theme_val", "1").commit()
        forgetEarlierActivities()
        (app as MyApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default length is 4, so with no PIN stored the prompt asks for 4 digits.
        assertEquals("Set your PIN (4 Digits)", start().shownText(R.id.txtDisplay))
        forgetEarlierActivities()
        // The default night mode is static AppCompat state that outlives this test, so it is put
        // back to follow-system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun firstRunDigitsMenuThenCreatePinOpensRecoveryEmail() {
        val activity = start()
        activity.findViewById<android.view.View>(R.id.changeDigitsButton).performClick()
        // Index 1 picks 5 digits; PasswordChangeActivity's test picks index 2 for 6 digits.
        pickDigitCount(1) // 5 digits
        assertTrue(activity.shownText(R.id.txtDisplay).endsWith("(5 Digits)"))

        activity.typePin("12345")
        assertEquals(activity.getString(R.string.pin_verify), activity.shownText(R.id.txtDisplay))
        activity.typePin("12345")
        idleUntil { nextStarted(activity) != null }
        assertEquals("12345", NotesDatabase.getLoginPassword(app))
        // The chosen length is saved together with the PIN.
        assertEquals(5, PrefsManager.getPinLength(app))
        assertEquals(RecoveryEmailActivity::class.java.name, nextStarted(activity))
    }

    @Test
    fun confirmMismatchStartsOver() {
        val activity = start()
        // A confirmation that differs from the first entry shows a toast and drops back to the
        // set-PIN prompt. A matching pair typed afterwards is saved.
        activity.typePin("1234")
        activity.typePin("4321")
        assertEquals(activity.getString(R.string.pin_not_matched), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shownText(R.id.txtDisplay).startsWith(activity.getString(R.string.pls_set_pin)))
        activity.typePin("4321")
        activity.typePin("4321")
        // Saving is asynchronous, so the test waits until a stored PIN appears.
        idleUntil { NotesDatabase.getLoginPassword(app).isNotEmpty() }
        assertEquals("4321", NotesDatabase.getLoginPassword(app))
    }

    @Test
    fun rightPinOpensListWrongPinSaysSo() {
        withPin("2580")
        val activity = start()
        // A wrong PIN changes the prompt and keeps the screen open; the right PIN then opens the
        // list.
        activity.typePin("1111")
        assertEquals(activity.getString(R.string.pin_wrong_try_again), activity.shownText(R.id.txtDisplay))
        activity.typePin("2580")
        assertEquals(AccountListActivity::class.java.name, nextStarted(activity))
    }

    @Test
    fun wrongAttemptsPastTheLimitTakeOneIntruderPhoto() {
        withPin("2580")
        // Intruder photos need the preference, the camera permission, a camera feature, and a
        // front-facing camera.
        prefs().edit().putBoolean("intruder_selfie", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val activity = start()
        val photos = File(app.filesDir, ".intruder")
        // Reaching the attempt limit alone takes no photo and leaves the count at 0.
        repeat(PrefsManager.getMaxAttempts(app)) { activity.typePin("0000") }
        assertEquals(0, PrefsManager.getIntruderCount(app))
        // Two more wrong entries past the limit leave exactly one photo file and a count of 1.
        repeat(2) { activity.typePin("0000") }
        idleUntil { photos.listFiles()?.size == 1 }
        assertEquals(1, photos.listFiles()!!.size)
        assertEquals(1, PrefsManager.getIntruderCount(app))
    }

    @Test
    fun fingerprintUnlocksWhenEnabledAndSupported() {
        withPin("2580")
        prefs().edit().putBoolean("unlock_with_finger", true).commit()
        // Makes the shadowed BiometricManager report that it can authenticate, so the prompt opens
        // when the screen starts.
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val activity = start()
        // The prompt is up; the sensor's success reaches the app's callback.
        val prompt = activity.supportFragmentManager.fragments.single { it.javaClass.simpleName == "BiometricFragment" }
        val model = prompt.javaClass.getDeclaredField("mViewModel").apply { isAccessible = true }.get(prompt)
        val callback = model.javaClass.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
            .invoke(model) as BiometricPrompt.AuthenticationCallback
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        // Success reported through the app's own callback opens the list, exactly as a correct PIN
        // does.
        callback.onAuthenticationSucceeded(result)
        assertEquals(AccountListActivity::class.java.name, nextStarted(activity))
    }

    @Test
    fun lockedScreenAsksForPinAfterBackground() {
        withPin("2580")
        val controller = Robolectric.buildActivity(AccountListActivity::class.java).setup()
        assertTrue(controller.get().showsEmpty())
        // Going to the background and coming back to the list starts PinActivity again.
        controller.pause().stop().restart().start()
        assertEquals(PinActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun forgotPinMailsThePinOnceInTenMinutes() {
        withPin("2580", "owner@localhost")
        goOnline()
        val mail = GreenMail(ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).apply { start() }
        try {
            val activity = start()
            shadowOf(activity).clickMenuItem(R.id.forget_pass_from_pinlock)
            latestDialog().clickPositive()
            // Sending runs in the background; recording the last-sent time marks that it has
            // finished.
            idleUntil { PrefsManager.getLastPinSentTime(app).isNotEmpty() }
            assertEquals(1, mail.receivedMessages.size)
            assertEquals("owner@localhost", mail.receivedMessages[0].allRecipients[0].toString())
            // One message reaches the stored recovery address, and its body contains the PIN.
            assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mail.receivedMessages[0]).contains("2580"))

            // A second request right after the first is refused with try_again_later, and no
            // second message is sent.
            shadowOf(activity).clickMenuItem(R.id.forget_pass_from_pinlock)
            latestDialog().clickPositive()
            assertEquals(activity.getString(R.string.try_again_later), latestDialog().message())
            assertEquals(1, mail.receivedMessages.size)
        } finally {
            mail.stop()
        }
    }

    @Test
    fun forgotPinWithoutEmailShowsWelcome() {
        // With no PIN and no email stored, the forgot-PIN item shows a welcome message instead of
        // sending mail.
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.forget_pass_from_pinlock)
        idleFor(100)
        assertTrue(latestDialog().message().startsWith("We have no email-id and PIN for you."))
    }
}
