/*
 * Stores album groups in an MMKV file and lists them in two RecyclerViews: one of the groups and
 * one of a group's albums with multi-selection. AlbumRepository saves id lists as comma-joined
 * strings under fixed keys. LoadAlbumsBlock reads a group off the main thread, takes album names
 * and photo counts from the application's loaded library, and installs a GroupAlbumAdapter. Both
 * adapters build on TwoLineAdapter, which passes clicks with the row's current position; selection
 * state lives in the activity, which GroupAlbumAdapter reads while binding and changes on taps.
 */
package k3.activity.albumgroup

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumGroup(@JvmField val id: Long, @JvmField val name: String, @JvmField val albumIds: List<Long>)
class GroupAlbum(@JvmField val id: Long, @JvmField val name: String, @JvmField val count: Int)
enum class ChangeResult { REMOVED, NOT_FOUND }

/** Album groups kept in MMKV "album_group": the group ids, and per group its name and album ids. */
object AlbumRepository {
    /**
     * The store is opened in multi-process mode on every access, so several processes share the
     * same data.
     */
    private val store: MMKV get() = MMKV.mmkvWithID("album_group", MMKV.MULTI_PROCESS_MODE)
    /**
     * A missing key yields no ids, and pieces that are not numbers are skipped, so "3,,x,5" gives
     * [3, 5].
     */
    private fun ids(key: String) = store.getString(key, "")!!.split(',').mapNotNull { it.toLongOrNull() }
    private fun put(key: String, ids: List<Long>) = store.putString(key, ids.joinToString(","))

    /**
     * Groups come back in the order of the groups list, with an empty name if none is stored.
     */
    fun getGroups(): ArrayList<AlbumGroup> = ArrayList(ids("groups").map { AlbumGroup(it, store.getString("name:$it", "")!!, ids("albums:$it")) })

    fun createGroup(name: String, albumIds: List<Long>): Long {
        // The new id is one above the largest stored id, so ids 1, 2 and 4 give 5, and the first
        // group gets 1.
        val id = (ids("groups").maxOrNull() ?: 0L) + 1
        store.putString("name:$id", name)
        put("albums:$id", albumIds.distinct())
        // The id is added to the groups list only after the group's name and albums are written.
        put("groups", ids("groups") + id)
        return id
    }

    fun removeFromGroup(groupId: Long, albumId: Long): ChangeResult {
        val albums = ids("albums:$groupId")
        // A group that does not exist also gives NOT_FOUND, because its album list reads as empty.
        if (albumId !in albums) return ChangeResult.NOT_FOUND
        put("albums:$groupId", albums - albumId)
        return ChangeResult.REMOVED
    }
}

/** Two-line rows: title and detail; [bind] fills one row, [click]/[longClick] get its position. */
abstract class TwoLineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * simple_list_item_activated_2 provides text1 and text2 and shows the activated state that
     * GroupAlbumAdapter uses as the selection highlight.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_activated_2, parent, false)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder.itemView
        bind(position, v.findViewById(android.R.id.text1), v.findViewById(android.R.id.text2))
        // The position is read at tap time and is -1 (NO_POSITION) while the row is being removed,
        // so subclasses ignore negative positions.
        v.setOnClickListener { click(holder.bindingAdapterPosition) }
        v.setOnLongClickListener { longClick(holder.bindingAdapterPosition) }
    }
    abstract fun bind(position: Int, title: TextView, detail: TextView)
    abstract fun click(position: Int)
    /**
     * By default a long press is not consumed.
     */
    open fun longClick(position: Int) = false
}

/** The list of album groups; a tap opens the group. */
class WheelAdapter(@JvmField val groups: List<AlbumGroup>, private val listener: ItemClickListener) : TwoLineAdapter() {
    override fun getItemCount() = groups.size
    override fun bind(position: Int, title: TextView, detail: TextView) {
        title.text = groups[position].name; detail.text = groups[position].albumIds.size.toString()
    }
    override fun click(position: Int) { if (position >= 0) listener.onClick(groups[position]) }
}

class ItemClickListener(private val activity: AlbumGroupActivity, private val case: Int) {
    /**
     * Opens another AlbumGroupActivity for the tapped group, passing its id and name as extras.
     */
    fun onClick(group: AlbumGroup) = activity.startActivity(Intent(activity, AlbumGroupActivity::class.java)
        .putExtra("album_group_id", group.id).putExtra("album_group_name", group.name))
}

/** The albums of one group; a long press starts selection, taps then toggle albums. */
class GroupAlbumAdapter(@JvmField val albums: List<GroupAlbum>, private val activity: AlbumGroupActivity) : TwoLineAdapter() {
    override fun getItemCount() = albums.size
    override fun bind(position: Int, title: TextView, detail: TextView) {
        // The activated state is set on every bind, so a recycled row does not keep another
        // album's highlight.
        title.text = albums[position].name; detail.text = albums[position].count.toString()
        (title.parent as android.view.View).isActivated = albums[position].id in activity.selectedIds
    }
    /**
     * The whole list is rebound so each row's highlight follows the changed selection.
     */
    override fun click(position: Int) { if (position >= 0) { activity.toggleSelection(albums[position].id); notifyDataSetChanged() } }
    override fun longClick(position: Int): Boolean {
        if (position < 0) return false
        activity.selectionMode = true
        // Returning true consumes the long press, so the pressed album is toggled once and no
        // normal click follows.
        click(position)
        return true
    }
}

/** Reads the group's albums (name and photo count from the loaded library) and shows them. */
object LoadAlbumsBlock {
    @JvmStatic fun load(activity: AlbumGroupActivity, groupId: Long) {
        activity.lifecycleScope.launch {
            // Reading the store and counting photos run on Dispatchers.Default; the adapter is set
            // back on the main thread, and lifecycleScope cancels the work when the activity is
            // destroyed.
            val albums = withContext(Dispatchers.Default) {
                val app = MyApplication.app
                // An unknown group gives an empty list; an album missing from albumNames shows its
                // numeric id; each album's count scans every loaded photo.
                val group = AlbumRepository.getGroups().firstOrNull { it.id == groupId }
                group?.albumIds.orEmpty().map { id -> GroupAlbum(id, app.albumNames[id]?.let { FilePathUtils.getLastSegment(it) } ?: id.toString(), app.photos.count { it.albumId == id }) }
            }
            // If the activity has no recyclerView, the loaded list is dropped.
            activity.recyclerView?.adapter = GroupAlbumAdapter(albums, activity)
        }
    }
}
