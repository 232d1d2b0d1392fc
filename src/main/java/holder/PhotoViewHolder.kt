package holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R
import common.SearchResult

/** Row of the search results (search_item_list); a tap passes the row's SearchResult (its tag) on. */
class PhotoViewHolder(view: View, callback: (SearchResult) -> Unit) : RecyclerView.ViewHolder(view) {
    val itemLayout: View = view
    val thumbnail: ImageView = view.findViewById(R.id.picker_image)
    val titleView: TextView = view.findViewById(R.id.addr)
    val labelView: TextView = view.findViewById(R.id.searchItemTpye)

    init {
        itemLayout.setOnClickListener { (it.tag as? SearchResult)?.let(callback) }
    }
}
