package k3.pagerview

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R
import k3.activity.setting.AppPrefs
import java.util.Collections

/** One of the viewer's "more" actions on the sort screen: its key, menu id, title and place in the list. */
class ActionItem(@JvmField val key: String, @JvmField val menuId: Int, @JvmField val title: Int, @JvmField var order: Int)

/** Label 0: by place in the list. */
class ActionItemComparator(label: Int) : Comparator<ActionItem> {
    override fun compare(a: ActionItem, b: ActionItem) = a.order.compareTo(b.order)
}

/** Rows of the sort screen; a drag moves a row, and the dropped order goes to [listener]. */
class ActionListAdapter(activity: ActionButtonListActivityt, owner: LifecycleOwner, private val listener: ActionItemListener) :
    RecyclerView.Adapter<ActionListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) { val title: TextView = view.findViewById(R.id.action_title) }

    val items = ArrayList<ActionItem>()

    fun submit(list: List<ActionItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun move(from: Int, to: Int) {
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
    }

    fun dropped() = listener.onOrderChanged(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_action_button, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.title.setText(items[position].title)

    override fun getItemCount() = items.size
}

/** Label 0: a new order is stored and reported back to the caller. */
class ActionItemListener(private val activity: ActionButtonListActivityt, label: Int) {
    fun onOrderChanged(items: List<ActionItem>) {
        AppPrefs.getInstance().save(items)
        activity.sortChanged = true
    }
}

/** Vertical drag reorders the rows; the order is kept when the row is dropped. */
class ItemDragCallback(private val adapter: ActionListAdapter) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        adapter.move(from.bindingAdapterPosition, to.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
        super.clearView(rv, holder)
        adapter.dropped()
    }
}

/** Label 3: the toolbar's Done closes the screen with the result, as Back does. */
class MenuClickListener(private val activity: ActionButtonListActivityt, label: Int) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_sort_done) return false
        activity.onBackPressed()
        return true
    }
}

/** Label 2: the loaded actions fill the list. */
class ListResultCallback(private val activity: ActionButtonListActivityt, label: Int) : Observer<List<ActionItem>> {
    override fun onChanged(value: List<ActionItem>) = activity.galleryAdapter.submit(value)
}
