package com.midatec.passwords

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.ads.display.NotesDatabase
import com.andrognito.pinlockview.PinLockView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Idles the main looper until [done] holds: the IO part of a coroutine runs on a real thread.
 * It returns as soon as [done] holds; the long deadline is for a slow or busy machine.
 */
fun idleUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(5)
    }
}

/** Lets [ms] of main-looper time pass (delayed posts run). */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The app keeps its database open in a static; each test starts on a fresh one. */
fun resetDatabase() {
    NotesDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
}

fun <T : View> View.find(type: Class<T>, match: (T) -> Boolean = { true }): T? {
    if (type.isInstance(this) && match(type.cast(this)!!)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type, match)?.let { return it }
    return null
}

/** Types [pin] on the screen's keypad and lets the screen's check run. */
fun Activity.typePin(pin: String) {
    val keypad = window.decorView.find(PinLockView::class.java)!!
    for (digit in pin) keypad.find(Button::class.java) { it.text == digit.toString() }!!.performClick()
    idleFor(600)
}

/** Picks the digit count at [position] (0 for 4 digits) in the digits menu that is up. */
fun pickDigitCount(position: Int) {
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.find(android.widget.ListView::class.java)!!
        .performItemClick(null, position, 0)
    idleFor(100)
}

fun Activity.shownText(id: Int): String = findViewById<TextView>(id).text.toString()

/** Waits for the entries list's load to show an empty list. */
fun Activity.showsEmpty() = idleUntil { findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }

fun prefs(): android.content.SharedPreferences =
    androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())

/** The latest dialog, as an AlertDialog (MaterialAlertDialogBuilder makes those). */
fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

fun androidx.appcompat.app.AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun androidx.appcompat.app.AlertDialog.clickPositive() {
    getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
    idleFor(100)
}

/** Robolectric's default network has no capabilities: give it internet. */
fun goOnline() {
    val manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/**
 * AppCompat recreates every activity it still knows of when the night mode changes, and it keeps
 * them in a static list: earlier tests' activities are gone from it before a test changes the mode.
 */
fun forgetEarlierActivities() {
    val delegates = androidx.appcompat.app.AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
    (delegates.apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
}
