/*
 * Binds a list of ad-filter subscriptions to rows showing the name, URL, enabled state, download
 * status and rule count. Tapping a row records that filter in selectedFilter and opens an options
 * dialog. The adapter itself is that dialog's click listener. onClick maps the chosen index to
 * rename, copy URL, download or cancel, or remove, and each of these except copying goes through
 * the repository by filter id. setFilterList must run before the RecyclerView asks for items,
 * because the list starts uninitialised.
 */
package app.adblock.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R
import db.AppDatabase
import io.github.edsuns.adfilter.DownloadState
import io.github.edsuns.adfilter.Filter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FilterAdapter(private val context: Context, private val layoutInflater: LayoutInflater) :
    RecyclerView.Adapter<FilterViewHolder>(), DialogInterface.OnClickListener {

    /**
     * Obtained once from AppDatabase.getInstance when the adapter is built, and shared by every
     * dialog action.
     */
    val repository = AppDatabase.getInstance(context).filterRepository()

    /**
     * Reading this, including through getItemCount, before setFilterList has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterList: List<Filter>
    fun getFilterList(): List<Filter> = filterList

    fun setFilterList(value: List<Filter>) {
        filterList = value
        // No diffing is done, so every row is rebound whenever a new list is set.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = layoutInflater.inflate(R.layout.filter_item, parent, false)
        return FilterViewHolder(this, view)
    }

    /**
     * Shows update times to minute precision with a fixed English locale, independent of the
     * device language.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
    private fun resString(resId: Int) = context.getString(resId)

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filterList[position]
        // Falls back to the URL when the filter has no name.
        holder.nameText.text = if (filter.name.isBlank()) {
            filter.url
        } else {
            filter.name
        }
        holder.urlText.text = filter.url
        holder.enabledCheck.isChecked = filter.isEnabled
        // A filter with zero rules cannot be toggled, which covers lists that have not been
        // downloaded.
        holder.enabledCheck.isEnabled = filter.filtersCount > 0
        // An active, failed or cancelled download state takes precedence over the date. Otherwise
        // the last update time is shown once downloaded, else the not-downloaded text.
        holder.statusText.text = when (filter.downloadState) {
            DownloadState.ENQUEUED -> resString(R.string.waiting)
            DownloadState.DOWNLOADING -> resString(R.string.downloading)
            DownloadState.INSTALLING -> resString(R.string.installing)
            DownloadState.FAILED -> resString(R.string.failed_to_download)
            DownloadState.CANCELLED -> resString(R.string.cancelled)
            else -> if (filter.hasDownloaded()) {
                dateFormat.format(Date(filter.updateTime))
            } else {
                resString(R.string.not_downloaded)
            }
        }
        // The size column shows the rule count and stays blank until the filter has been
        // downloaded.
        holder.sizeText.text = if (filter.hasDownloaded()) filter.filtersCount.toString() else ""

        holder.itemView.setOnClickListener {
            // Shared field that onClick reads later, so it must hold the tapped row's filter
            // before the dialog is shown.
            selectedFilter = filter
            val items = context.resources.getTextArray(R.array.filter_detail_items)
            // While a download is running, the third entry is relabelled as cancel, matching the
            // branch for index 2 in onClick.
            if (filter.downloadState.isRunning) {
                items[2] = resString(R.string.cancel)
            }
            AlertDialog.Builder(context)
                .setItems(items, this)
                .show()
        }
    }

    override fun getItemCount(): Int = filterList.size

    private var selectedFilter: Filter? = null
    /**
     * The index follows the order of filter_detail_items: 0 rename, 1 copy URL, 2 download or
     * cancel, 3 remove. Reordering the array changes which action runs.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        selectedFilter?.let { filter ->
            when (which) {
                0 -> {
                    // With a non-null root, inflate attaches the layout to this fresh LinearLayout
                    // and returns that LinearLayout. The LinearLayout becomes the dialog's view,
                    // and the EditText is still found inside it.
                    val view = layoutInflater.inflate(R.layout.dialog_rename_filter, LinearLayout(context))
                    val edit = view.findViewById<EditText>(R.id.renameEdit)
                    edit.setText(filter.name)
                    AlertDialog.Builder(context)
                        .setTitle(R.string.rename_filter)
                        .setMessage(filter.url)
                        .setView(view)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            repository.renameFilter(filter.id, edit.text.toString())
                        }.show()
                }
                1 -> {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                            as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", filter.url))
                    Toast.makeText(context, R.string.url_copied, Toast.LENGTH_SHORT).show()
                }
                // The running state is checked again at click time, so the action matches the
                // current state rather than the label shown.
                2 -> if (filter.downloadState.isRunning) {
                    repository.cancelDownload(filter.id)
                } else {
                    repository.download(filter.id)
                }
                3 -> repository.removeFilter(filter.id)
            }
        }
    }
}
