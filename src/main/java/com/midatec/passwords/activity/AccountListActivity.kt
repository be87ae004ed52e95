/*
 * Shows stored accounts, cards and notes as a list, filtered by a spinner category and ordered by
 * a saved sort order, reloading from NotesDatabase on each onStart and after a filter, sort or
 * delete change. refreshList runs queryAccounts on IO, swaps the shared accounts list on Main,
 * then notifies or creates the inner AccountAdapter, whose rows send taps to onItemClick and long
 * presses to enterSelectionMode. Selection mode keeps selectedBeans and each entry's isSelected
 * flag in step under a contextual ActionMode whose end clears both. Each child screen opens
 * through launchForResult after setLockEnabled(false), with results passed to handleResultCode.
 */
package com.midatec.passwords.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.display.AdsHelper
import app.ads.display.ConsentManager
import app.ads.display.ItemCategory
import app.ads.display.NoteEntry
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.ads.display.PurchaseManager
import app.ads.display.AppUtilsKt.categoryLabel
import app.settings.AppActivity
import com.midatec.passwords.R
import app.logging.AppLogger
import common.RateUtils
import app.base.createIntent as intentFor
import app.ads.display.PrefsManager.isPurchased
import app.base.showConfirmDialog
import app.base.showMessageDialog as showMessage
import databinding.ActivityAccountListBinding
import databinding.ItemAccountBinding
import interstitial.InterstitialDialog
import textdrawable.ColorGenerator
import textdrawable.TextDrawable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertBuilder

