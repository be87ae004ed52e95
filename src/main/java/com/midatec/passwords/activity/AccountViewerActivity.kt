/*
 * Shows one stored entry read-only. The NoteEntry from the launching intent supplies a date, a
 * title and an encrypted content string, which is decrypted off the main thread and parsed as a
 * JSON array of field objects. Each field becomes an inflated row added to fieldsContainer, and
 * its text view is kept in fieldViews so the menu can resize every row at once. Password rows
 * start masked and have a show button; tapping any row copies its text to the clipboard. The edit
 * menu item passes the entry to the editor activity and reacts to that activity's result.
 */
package com.midatec.passwords.activity

import app.settings.AppActivity
import databinding.ActivityAccountViewerBinding
import databinding.ItemFieldBinding
import app.ads.display.AdsHelper
import app.ads.display.NoteEntry
import app.ads.display.PrefsManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.midatec.passwords.R
import extensions.isSecureDevice
import app.base.showToast
import app.backup.PasswordCryptoKt.decrypt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class AccountViewerActivity : AppActivity() {

    private lateinit var binding: ActivityAccountViewerBinding
    /**
     * Assigned in onCreate before anything reads it; a missing or wrongly typed extra yields an
     * empty NoteEntry instead.
     */
    private lateinit var bean: NoteEntry
    private lateinit var clipboard: ClipboardManager
    /**
     * Holds the text view of every row in display order, title first, so the text-size menu items
     * can restyle all rows.
     */
    private val fieldViews = mutableListOf<TextInputEditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAccountViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        setupActionBar(supportActionBar)

        clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        AdsHelper.loadBannerAd(binding.adViewContainer, this)

        // Get bean passed in the intent
        bean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // API 33 added this typed overload; the older path casts with as?, so a value of
            // another type also falls back to an empty entry.
            intent.getSerializableExtra("currentBean", NoteEntry::class.java) ?: NoteEntry()
        else
            (intent.getSerializableExtra("currentBean") as? NoteEntry) ?: NoteEntry()

        // Only an all-digit string is read as epoch milliseconds; anything else leaves the date
        // blank.
        if (bean.dateTime.isNotEmpty() && TextUtils.isDigitsOnly(bean.dateTime)) {
            // Locale.ENGLISH keeps the month abbreviation and AM/PM marker in English whatever the
            // device language.
            val dateFormat = SimpleDateFormat("dd MMM yy, hh:mm a", Locale.ENGLISH)
            binding.dateText.text = dateFormat.format(Date(bean.dateTime.toLong()))
        } else {
            binding.dateText.text = ""
        }

        // Build and show the content fields dynamically
        lifecycleScope.launch(Dispatchers.Main) {
            // The try sits inside the coroutine: an exception thrown here never reaches a try
            // around launch.
            try {
                // Starting from an empty list and container keeps fieldViews in step with the rows
                // on screen.
                fieldViews.clear()
                binding.fieldsContainer.removeAllViews()

                // Read once, so every row in this pass gets the same size.
                val textSize = PrefsManager.getTextSize(this@AccountViewerActivity)

                // Title field
                addRow("Title", bean.title, false, false, textSize)

                // Decrypt & parse content fields
                val content = withContext(Dispatchers.IO) {
                    // Decryption runs on the IO dispatcher, and the coroutine resumes on Main, so
                    // addRow still touches views on the UI thread.
                    decrypt(this@AccountViewerActivity, bean.content)
                }

                // Each element needs name, value, password and multiline keys; bad JSON or a
                // missing key throws a JSONException, caught below.
                val jsonArray = JSONArray(content)
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val name = obj.getString("name")
                    val value = obj.getString("value")
                    val isPassword = obj.getBoolean("password")
                    val isMultiline = obj.getBoolean("multiline")

                    addRow(name, value, isPassword, isMultiline, textSize)
                }
            } catch (e: Exception) {
                // A failure is only logged, and the title row plus any rows added before the
                // failing element stay visible.
                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates one row without a parent, sets it up as a non-editable display, appends it to
     * fieldsContainer and records its text view; textSize is in sp.
     */
    private fun addRow(label: String, value: String, isPassword: Boolean, isMultiline: Boolean, textSize: Float) {
        val itemBinding = ItemFieldBinding.inflate(layoutInflater)

        itemBinding.titleText.tag = label
        itemBinding.titleText.setText(value)
        itemBinding.titleText.textSize = textSize
        // With focus turned off, a tap reaches the click listener instead of opening the keyboard.
        itemBinding.titleText.isFocusable = false
        itemBinding.titleText.isFocusableInTouchMode = false

        itemBinding.fieldLayout.hint = label


        // Multiline rows show at least two lines; the input type is replaced only on single-line
        // rows that are not passwords.
        if (isMultiline) {
            itemBinding.titleText.isSingleLine = false
            itemBinding.titleText.minLines = 2
        } else {
            itemBinding.titleText.isSingleLine = true
            itemBinding.titleText.minLines = 1
            if (!isPassword) {
                itemBinding.titleText.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        }

        // Masking is done by the transformation method, so the text itself stays unchanged and can
        // still be copied.
        if (isPassword) {
            itemBinding.showButton.visibility = View.VISIBLE
            itemBinding.titleText.transformationMethod = PasswordTransformationMethod()
        } else {
            itemBinding.showButton.visibility = View.GONE
        }

        binding.fieldsContainer.addView(itemBinding.root)

        // Toggle password visibility
        itemBinding.showButton.setOnClickListener {
            togglePasswordVisibility(itemBinding, it)
        }

        // Hide the separate label
        itemBinding.label.visibility = View.GONE

        // Click to copy
        itemBinding.titleText.setOnClickListener {
            copyToClipboard(itemBinding, isPassword, this, it)
        }

        fieldViews.add(itemBinding.titleText)
    }

    private fun togglePasswordVisibility(bind: ItemFieldBinding, view: View) {
        // The button tag holds the state as an integer: 1 means masked. For example, tag 1 reveals
        // the text and becomes 2; the next tap finds 2, masks it again and resets the tag to 1.
        when (bind.showButton.tag.toString().toInt()) {
            1 -> { // password mode (locked)
                bind.showButton.tag = 2
                bind.showButton.setImageResource(R.drawable.ic_action_lock)
                bind.titleText.transformationMethod = HideReturnsTransformationMethod()
                // Moves the cursor to the end after the transformation changes.
                bind.titleText.setSelection(bind.titleText.text?.length ?: 0)
            }
            else -> { // visible mode (unlocked)
                bind.showButton.tag = 1
                bind.showButton.setImageResource(R.drawable.ic_action_secret)
                bind.titleText.transformationMethod = PasswordTransformationMethod()
                bind.titleText.setSelection(bind.titleText.text?.length ?: 0)
            }
        }
    }

    /**
     * Copies the row's real text, not the masked dots, because the transformation affects only how
     * the text is drawn.
     */
    private fun copyToClipboard(bind: ItemFieldBinding, isPassword: Boolean, activity: AccountViewerActivity, view: View) {
        val clip = ClipData.newPlainText("label", bind.titleText.text.toString())
        // EXTRA_IS_SENSITIVE lets the system hide the clip's contents in its clipboard preview;
        // this is set only for password rows on a device where isSecureDevice is true.
        if (isPassword && activity.isSecureDevice) {
            clip.description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        }
        clipboard.setPrimaryClip(clip)
        // Android 13 and later show their own confirmation when something is copied, so the toast
        // appears only up to API 32.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            activity.showToast(R.string.toast_copied_to_clipboard)
        }
    }

    // ---- Options Menu ----

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.account, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit -> {
                setLockEnabled(false)
                val intent = Intent(this@AccountViewerActivity, AccountEditorActivity::class.java)
                // Uses the same "currentBean" key that onCreate reads.
                intent.putExtra("currentBean", bean)
                // Result code 1234 is passed to handleResultCode; any other result, including cancel,
                // closes this viewer.
                launchForResult(intent) { result ->
                    if (result.resultCode == 1234) {
                        handleResultCode(result.resultCode)
                    } else {
                        finish()
                    }
                }
            }

            R.id.menu_text_increase -> {
                // The size is stored, then read back, so the rows match the saved value; for
                // example, 16 becomes 17 on every view in fieldViews.
                PrefsManager.setTextSize(this@AccountViewerActivity, PrefsManager.getTextSize(this@AccountViewerActivity) + 1)
                val size = PrefsManager.getTextSize(this@AccountViewerActivity)
                for (tv in fieldViews) {
                    tv.textSize = size
                }
            }

            R.id.menu_text_decrease -> {
                // Same as the increase case, with one subtracted.
                PrefsManager.setTextSize(this@AccountViewerActivity, PrefsManager.getTextSize(this@AccountViewerActivity) - 1)
                val size = PrefsManager.getTextSize(this@AccountViewerActivity)
                for (tv in fieldViews) {
                    tv.textSize = size
                }
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }
}
