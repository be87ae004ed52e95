/*
 * Edits one stored entry as a vertical list of inflated field rows. The rows are filled either
 * from the decrypted JSON of a NoteEntry passed in as "currentBean" or, for a new entry, from a
 * template picked by category. Each row carries its own field data in its views: the name is the
 * edit text's tag, the password flag is the show button's visibility and the multiline flag is
 * minLines. saveAccount reads this data back from the children of contentParent, rebuilds the JSON
 * array, encrypts it on the IO dispatcher, then inserts or updates the database row. fieldViews
 * holds the title input and the row inputs so the font menu items can resize them together.
 */
package com.midatec.passwords.activity

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ads.display.FieldTemplates
import app.ads.display.NoteEntry
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.backup.PasswordCryptoKt.decrypt
import app.backup.PasswordCryptoKt.encrypt
import app.settings.AppActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.midatec.passwords.R
import databinding.ActivityAccountEditorBinding
import databinding.DialogAddFieldBinding
import databinding.ItemFieldBinding
import app.base.showConfirmDialog
import app.base.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject

class AccountEditorActivity : AppActivity() {
    private lateinit var binding: ActivityAccountEditorBinding
    /**
     * Assigned only in the edit branch of onCreate; saveAccount reads bean.id only when isNewEntry
     * is false, so a new entry never touches it uninitialised.
     */
    private lateinit var bean: NoteEntry
    /**
     * Set in onCreate, stored with the entry on save, and used for a new entry to choose its field
     * template.
     */
    private var category: String = ""
    private var isNewEntry: Boolean = true

    // track text inputs so we can update sizes when font changes
    private val fieldViews = mutableListOf<TextInputEditText>()