class AccountListActivity : AppActivity() {
    private lateinit var binding: ActivityAccountListBinding
    private var adapter: AccountAdapter? = null
    /**
     * Entries behind the adapter; refreshList clears and refills this same list, so the adapter
     * keeps reading the one reference.
     */
    private val accounts = ArrayList<NoteEntry>()
    /**
     * Entries picked in selection mode; its size feeds the action mode title and the delete
     * prompt, while deletion itself reads each entry's isSelected flag.
     */
    private val selectedBeans = ArrayList<NoteEntry>()
    /**
     * Sum of the counts of every category, not just the filtered one; refreshList uses it to
     * choose between the toolbar title and countView.
     */
    private var totalCount = 0
    /**
     * Assigned only in onCreateOptionsMenu, so the purchase callback reaches it with ?. and does
     * nothing if the menu is not built yet.
     */
    private var purchaseItem: MenuItem? = null
    private var billingHelper: PurchaseManager? = null
    /**
     * Set only when the purchase callback finds no purchase; while non-null, back presses show it
     * instead of leaving.
     */
    private var interstitialAd: InterstitialDialog? = null
    private var actionMode: ActionMode? = null
    private var selectionMode = false
    private var showIcons = true
    private lateinit var drawableBuilder: TextDrawable.Builder
    private val selectedColor = 0x999BE6FF.toInt()
    private val colorGenerator = ColorGenerator.create()
    /**
     * Fixed English locale keeps month and AM/PM text the same on every device; onBindViewHolder
     * formats dateTime read as milliseconds.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yy, hh:mm a", Locale.ENGLISH)

    // The first selection callback comes from the initial setSelection and is skipped
    private var ignoringSpinner = true

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.newaccount)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        // One rounded builder shared by every row; onBindViewHolder calls buildRound on it for the
        // letter and selected icons.
        drawableBuilder = TextDrawable.builder().roundRect(10)

        // The callback runs when the purchase flow finishes: it re-reads purchase state, hides the
        // purchase item once bought, loads the banner and creates the interstitial only when not
        // purchased.
        billingHelper = PurchaseManager(this) {
            AppLogger.log("Purchase flow finished")
            val purchased = isPurchased(this)
            purchaseItem?.isVisible = !purchased


            AdsHelper.loadBannerAd(binding.adViewContainer, this)


            if (!purchased)
                interstitialAd = InterstitialDialog(this)
        }
        // Stays hidden until refreshList finds totalCount above zero.
        binding.countView.visibility = View.GONE

        // The label order must follow ItemCategory's order, as the saved spinner position is used
        // as an index into ItemCategory.values() in queryAccounts.
        val items = arrayOf(
            getString(R.string.all_items),
            getString(R.string.accounts),
            getString(R.string.cards),
            getString(R.string.categories_filter_notes)
        )
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items)
        binding.categorySpinner.adapter = spinnerAdapter
        // Restores the saved filter; this fires the first onItemSelected, which ignoringSpinner
        // skips because onStart already reloads.
        binding.categorySpinner.setSelection(PrefsManager.getCategoryIndex(this))
        binding.categorySpinner.background.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))

        binding.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The shown item view is recolored white on every selection, matching the white
                // filter on the spinner background.
                val textView = parent?.getChildAt(0) as TextView?
                textView?.setTextColor(Color.WHITE)
                // The index is saved before refreshList, because queryAccounts reads the filter
                // back from PrefsManager rather than taking the position.
                if (!ignoringSpinner) {
                    PrefsManager.setCategoryIndex(this@AccountListActivity, position)
                    AppLogger.log("onItemSelected called")
                    refreshList()
                }
                ignoringSpinner = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // With at least one recorded intruder, the intruder log opens after 700 ms and the rate
        // prompt is skipped for this launch.
        if (PrefsManager.getIntruderCount(this) >= 1) {
            Handler(Looper.getMainLooper()).postDelayed({ openIntruderLog() }, 700)
        } else {
            maybeShowRatePrompt()
        }

        ConsentManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        purchaseItem = menu.findItem(R.id.purchase)
        // Hidden when already purchased or when RateUtils.isAvailable() is false; the purchase
        // callback can hide it later too.
        if (isPurchased(this) || !RateUtils.isAvailable()) {
            purchaseItem?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.purchase -> onPurchaseClicked()
            // The category strings passed to the editor are the same values queryAccounts filters
            // on.
            R.id.newAccount -> openEditor("account_details")
            R.id.newNotes -> openEditor("notes")
            R.id.newCard -> openEditor("payment_cards")
            R.id.sortby -> showSortDialog()
            R.id.settings -> {
                // The lock is disabled before every in-app screen and before the purchase flow,
                // and each result is routed through handleResultCode.
                setLockEnabled(false)
                launchForResult(intentFor(this, MySettingsActivity::class.java)) { handleResultCode(it.resultCode) }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Read on every onStart so a change made in settings applies to the reload that follows.
        showIcons = PrefsManager.getShowIcons(this)
        refreshList()
    }

    override fun handleBackPressed() {
        val ad = interstitialAd
        // Back does not reach super while an interstitial exists.
        if (ad != null) {
            ad.show()
        } else {
            super.handleBackPressed()
        }
    }

    // endregion

    // region Internal Logic

    private fun refreshList() {
        AppLogger.log("refreshList()")
        lifecycleScope.launch(Dispatchers.Main) {
            // Both list and empty view hide while the progress bar shows, so neither displays
            // stale data during the query.
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE

            // The whole list is replaced and any selection is dropped. totalCount is also set
            // here, through queryAccounts. Only the query runs on IO: the shared lists change on
            // Main, where the adapter and clearSelection read them.
            val loaded = withContext(Dispatchers.IO) { queryAccounts() }
            selectedBeans.clear()
            accounts.clear()
            accounts.addAll(loaded)

            binding.progressBar.visibility = View.GONE

            if (accounts.size == 0) {
                binding.emptyView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.emptyView.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
                // The adapter is created on the first non-empty result and reused after that; an
                // empty result leaves it as it was.
                if (adapter != null && binding.recyclerView.adapter != null) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter = AccountAdapter()
                    binding.recyclerView.adapter = adapter
                }
            }

            // Because totalCount ignores the filter, a filter matching nothing still shows
            // countView next to the empty view.
            if (totalCount > 0) {
                supportActionBar?.title = ""
                binding.countView.visibility = View.VISIBLE
            } else {
                supportActionBar?.title = getString(R.string.newaccount)
                binding.countView.visibility = View.GONE
            }
        }
    }

    private fun queryAccounts(): ArrayList<NoteEntry> {
        // Saved sort 0 gives "title"; any other value gives "dateandtime desc".
        val order = if (PrefsManager.getSortOrder(this) == 0) "title" else "dateandtime desc"
        val filterIndex = PrefsManager.getCategoryIndex(this)
        // The saved index picks the category by position, for example index 2 gives CARDS and "
        // where category = 'payment_cards'".
        val filterOption = when (ItemCategory.values()[filterIndex]) {
            ItemCategory.ALL -> ""
            ItemCategory.ACCOUNTS -> " where category = 'account_details'"
            ItemCategory.CARDS -> " where category = 'payment_cards'"
            ItemCategory.NOTES -> " where category = 'notes'"
        }
        // Counts are summed as ints, for example 3, 2 and 4 give 9.
        totalCount = NotesDatabase.getCategoryCounts(this).values.sumOf { it.toInt() }
        AppLogger.log("Total notes : $totalCount")
        return NotesDatabase.queryNotes(this, filterOption, order)
    }

    /**
     * In selection mode a tap toggles the entry; otherwise it opens the viewer with the entry as
     * "currentBean".
     */
    fun onItemClick(bean: NoteEntry, position: Int) {
        if (selectionMode) {
            // The list and the flag change together, and only this row is redrawn.
            if (bean.isSelected) {
                selectedBeans.remove(bean)
                bean.isSelected = false
                adapter?.notifyItemChanged(position)
            } else {
                selectedBeans.add(bean)
                bean.isSelected = true
                adapter?.notifyItemChanged(position)
            }
            // Deselecting the last entry keeps the mode open with a count of zero.
            setActionModeTitle()
        } else {
            setLockEnabled(false)
            val viewerIntent = Intent(this, AccountViewerActivity::class.java)
            viewerIntent.putExtra("currentBean", bean)
            launchForResult(viewerIntent) { handleResultCode(it.resultCode) }
        }
    }

