package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.activity.recyclebin.viewpager.RecycleBinViewPageActivity
import com.cytano.gallery.preview.R
import gallery.recyclebin.RecycleBinPhotoHolder2

/** Pager pages over the recycle bin's file paths; each page is a RecycleBinPhotoHolder2. */
class RecycleBinViewPagerAdapter(private val activity: RecycleBinViewPageActivity, paths: List<String>) :
    RecyclerView.Adapter<RecycleBinPhotoHolder2>() {
    val paths: MutableList<String> = ArrayList(paths)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecycleBinPhotoHolder2(activity, LayoutInflater.from(parent.context).inflate(R.layout.layout_viewpager2_item, parent, false))

    override fun onBindViewHolder(holder: RecycleBinPhotoHolder2, position: Int) {
        holder.setAdapter(this)
        holder.bind(position, paths[position])
    }

    override fun onViewRecycled(holder: RecycleBinPhotoHolder2) = holder.releaseResources()

    override fun getItemCount() = paths.size

    /** Drops the page at position and retitles the toolbar with the page now shown. */
    fun removeAt(position: Int) {
        paths.removeAt(position)
        notifyItemRemoved(position)
        if (paths.isNotEmpty()) activity.binding.toolbar.subtitle = "${activity.binding.viewPager.currentItem + 1}/${paths.size}"
    }
}
