/*
 * Lists blocked URL/rule pairs from a map snapshot, in the map's iteration order. Each row uses
 * the platform's two-line list item, with the URL above and the rule's toString below.
 */
package app.adblock.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Rows of blocked URLs, each with the rule that blocked it. */
class ConnectionAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<ConnectionAdapter.Holder>() {
    private var items: List<Pair<String, Any>> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val url: TextView = view.findViewById(android.R.id.text1)
        val rule: TextView = view.findViewById(android.R.id.text2)
    }

    fun setItems(map: Map<String, Any>) {
        // Only replaces the snapshot and sends no notification, so the rows show the new items
        // only after the caller notifies the adapter.
        items = map.toList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.url.text = items[position].first
        holder.rule.text = items[position].second.toString()
    }

    override fun getItemCount() = items.size
}
