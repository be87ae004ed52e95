/*
 * Lists the images kept in the app's private ".intruder" directory, newest first, with each one's
 * capture time and file size, and shows an unseen count of wrong attempts once. Loading runs off
 * the main thread: loadFiles builds fresh items, refreshAdapterAsync copies them into
 * intruderItems on Main, and the adapter reads rows from that same list. Tapping a thumbnail shows
 * the image full-screen in this activity, and the showingImage flag makes Back return to the list.
 * Deleting a row removes its file and reloads the whole directory.
 */
package com.midatec.passwords.activity

import app.settings.AppActivity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.midatec.passwords.R
import databinding.ActivityIntruderViewBinding
import databinding.ItemIntruderBinding
import extensions.formatFileSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.AppLogger
import app.ads.display.AdsHelper
import app.ads.display.PrefsManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IntruderViewActivity : AppActivity() {
    private data class IntruderItems(
        var imagePath: String = "",
        var imageTime: String = "",
        var imageSize: String = ""
    )

    /**
     * Assigned in onCreate before refreshAdapterAsync runs, because loadFiles formats every
     * timestamp with it on the IO thread.
     */
    private lateinit var sdf: SimpleDateFormat
    private var adapter: IntruderAdapter? = null
    /**
     * The adapter's only data source; it is changed only on Main, after each load finishes.
     */
    private val intruderItems = ArrayList<IntruderItems>()

    // for toggling image
    var showingImage = false

    private lateinit var binding: ActivityIntruderViewBinding

    /**
     * Builds a new list from disk on each call. A missing directory, a failed listing (null) or an
     * empty one gives an empty list.
     */
    private fun loadFiles(): ArrayList<IntruderItems> {
        val items = ArrayList<IntruderItems>()
        // Resolves to "<filesDir>/.intruder"; each file in it becomes one row.
        val f = File(filesDir.absolutePath + "/.intruder")
        AppLogger.log("f.exists() :: ${f.exists()} :: ${f.absolutePath}")
        if (f.exists()) {
            val list = f.listFiles()
            if (list != null && list.isNotEmpty()) {
                AppLogger.log("files :: ${list.size}")
                // newest first
                list.sortWith { o1, o2 -> o2.lastModified().compareTo(o1.lastModified()) }
                for (item in list) {
                    items.add(
                        IntruderItems(
                            item.toString(),
                            sdf.format(Date(item.lastModified())),
                            formatFileSize(item.length())
                        )
                    )
                }
            }
        }
        return items
    }

    private fun showList() {
        showingImage = false
        binding.imageView.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    /**
     * The directory is read on the IO dispatcher. The shown list is replaced, and the adapter
     * created or notified, back on Main once loading finishes.
     */
    private fun refreshAdapterAsync() {
        lifecycleScope.launch(Dispatchers.Main) {
            val items = withContext(Dispatchers.IO) {
                loadFiles()
            }
            // The list is refilled in place because the adapter reads this exact instance by
            // position.
            intruderItems.clear()
            intruderItems.addAll(items)
            // The first load attaches the adapter; later loads only tell it that the whole data
            // set changed.
            if (adapter == null) {
                adapter = IntruderAdapter()
                binding.recyclerView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityIntruderViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)
        supportActionBar?.title = getString(R.string.activity_wrong_attempts)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        // The count is shown once and then stored as 0, so a stored 3 shows 3 here, and the next
        // visit hides the banner unless new attempts are counted.
        if (PrefsManager.getIntruderCount(this) >= 1) {
            binding.attemptsLayout.visibility = View.VISIBLE
            binding.attemptsText.text =
                String.format(getString(R.string.wrong_attempts), PrefsManager.getIntruderCount(this))
            PrefsManager.setIntruderCount(this, 0)
        } else {
            binding.attemptsLayout.visibility = View.GONE
        }

        AdsHelper.loadBannerAd(binding.adViewContainer, this)
        // Locale.ENGLISH keeps month names and AM/PM in English whatever the device language is.
        sdf = SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.ENGLISH)
        refreshAdapterAsync()
    }

    override fun handleBackPressed() {
        // While an image fills the screen, Back returns to the list instead of closing the
        // activity.
        if (showingImage) {
            showList()
        } else {
            super.handleBackPressed()
        }
    }

    private inner class IntruderAdapter :
        RecyclerView.Adapter<IntruderAdapter.IntruderViewHolder>() {
        override fun getItemCount(): Int = intruderItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntruderViewHolder {
            val binding = ItemIntruderBinding.inflate(
                this@IntruderViewActivity.layoutInflater, parent, false
            )
            return IntruderViewHolder(binding)
        }

        override fun onBindViewHolder(holder: IntruderViewHolder, position: Int) {
            val item = intruderItems[position]

            holder.binding.timeText.text = item.imageTime
            holder.binding.sizeText.text = item.imageSize

            // Rows load a bitmap thumbnail, and the launcher icon shows until the file is decoded.
            Glide.with(this@IntruderViewActivity)
                .load(item.imagePath)
                .asBitmap()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.binding.imageView)

            // Both listeners capture the bound item rather than the position, so a tap acts on the
            // file this row was bound to.
            holder.binding.imageView.setOnClickListener { openImage(this@IntruderViewActivity, item, it) }
            holder.binding.deleteButton.setOnClickListener { deleteItem(item, this@IntruderViewActivity, it) }
        }

        private fun openImage(
            activity: IntruderViewActivity, item: IntruderItems, view: View
        ) {
            // Setting the flag first means Back at any point after this returns to the list
            // through showList.
            activity.showingImage = true
            activity.binding.recyclerView.visibility = View.GONE
            activity.binding.attemptsLayout.visibility = View.GONE
            activity.binding.imageView.visibility = View.VISIBLE
            Glide.with(activity)
                .load(item.imagePath)
                .into(activity.binding.imageView)
        }

        private fun deleteItem(item: IntruderItems, activity: IntruderViewActivity, view: View) {
            // The list is then rebuilt from disk, so it shows whatever files remain after the
            // delete.
            File(item.imagePath).delete()
            activity.refreshAdapterAsync()
        }

        inner class IntruderViewHolder(
            val binding: ItemIntruderBinding
        ) : RecyclerView.ViewHolder(binding.root)
    }
}
