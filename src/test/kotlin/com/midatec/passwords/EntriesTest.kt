/*
 * Robolectric tests that drive the entry list, editor and viewer activities against a database
 * that setUp resets before each test. Entries are written straight through NotesDatabase. Their
 * content is encrypted with the same email that setUp stores as the recovery email, and one test
 * encrypts with a different email to get content that does not decrypt. Each test starts an
 * activity, takes the intent that activity started and builds the next activity from it. Tests
 * wait on loading through shows and rows, and check saves by reading NotesDatabase back and
 * decrypting the stored content.
 */
package com.midatec.passwords

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.display.NoteEntry
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.backup.CipherHelper
import app.backup.PasswordCryptoKt.decrypt
import com.google.android.material.textfield.TextInputLayout
import com.midatec.passwords.activity.AccountEditorActivity
import com.midatec.passwords.activity.AccountListActivity
import com.midatec.passwords.activity.AccountViewerActivity
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import textdrawable.TextDrawable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class EntriesTest {
    /**
     * A getter rather than a stored value, so each use fetches the application Robolectric created
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Base timestamp in milliseconds; insert gives the i-th entry this time plus i whole days, so
     * Bank is oldest and Diary newest.
     */
    private val t0 = 1_700_000_000_000L
    /**
     * The list and viewer are expected to render the first entry's time in exactly this pattern
     * and English locale, because the assertions compare whole strings.
     */
    private val shownDate = SimpleDateFormat("dd MMM yy, hh:mm a", Locale.ENGLISH).format(Date(t0))
    /**
     * Content shared by every inserted entry: Username, then Password flagged as a password field.
     * Save tests compare decrypted editor output with this string, so its key order and spacing
     * must match what the editor writes character for character.
     */
    private val bank = """[{"name":"Username","value":"me","password":false,"multiline":false},""" +
        """{"name":"Password","value":"s3cret","password":true,"multiline":false}]"""

    @Before
    fun setUp() {
        resetDatabase()
        PrefsManager.setRecoveryEmail(app, "me@example.com")
    }

    /** Bank (account), then Visa (card) a day later and Diary (note) two days later. */
    private fun insert(count: Int = 3) = listOf("account_details" to "Bank", "payment_cards" to "Visa", "notes" to "Diary")
        .take(count).forEachIndexed { i, (category, title) ->
            NotesDatabase.insertNote(app, "${i + 1}", category, title, t0 + i * 86_400_000L, CipherHelper.instance.encrypt("me@example.com", bank))
        }

    /**
     * setup() takes the activity through create, start and resume; a null intent gives
     * Robolectric's default launch intent.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get()
    private fun list() = start(AccountListActivity::class.java)

    /** The list's rows, laid out; null while it loads. */
    private fun Activity.rows(): List<View>? {
        // A visible progress bar means the first load has not finished; returning null makes shows
        // keep idling instead of reading a half-filled list.
        if (findViewById<View>(R.id.progressBar).visibility == View.VISIBLE) return null
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Without an explicit measure and layout the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null. 1080 by 1920 is tall enough for the three
        // rows used here; a row laid out off screen would trip the !! below.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A missing adapter counts as zero rows, which gives an empty list rather than an error.
        return List(list.adapter?.itemCount ?: 0) { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Compares titles in order, so it also checks the sort. It returns the Boolean from idleUntil,
     * which keeps re-checking while rows() is null or the titles differ.
     */
    private fun Activity.shows(vararg titles: String) = idleUntil { rows()?.map { it.text(R.id.titleText) } == titles.toList() }
    /**
     * Direct children of the container in display order; callers index into this to reach one
     * field row.
     */
    private fun Activity.fields(id: Int) = findViewById<ViewGroup>(id).let { p -> List(p.childCount) { p.getChildAt(it) } }
    /**
     * Field rows reuse R.id.titleText for their input, the same id as the screen's title box, so
     * this helper works for both.
     */
    private fun View.edit() = findViewById<EditText>(R.id.titleText)

    @Test
    fun listShowsRowsAndSwapsTitleForCount() {
        // Started before any insert, so the list is empty and the action bar shows the newaccount
        // string as its title.
        val empty = list()
        assertTrue(empty.showsEmpty())
        assertEquals(empty.getString(R.string.newaccount), empty.supportActionBar!!.title)

        insert()
        val list = list()
        // Entries were inserted as Bank, Visa, Diary; the default order lists them alphabetically
        // by title.
        assertTrue(list.shows("Bank", "Diary", "Visa"))
        val row = list.rows()!![0]
        assertEquals(shownDate, row.text(R.id.dateText))
        // Stored categories map to labels: account_details to Account, notes to Note,
        // payment_cards to Card.
        assertEquals(listOf("Account", "Note", "Card"), list.rows()!!.map { it.text(R.id.categoryText) })
        // The row icon is a TextDrawable holding the title's first letter, B for Bank.
        assertEquals("B", (row.findViewById<ImageView>(R.id.iconView).drawable as TextDrawable).text)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.countView).visibility)
        // Once entries exist, the count view shows and the action bar title is cleared.
        assertEquals("", list.supportActionBar!!.title)

        // Bypasses NotesDatabase and blanks Diary's stored date with raw SQL on the notesvault_db
        // file, to check how an entry with no date is shown.
        app.openOrCreateDatabase("notesvault_db", 0, null).execSQL("update notesdata set dateandtime = ? where title = ?", arrayOf("", "Diary"))
        val undated = list()
        assertTrue(undated.shows("Bank", "Diary", "Visa"))
        // Diary is row 1 under title order, and its empty stored date renders as empty text.
        assertEquals("", undated.rows()!![1].text(R.id.dateText))
    }

    @Test
    fun categoryFilterAndSortOrderAreRemembered() {
        insert()
        val list = list()
        assertTrue(list.shows("Bank", "Diary", "Visa"))
        // Opens the sort dialog. Item 1 orders by date, newest first: Diary (t0 plus two days),
        // Visa (plus one day), Bank (t0).
        shadowOf(list).clickMenuItem(R.id.sortby)
        latestDialog().listView.performItemClick(null, 1, 1)
        latestDialog().clickPositive()
        assertTrue(list.shows("Diary", "Visa", "Bank"))
        // As a tap in the drop-down would, the layout then calls the listener once; Robolectric's
        // setSelection(Int) calls it at once as well, which would start a second load beside the first.
        list.findViewById<Spinner>(R.id.categorySpinner).setSelection(2, false)
        // Spinner position 2 keeps only payment_cards, so Visa alone remains.
        assertTrue(list.shows("Visa"))

        // A fresh list instance restores both the category filter and the sort order from
        // preferences.
        val again = list()
        assertTrue(again.shows("Visa"))
        assertEquals(1, PrefsManager.getSortOrder(app))
    }

    @Test
    fun newEntryFromTemplateAddRemoveShowAndSave() {
        // An empty list, so the newAccount menu item starts the editor with no currentCategory or
        // currentBean extra.
        val list = list()
        assertTrue(list.showsEmpty())
        shadowOf(list).clickMenuItem(R.id.newAccount)
        val editor = start(AccountEditorActivity::class.java, shadowOf(list).nextStartedActivity)
        fun hints() = editor.fields(R.id.contentParent).map { it.findViewById<TextInputLayout>(R.id.fieldLayout).hint.toString() }
        // The template for this default category offers three fields.
        assertEquals(listOf("Username", "Password", "Additional notes"), hints())
        // The first pass adds a password field named PIN. The second pass tries an empty name, and
        // the hint list below shows no extra field came of it.
        for (name in listOf("PIN", "")) {
            editor.findViewById<View>(R.id.addButton).performClick()
            latestDialog().findViewById<EditText>(R.id.nameInput)!!.setText(name)
            latestDialog().findViewById<CheckBox>(R.id.passwordCheck)!!.isChecked = true
            latestDialog().clickPositive()
        }
        // Row 2 is Additional notes at this point; removing it leaves PIN as row 2.
        editor.fields(R.id.contentParent)[2].findViewById<View>(R.id.removeButton).performClick()
        assertEquals(listOf("Username", "Password", "PIN"), hints())
        val pin = editor.fields(R.id.contentParent)[2]
        // Ticking the password box in the add dialog makes the new field masked; its show button
        // unmasks it.
        assertTrue(pin.edit().transformationMethod is PasswordTransformationMethod)
        pin.findViewById<View>(R.id.showButton).performClick()
        assertFalse(pin.edit().transformationMethod is PasswordTransformationMethod)
        // One step up from the stored font size gives 17, and the new size is written to
        // preferences at once.
        shadowOf(editor).clickMenuItem(R.id.menu_increase_font)
        assertEquals(17f, PrefsManager.getFontSize(app))

        editor.findViewById<EditText>(R.id.titleText).setText("Bank")
        editor.fields(R.id.contentParent).zip(listOf("me", "s3cret", "1234")).forEach { (row, v) -> row.edit().setText(v) }
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        assertTrue(idleUntil { editor.isFinishing })
        // single() also checks that exactly one entry was stored.
        val saved = NotesDatabase.getAllNotes(app).single()
        assertEquals("Bank account_details", "${saved.title} ${saved.category}")
        // The saved content is bank with the PIN field appended. The removed Additional notes
        // field leaves no trace in it.
        assertEquals(bank.dropLast(1) + """,{"name":"PIN","value":"1234","password":true,"multiline":false}]""", decrypt(editor, saved.content))
    }

    @Test
    fun saveRefusesEmptyTitleOrField() {
        // A notes editor opened with only a category. Each pass blanks either the title or the
        // first field, and both cases must be refused with the same toast.
        val editor = start(AccountEditorActivity::class.java, Intent(app, AccountEditorActivity::class.java).putExtra("currentCategory", "notes"))
        for ((title, text) in listOf("" to "text", "Diary" to "")) {
            editor.findViewById<EditText>(R.id.titleText).setText(title)
            editor.fields(R.id.contentParent)[0].edit().setText(text)
            // Cleared on every pass so that the second case cannot pass on the toast left over
            // from the first.
            ShadowToast.reset()
            shadowOf(editor).clickMenuItem(R.id.menu_save)
            // Gives the save handler time to run before the toast is read.
            idleFor(100)
            assertEquals(editor.getString(R.string.entry_missing_text), ShadowToast.getTextOfLatestToast())
        }
        assertFalse(editor.isFinishing)
        assertTrue(NotesDatabase.getAllNotes(app).isEmpty())
    }

    /** A row's tap opens the viewer on that entry. */
    private fun openViewer(): AccountViewerActivity {
        // The viewer lists the title as its first row, followed by one row per stored field, so
        // Bank's two fields give three rows.
        insert(1)
        val list = list()
        assertTrue(list.shows("Bank"))
        list.rows()!![0].performClick()
        val viewer = start(AccountViewerActivity::class.java, shadowOf(list).nextStartedActivity)
        assertTrue(idleUntil { viewer.fields(R.id.fieldsContainer).size == 3 })
        return viewer
    }

    @Test
    fun viewerShowsDecryptedFieldsAndCopiesOnTap() {
        val viewer = openViewer()
        val rows = viewer.fields(R.id.fieldsContainer)
        assertEquals(listOf("Bank", "me", "s3cret"), rows.map { it.edit().text.toString() })
        // Viewer rows are read-only; none of their inputs can take focus.
        assertFalse(rows.any { it.edit().isFocusable })
        assertEquals(shownDate, viewer.shownText(R.id.dateText))
        assertTrue(rows[2].edit().transformationMethod is PasswordTransformationMethod)
        rows[2].findViewById<View>(R.id.showButton).performClick()
        assertFalse(rows[2].edit().transformationMethod is PasswordTransformationMethod)
        // Tapping a value copies it to the system clipboard; the Username value is checked here.
        rows[1].edit().performClick()
        assertEquals("me", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // The viewer's text size is a separate preference from the editor's font size, and one
        // step up also gives 17.
        shadowOf(viewer).clickMenuItem(R.id.menu_text_increase)
        assertEquals(17f, PrefsManager.getTextSize(app))
    }

    @Test
    fun editorAndViewerShowNoFieldsForContentThatDoesNotDecrypt() {
        // on a device, an exception that reaches the main thread's handler ends the app
        val crashes = mutableListOf<Throwable>()
        // Exceptions posted to the main looper reach this thread's handler. It is swapped for one
        // that records them, and the finally block below puts the original back.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        // Encrypted with an email other than the stored recovery email, so neither the editor nor
        // the viewer can decrypt it.
        val entry = NoteEntry().apply { id = "1"; title = "Bank"; content = CipherHelper.instance.encrypt("old@example.com", bank) }
        val editor = start(AccountEditorActivity::class.java, Intent(app, AccountEditorActivity::class.java).putExtra("currentBean", entry))
        val viewer = start(AccountViewerActivity::class.java, Intent(app, AccountViewerActivity::class.java).putExtra("currentBean", entry))
        // A viewer started without a currentBean extra.
        val empty = start(AccountViewerActivity::class.java)
        try {
            // Finished once no lifecycleScope child jobs remain in any of the three activities,
            // meaning every load, successful or failed, has completed.
            assertTrue(idleUntil { listOf(editor, viewer, empty).all { it.lifecycleScope.coroutineContext.job.children.none() } })
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals("Bank", editor.findViewById<EditText>(R.id.titleText).text.toString())
        // Undecryptable content gives the editor no field rows, but its title is still filled in.
        assertEquals(0, editor.fields(R.id.contentParent).size)
        assertEquals(listOf("Bank"), viewer.fields(R.id.fieldsContainer).map { it.edit().text.toString() })
        // With no entry, the viewer still shows its title row, with empty text.
        assertEquals(listOf(""), empty.fields(R.id.fieldsContainer).map { it.edit().text.toString() })
    }

    @Test
    fun editFromViewerKeepsIdAndBackAsksFirst() {
        val viewer = openViewer()
        // The viewer's edit item starts the editor. The intent is kept so the same entry can be
        // opened a second time below.
        shadowOf(viewer).clickMenuItem(R.id.menu_edit)
        val intent = shadowOf(viewer).nextStartedActivity
        val editor = start(AccountEditorActivity::class.java, intent)
        // Two field rows here: the stored content has only Username and Password, so no template
        // field is added.
        assertTrue(idleUntil { editor.fields(R.id.contentParent).size == 2 })
        assertEquals("Bank", editor.findViewById<EditText>(R.id.titleText).text.toString())
        editor.fields(R.id.contentParent)[1].edit().setText("n3w")
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        assertTrue(idleUntil { editor.isFinishing })
        val saved = NotesDatabase.getAllNotes(app).single()
        // The id is unchanged, so saving from an existing entry replaced it in place; single()
        // above confirms no second row was added.
        assertEquals("1", saved.id)
        assertEquals(bank.replace("s3cret", "n3w"), decrypt(editor, saved.content))

        val again = start(AccountEditorActivity::class.java, intent)
        assertTrue(idleUntil { again.fields(R.id.contentParent).size == 2 })
        // Back is pressed with no edits made, yet the editor asks first. It finishes only after
        // the dialog's positive button.
        again.onBackPressedDispatcher.onBackPressed()
        idleFor(100)
        assertFalse(again.isFinishing)
        latestDialog().clickPositive()
        assertTrue(again.isFinishing)
    }

    @Test
    fun longPressSelectsTapsToggleAndDeleteRemovesSelected() {
        insert()
        val list = list()
        assertTrue(list.shows("Bank", "Diary", "Visa"))
        // A long press starts selection with row 0. The taps then select row 1, select row 2, and
        // deselect row 2, leaving rows 0 and 1 selected.
        list.rows()!![0].performLongClick()
        for (i in listOf(1, 2, 2)) list.rows()!![i].performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), list.rows()!!.map { it.findViewById<View>(R.id.selectedIcon).visibility })

        // Reads private fields of AccountListActivity by name through reflection, so renaming
        // actionModeCallback or actionMode breaks this test.
        fun field(name: String) = AccountListActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(list)
        (field("actionModeCallback") as ActionMode.Callback).onActionItemClicked(field("actionMode") as ActionMode, RoboMenuItem(R.id.delete))
        // The confirmation counts the two selected entries.
        assertTrue(latestDialog().message().endsWith("2 item(s)?"))
        latestDialog().clickPositive()
        assertTrue(list.shows("Visa"))
        // Bank has id 1 and Diary has id 3, so only Visa's id 2 is left.
        assertEquals(listOf("2"), NotesDatabase.getAllNotes(app).map { it.id })
    }
}
