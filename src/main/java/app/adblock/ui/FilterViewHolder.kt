package app.adblock.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R

/** One row of filter_item: name, URL, enabled box, download status and rule count. */
class FilterViewHolder(val adapter: FilterAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.filter_name)
    val urlText: TextView = view.findViewById(R.id.filter_url)
    val enabledCheck: CheckBox = view.findViewById(R.id.filter_enabled)
    val statusText: TextView = view.findViewById(R.id.filter_status)
    val sizeText: TextView = view.findViewById(R.id.filter_size)
}