    /**
     * A long press starts selection with this entry; while already selecting it does nothing, so
     * entries are added only by taps.
     */
    fun enterSelectionMode(bean: NoteEntry, position: Int) {
        if (!selectionMode) {
            selectionMode = true
            selectedBeans.add(bean)
            bean.isSelected = true
            adapter?.notifyItemChanged(position)
            // The title is set after this line because setActionModeTitle needs actionMode
            // assigned.
            actionMode = startActionMode(actionModeCallback)
            setActionModeTitle()
        }
    }

    private fun setActionModeTitle() {
        // For example three entries give "3 " followed by the selected string.
        actionMode?.title = "${selectedBeans.size} ${getString(R.string.selected)}"
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_selected, menu)
            return true
        }

        // Returning false means the menu is not changed after creation.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Only delete is handled; other items return false to the framework.
            if (item.itemId == R.id.delete) {
                showDeleteConfirmation()
                return true
            }
            return false
        }

        // Runs however the mode ends; nulling actionMode first makes the setActionModeTitle in
        // clearSelection do nothing.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            clearSelection()
        }
    }

    private fun clearSelection() {
        lifecycleScope.launch(Dispatchers.Main) {
            // On Main, as refreshList changes the lists, so the two never run at once.
            selectionMode = false
            selectedBeans.clear()
            for (b in accounts) b.isSelected = false
            adapter?.notifyDataSetChanged()
            setActionModeTitle()
        }
    }

    private fun showDeleteConfirmation() {
        val msg = "${getString(R.string.del_q)} ${selectedBeans.size} item(s)?"
        showConfirmDialog(this, getString(R.string.deleteitem), msg, getString(R.string.delete)) {
            // Deletion walks accounts by isSelected flag, then the list reloads and finishing the
            // mode leads to clearSelection through onDestroyActionMode.
            for (b in accounts) if (b.isSelected) NotesDatabase.deleteNote(this, b.id)
            selectedBeans.clear()
            refreshList()
            actionMode?.finish()
        }
    }

    /**
     * Each call below 5 adds one to the count; at 5 the dialog shows and the count stays. Rate now
     * marks the app rated, ending prompts; Later resets the count to 1, so four more launches pass
     * before the next prompt. Leaving the dialog without a button keeps 5, so it shows again next
     * launch.
     */
    private fun maybeShowRatePrompt() {
        if (PrefsManager.isRated(this)) return
        if (PrefsManager.getPromptCount(this) == 5) {
            AlertBuilder(this)
                .setTitle(getString(R.string.rate_title))
                .setPositiveButton(getString(R.string.rate_now)) { _, _ ->
                    RateUtils.openStore(this)
                    PrefsManager.setRated(this, true)
                }
                .setNegativeButton(getString(R.string.later)) { _, _ ->
                    PrefsManager.setPromptCount(this, 1)
                }
                .show()
        } else {
            PrefsManager.setPromptCount(this, PrefsManager.getPromptCount(this) + 1)
        }
    }

    private fun openIntruderLog() {
        setLockEnabled(false)
        // Same launch pattern as the other child screens: lock off, then the result goes to
        // handleResultCode.
        launchForResult(intentFor(this, IntruderViewActivity::class.java)) { handleResultCode(it.resultCode) }
    }

    private fun openEditor(category: String) {
        setLockEnabled(false)
        val i = intentFor(this, AccountEditorActivity::class.java)
        i.putExtra("currentCategory", category)
        launchForResult(i) { handleResultCode(it.resultCode) }
    }

    private fun onPurchaseClicked() {
        // The purchase flow starts only when not yet purchased; otherwise a message explains it.
        if (!isPurchased(this)) {
            setLockEnabled(false)
            billingHelper?.launchPurchaseFlow()
        } else {
            showMessage(this, title = getString(R.string.alreadypurchased), warning = getString(R.string.alreadypurchased_msg))
        }
    }

    private fun showSortDialog() {
        val opt1 = getString(R.string.sortby_title)
        val opt2 = getString(R.string.sortby_date)
        val items = arrayOf<CharSequence>(opt1, opt2)
        val builder = AlertBuilder(this)
        builder.setTitle(R.string.sortby)
        // A choice is saved as soon as it is tapped; OK only reloads, so Cancel after a tap still
        // keeps the new order for the next reload.
        builder.setSingleChoiceItems(items, PrefsManager.getSortOrder(this)) { _, which ->
            PrefsManager.setSortOrder(this, if (which == 0) 0 else 1)
        }
        builder.setPositiveButton(R.string.ok) { _, _ -> refreshList() }
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    // endregion

    private inner class AccountAdapter : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {

        /**
         * Reads the activity's accounts list directly, so every change to it has to be followed by
         * a notify call.
         */
        override fun getItemCount(): Int = accounts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            val binding = ItemAccountBinding.inflate(
                layoutInflater, parent, false
            )
            return AccountViewHolder(binding)
        }

        override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
            val bean = accounts[position]
            holder.binding.titleText.text = bean.title
            holder.binding.dateText.text =
                if (bean.dateTime.isNotEmpty() && TextUtils.isDigitsOnly(bean.dateTime))
                    dateFormat.format(Date(bean.dateTime.toLong())) else ""

            // The category label is shown only when showIcons is set.
            if (showIcons) {
                holder.binding.categoryText.visibility = View.VISIBLE
                holder.binding.categoryText.text = categoryLabel(this@AccountListActivity, bean.category)
            } else {
                holder.binding.categoryText.visibility = View.GONE
            }

            // A selected row in selection mode gets a blank dark icon, the selected background and
            // the check icon; all other rows get the title's first letter icon on a transparent
            // background.
            if (selectionMode) {
                if (bean.isSelected) {
                    holder.binding.iconView.setImageDrawable(drawableBuilder.buildRound(" ", 0xFF616161.toInt()))
                    holder.binding.rowLayout.setBackgroundColor(selectedColor)
                    holder.binding.selectedIcon.visibility = View.VISIBLE
                } else {
                    val drawable = drawableBuilder.buildRound(bean.title[0].toString(), colorGenerator.getColor(bean.title))
                    holder.binding.iconView.setImageDrawable(drawable)
                    holder.binding.rowLayout.setBackgroundColor(Color.TRANSPARENT)
                    holder.binding.selectedIcon.visibility = View.GONE
                }
            } else {
                val drawable = drawableBuilder.buildRound(bean.title[0].toString(), colorGenerator.getColor(bean.title))
                holder.binding.iconView.setImageDrawable(drawable)
                holder.binding.rowLayout.setBackgroundColor(Color.TRANSPARENT)
                holder.binding.selectedIcon.visibility = View.GONE
            }

            // The listeners capture this bean and position at bind time; they are replaced
            // whenever the row binds again after a notify.
            holder.binding.rowLayout.setOnClickListener { onItemClick(bean, position) }
            holder.binding.rowLayout.setOnLongClickListener { enterSelectionMode(bean, position); true }
        }

        /**
         * Keeps the row binding so onBindViewHolder reaches its views without lookups.
         */
        inner class AccountViewHolder(val binding: ItemAccountBinding) :
            RecyclerView.ViewHolder(binding.root)
    }
}
