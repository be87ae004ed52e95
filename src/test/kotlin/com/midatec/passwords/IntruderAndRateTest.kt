/*
 * Robolectric tests for the intruder photo log and the rating prompt, both reached by starting
 * AccountListActivity on an empty database. The intruder test writes photo files and a
 * wrong-attempt count directly, then checks that the list opens the log after a delay. It then
 * walks the log's rows, full-screen view and delete button. The rating test sets the stored prompt
 * count before each start and checks, by title, whether the rating dialog shows and how each
 * answer changes the stored preferences.
 */
package com.midatec.passwords

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ads.display.PrefsManager
import com.midatec.passwords.activity.AccountListActivity
import com.midatec.passwords.activity.IntruderViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class IntruderAndRateTest {
    /**
     * A getter so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    /** Starts the list and waits for its first load to show (the empty view: no entries here). */
    private fun startList() = Robolectric.buildActivity(AccountListActivity::class.java).setup().get()
        .also { idleFor(100); assertTrue(it.showsEmpty()) }

    /** The showing dialog with [title]: the consent stand-in shows its own dialog too. */
    private fun shownDialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.window!!.decorView.find(TextView::class.java) { v -> v.text == title } != null }

    /**
     * Photos go in a hidden .intruder folder under filesDir. Their modification times are set so
     * that b.jpg is newer than a.jpg.
     */
    @Test
    fun loginAfterIntruderPhotosOpensTheLogThatListsOpensAndDeletesPhotos() {
        val dir = File(app.filesDir, ".intruder").apply { mkdirs() }
        val old = File(dir, "a.jpg").apply { writeBytes(ByteArray(10)); setLastModified(1_600_000_000_000) }
        val new = File(dir, "b.jpg").apply { writeBytes(ByteArray(2048)); setLastModified(1_700_000_000_000) }
        // A non-zero stored intruder count makes the list open the log.
        PrefsManager.setIntruderCount(app, 2)
        val list = startList()
        // Nothing has been started right after setup; the log opens only after the 700 ms idle
        // below.
        assertNull(shadowOf(list).peekNextStartedActivity())
        idleFor(700)
        assertEquals(IntruderViewActivity::class.java.name, shadowOf(list).peekNextStartedActivity()?.component?.className)

        // Opening the log shows the stored attempt count and resets the stored count to 0.
        val log = Robolectric.buildActivity(IntruderViewActivity::class.java).setup().get()
        assertEquals(log.getString(R.string.wrong_attempts, 2), log.shownText(R.id.attemptsText))
        assertEquals(0, PrefsManager.getIntruderCount(app))
        // Rows are ordered newest first, so row 0 is b.jpg.
        val rows = log.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idleUntil { rows.childCount == 2 })
        val format = SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.ENGLISH)
        fun row(i: Int, id: Int) = rows.getChildAt(i).findViewById<View>(id)
        assertEquals(format.format(Date(new.lastModified())), (row(0, R.id.timeText) as TextView).text)
        // Sizes below a kilobyte print in bytes; 2048 bytes prints as 2048 / 1024 with one
        // decimal, giving 2.0 KB.
        assertEquals("2.0 KB", (row(0, R.id.sizeText) as TextView).text)
        assertEquals(format.format(Date(old.lastModified())), (row(1, R.id.timeText) as TextView).text)
        assertEquals("10 B", (row(1, R.id.sizeText) as TextView).text)

        row(0, R.id.imageView).performClick()
        // The full-screen view is the second child of the RecyclerView's parent; tapping a
        // thumbnail shows it and hides the list.
        val fullScreen = (rows.parent as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, fullScreen.visibility)
        assertEquals(View.GONE, rows.visibility)
        // Back first closes the full-screen view and returns to the list without finishing the
        // activity.
        log.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, fullScreen.visibility)
        assertEquals(View.VISIBLE, rows.visibility)
        assertFalse(log.isFinishing)

        // The file is deleted as soon as the button is clicked; the adapter and laid-out children
        // drop to one afterwards.
        row(0, R.id.deleteButton).performClick()
        assertFalse(new.exists())
        assertTrue(idleUntil { rows.adapter!!.itemCount == 1 && rows.childCount == 1 })
        assertEquals(format.format(Date(old.lastModified())), (row(0, R.id.timeText) as TextView).text)
    }

    @Test
    fun fifthStartAsksToRateLaterAsksAgainRateNowOpensTheStore() {
        // With a stored count of 5, the start shows the rating dialog. Choosing later resets the
        // count to 1.
        PrefsManager.setPromptCount(app, 5)
        var list = startList()
        shownDialog(list.getString(R.string.rate_title))!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(100)
        assertEquals(1, PrefsManager.getPromptCount(app))

        // With a stored count of 3, the start shows no dialog and raises the count by one, to 4.
        PrefsManager.setPromptCount(app, 3)
        list = startList()
        assertNull(shownDialog(list.getString(R.string.rate_title)))
        assertEquals(4, PrefsManager.getPromptCount(app))

        PrefsManager.setPromptCount(app, 5)
        list = startList()
        // Rating now starts an ACTION_VIEW intent for this package's details page and records the
        // app as rated.
        shownDialog(list.getString(R.string.rate_title))!!.clickPositive()
        val store = shadowOf(list).peekNextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("details?id=${app.packageName}"))
        assertTrue(PrefsManager.isRated(app))
    }
}