    /**
     * Asks for a name and two flags, then appends an empty row sized to the current stored font
     * size.
     */
    private fun showAddFieldDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.add_field_title)
        val dialogBinding = DialogAddFieldBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)

        builder.setPositiveButton(R.string.add) { _, _ ->
            val name = dialogBinding.nameInput.text
            // An empty name closes the dialog without adding a row.
            if (!name.isNullOrEmpty()) {
                val isPassword = dialogBinding.passwordCheck.isChecked
                val isMultiline = dialogBinding.multilineCheck.isChecked
                addFieldView(
                    name.toString(),
                    "",
                    isPassword,
                    isMultiline,
                    PrefsManager.getFontSize(this@AccountEditorActivity)
                )
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * Inflates one field row, records the name and flags in its views for saveAccount to read
     * back, and appends it to contentParent.
     */
    private fun addFieldView(
        name: String,
        value: String,
        isPassword: Boolean,
        isMultiline: Boolean,
        textSize: Float
    ) {
        val fieldBinding = ItemFieldBinding.inflate(layoutInflater)

        // The tag keeps the field name, which saveAccount writes as the "name" key; the hint only
        // shows it to the user.
        fieldBinding.titleText.tag = name
        fieldBinding.titleText.setText(value)
        fieldBinding.titleText.textSize = textSize
        fieldBinding.fieldLayout.hint = name

        // minLines 2 is the marker saveAccount tests (minLines > 1) to store "multiline" as true.
        if (isMultiline) {
            fieldBinding.titleText.isSingleLine = false
            fieldBinding.titleText.minLines = 2
        } else {
            fieldBinding.titleText.isSingleLine = true
            fieldBinding.titleText.minLines = 1
            // Only single-line plain fields get this input type; password and multiline rows keep
            // the type the row layout declares.
            if (!isPassword) {
                fieldBinding.titleText.inputType =
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
            }
        }

        // The show button's visibility doubles as the stored password flag, so a row is saved as a
        // password exactly when this button is visible.
        if (isPassword) {
            fieldBinding.showButton.visibility = View.VISIBLE
            fieldBinding.titleText.transformationMethod = PasswordTransformationMethod()
        } else {
            fieldBinding.showButton.visibility = View.GONE
        }

        binding.contentParent.addView(fieldBinding.root)

        fieldBinding.showButton.setOnClickListener {
            // The tag is parsed as an integer, so the button needs a numeric tag from the layout
            // or this throws; 1 means masked, and a tap on 1 switches to 2 and reveals the text,
            // any other value masks it again.
            if (fieldBinding.showButton.tag.toString().toInt() == 1) {
                fieldBinding.showButton.tag = 2
                fieldBinding.showButton.setImageResource(R.drawable.visibility_off)
                fieldBinding.titleText.transformationMethod = HideReturnsTransformationMethod()
                // Moves the cursor back to the end of the text after the transformation changes.
                fieldBinding.titleText.text?.let { fieldBinding.titleText.setSelection(it.length) }
            } else {
                fieldBinding.showButton.tag = 1
                fieldBinding.showButton.setImageResource(R.drawable.visibility)
                fieldBinding.titleText.transformationMethod = PasswordTransformationMethod()
                fieldBinding.titleText.text?.let { fieldBinding.titleText.setSelection(it.length) }
            }
        }

        fieldBinding.removeButton.visibility = View.VISIBLE
        fieldBinding.removeButton.setOnClickListener {
            // A removed row is no longer a child of contentParent, so the next save leaves it out.
            binding.contentParent.removeView(fieldBinding.root)
            binding.contentParent.requestLayout()
        }

        // Registers the input so the font menu items resize it too.
        fieldViews.add(fieldBinding.titleText)
    }

    /**
     * Turns the rows into a JSON array of name, value, password and multiline objects and saves it
     * only if the title and every field hold text.
     */
    private fun saveAccount() {
        AppLogger.log("contentParent :: " + binding.contentParent.childCount)
        try {
            val accountArray = JSONArray()
            var isAnyEmpty = false

            // Every child is bound as an ItemFieldBinding row; a child of another kind would throw
            // and end in the catch below.
            for (index in 0 until binding.contentParent.childCount) {
                val itemView = binding.contentParent.getChildAt(index)
                val fieldBinding = ItemFieldBinding.bind(itemView)
                val content = fieldBinding.titleText.text
                // The first empty field stops the loop, and the check below then blocks the save.
                if (content.isNullOrEmpty()) {
                    isAnyEmpty = true
                    break
                } else {
                    val accountObj = JSONObject()
                    accountObj.put("name", fieldBinding.titleText.tag.toString())
                    accountObj.put("value", content.toString())
                    accountObj.put("password", fieldBinding.showButton.visibility == View.VISIBLE)
                    accountObj.put("multiline", fieldBinding.titleText.minLines > 1)
                    accountArray.put(accountObj)
                }
            }

            // When this blocks the save, the activity stays open with the user's edits intact.
            if (binding.titleText.text.isNullOrEmpty() || isAnyEmpty) {
                showToast(R.string.entry_missing_text)
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Encryption and the database write run on IO; only the success message comes
                    // back to the main thread for the toast and finish.
                    val result = withContext(Dispatchers.IO) {
                        val content     = accountArray.toString()
                        val cipherText = encrypt(this@AccountEditorActivity, content)
                        val timestamp   = System.currentTimeMillis()

                        // A new entry uses the same millisecond value twice, as a string for the
                        // first argument and as the stored time.
                        if (isNewEntry) {
                            NotesDatabase.insertNote(
                                this@AccountEditorActivity,
                                timestamp.toString(),
                                category,
                                binding.titleText.text.toString(),
                                timestamp,
                                cipherText
                            )
                            getString(R.string.entry_add_success)
                        } else {
                            // An update keeps bean.id and overwrites category, title, time and
                            // cipher text, so the time becomes the moment of this save.
                            NotesDatabase.updateNote(
                                this@AccountEditorActivity,
                                category,
                                binding.titleText.text.toString(),
                                timestamp,
                                cipherText,
                                bean.id
                            )
                            getString(R.string.entry_edit_success)
                        }
                    }
                    showToast(result)
                    finish()
                }
            }
        } catch (ex: Exception) {
            // Any failure while building the JSON is only printed; no toast is shown and the
            // activity stays open.
            ex.printStackTrace()
        }
    }

    /**
     * Picks edit or create mode from the intent, fills the rows, and applies the stored font size
     * to the title input and each row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)

        val fontSize = PrefsManager.getFontSize(this)
        // The title input goes first so font changes reach it along with the rows.
        fieldViews.clear()
        fieldViews.add(binding.titleText)
        binding.titleText.textSize = fontSize
        binding.titleText.inputType =
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT

        // A "currentBean" extra means edit mode; an extra of the wrong type gives an empty
        // NoteEntry rather than a crash.
        if (intent.hasExtra("currentBean")) {
            isNewEntry = false
            bean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("currentBean", NoteEntry::class.java) ?: NoteEntry()
            } else {
                intent.getSerializableExtra("currentBean") as? NoteEntry ?: NoteEntry()
            }
            binding.titleText.setText(bean.title)
            category = bean.category

            // Decrypting runs on IO and the rows are added back on the main thread in stored
            // order; a failure leaves the editor with only the title.
            lifecycleScope.launch(Dispatchers.Main) {
                // The try sits inside the coroutine: an exception thrown here never reaches a try
                // around launch.
                try {
                    val jsonString = withContext(Dispatchers.IO) {
                        decrypt(this@AccountEditorActivity, bean.content)
                    }
                    val array = JSONArray(jsonString)
                    for (i in 0 until array.length()) {
                        val obj = array.getJSONObject(i)
                        addFieldView(
                            obj.getString("name"),
                            obj.getString("value"),
                            obj.getBoolean("password"),
                            obj.getBoolean("multiline"),
                            fontSize
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } else {
            isNewEntry = true
            try {
                // Without a "currentCategory" extra the entry is saved under "notes".
                category = intent.getStringExtra("currentCategory") ?: "notes"

                // "account_details" gives the account template, "payment_cards" the card template,
                // and any other category, "notes" included, the note template.
                val templateJson = when (category) {
                    "account_details" -> FieldTemplates.accountTemplate
                    "payment_cards" -> FieldTemplates.cardTemplate
                    else -> FieldTemplates.noteTemplate
                }

                AppLogger.log(templateJson)

                val array = JSONArray(templateJson)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    addFieldView(
                        obj.getString("name"),
                        obj.getString("value"),
                        obj.getBoolean("password"),
                        obj.getBoolean("multiline"),
                        fontSize
                    )
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        binding.addButton.setOnClickListener { showAddFieldDialog() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.editor_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> saveAccount()
            R.id.menu_increase_font -> {
                // Writes the stored size plus one, then reads the stored value back and applies
                // that to every tracked input; decrease below does the same with minus one.
                PrefsManager.setFontSize(this, PrefsManager.getFontSize(this) + 1)
                val newSize = PrefsManager.getFontSize(this)
                for (view in fieldViews) {
                    view.textSize = newSize
                }
            }
            R.id.menu_decrease_font -> {
                PrefsManager.setFontSize(this, PrefsManager.getFontSize(this) - 1)
                val newSize = PrefsManager.getFontSize(this)
                for (view in fieldViews) {
                    view.textSize = newSize
                }
            }
        }
        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving needs confirmation; only the "Yes" action calls the superclass handler, so
     * cancelling keeps unsaved edits on screen.
     */
    override fun handleBackPressed() {
        showConfirmDialog(
            this, "Back",
            "Are you sure? Want to go back without edit or save",
            "Yes"
        ) { super.handleBackPressed() }
    }
}
