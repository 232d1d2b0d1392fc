/*
 * Shows the pages of the viewer for outside Uris from a list copied once at construction. Each
 * bind passes the holder this adapter and the position's Uri through showMedia, and a recycled
 * holder calls release. Nothing here adds or removes entries, so the page count stays at what the
 * constructor got.
 */
package adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.activity.outer.OutterViewPagerActivity
import com.cytano.gallery.preview.R
import gallery.media.viewer.ImagePageHolder

/** Pages of the "open with" viewer: one ImagePageHolder per foreign Uri. */
class MediaPagerAdapter(private val activity: OutterViewPagerActivity, list: List<Uri>) :
    RecyclerView.Adapter<ImagePageHolder>() {
    private val uris = ArrayList(list)

    override fun getItemCount() = uris.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImagePageHolder(
        activity, LayoutInflater.from(activity).inflate(R.layout.layout_viewpager2_item, parent, false))

    override fun onBindViewHolder(holder: ImagePageHolder, position: Int) {
        holder.setAdapter(this)
        holder.showMedia(position, uris[position])
    }

    override fun onViewRecycled(holder: ImagePageHolder) = holder.release()
}
