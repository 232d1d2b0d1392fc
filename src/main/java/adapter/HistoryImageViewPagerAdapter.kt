/*
 * Drives the history pager from a private copy of the photo list. Each bind hands the holder this
 * adapter and the item's file, and a recycled holder gets recycle(). removeItem keeps the list,
 * the RecyclerView notification and the activity's toolbar title and "n/total" subtitle in step.
 * Changing the list through items() does none of that.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.PhotoItem
import com.cytano.gallery.activity.latestimage.viewpager.HistoryImageViewPageActivity
import com.cytano.gallery.preview.R
import gallery.history.HistoryImageViewHolder

/** Pages of the history pager, one HistoryImageViewHolder per record. */
class HistoryImageViewPagerAdapter(private val activity: HistoryImageViewPageActivity, list: List<PhotoItem>) :
    RecyclerView.Adapter<HistoryImageViewHolder>() {
    /**
     * A copy, so removing pages never touches the caller's list.
     */
    private val items = ArrayList(list)

    fun items(): MutableList<PhotoItem> = items

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HistoryImageViewHolder(
        activity, LayoutInflater.from(activity).inflate(R.layout.layout_viewpager2_item, parent, false))

    override fun onBindViewHolder(holder: HistoryImageViewHolder, position: Int) {
        holder.setAdapter(this)
        holder.bind(position, items[position].file)
    }

    override fun onViewRecycled(holder: HistoryImageViewHolder) = holder.recycle()

    /** Drops a page and re-titles the toolbar with the page that takes its place. */
    fun removeItem(position: Int) {
        // An out-of-range position is ignored, so removing the same last page twice does nothing
        // the second time.
        if (position !in items.indices) return
        items.removeAt(position)
        notifyItemRemoved(position)
        // With no page left there is nothing to title, so the toolbar keeps its old text.
        if (items.isEmpty()) return
        // The page that now sits at position, or the new last page if the removed one was last.
        // Removing index 4 of 5 leaves 4 items, so the title comes from index 3 and the subtitle
        // reads 4/4.
        val index = minOf(position, items.size - 1)
        activity.binding.toolbar.title = utils.PhotoActionMenu.fileName(items[index].path())
        activity.binding.toolbar.subtitle = "${index + 1}/${items.size}"
    }
}
