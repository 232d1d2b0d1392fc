/*
 * Keeps k3's settings in one multi-process MMKV store: two folder-path lists, comic reader values
 * and the viewer's action order. ToolbarMenuListener and FolderItemCallback write to the list
 * picked by the activity's type, then have that screen's view model reload. FolderAdapter shows
 * the paths and routes each row's remove click to the callback. getInstance rebuilds the actions
 * list from the saved order and has to run before actions is read; save renumbers the items,
 * writes the order and rebuilds the list.
 */
package k3.activity.setting

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV

/** k3's settings in the common store: the scan settings' folder lists, the comic reader's settings and the viewer's action order. */
object AppPrefs {
    @JvmField val mmkv: MMKV = MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE)
    const val KEY_COMIC_SCALE = "comic_scale"
    /** 2 lets the comic reader zoom. */
    @JvmStatic fun getComicMode() = mmkv.getInt("comic_mode", 0)
    @JvmStatic fun getAlbumSettings() = k3.activity.browsing.ComicSettings("album")
    @JvmStatic fun getPrivacyAlbumSettings() = k3.activity.browsing.ComicSettings("privacy_album")
    @JvmStatic fun excludedFolders() = FolderPaths("excluded_folders")
    @JvmStatic fun folderSettings() = FolderPaths("included_folders")

    /** The viewer's "more" actions in the order ActionButtonListActivityt keeps (their keys, in order); unsaved ones follow in menu order. */
    @JvmField val actions = ArrayList<k3.pagerview.ActionItem>()
    private val defaultActions = listOf(
        Triple("copy_to_clipboard", R.id.copy_to_clipboard, R.string.copy_to_clipboard), Triple("edit", R.id.edit, R.string.edit),
        Triple("fix_imageview", R.id.fix_imageview, R.string.fix_imageview), Triple("left_ration", R.id.left_ration, R.string.rotate_left),
        Triple("right_ration", R.id.right_ration, R.string.rotate_right), Triple("open_by_other_app", R.id.open_by_other_app, R.string.open_by_other_app),
        Triple("rename", R.id.rename, R.string.rename), Triple("send_desktop", R.id.send_desktop, R.string.send_desktop),
        Triple("set_wallpaper", R.id.set_wallpaper, R.string.set_wallpaper))

    @JvmStatic fun getInstance() = apply {
        val saved = mmkv.getString("action_order", null)?.split(',') ?: emptyList()
        actions.clear()
        // Saved keys take their saved index; unsaved ones get saved.size plus their default
        // position. With "rename,edit" saved, rename is 0, edit 1, copy_to_clipboard 2 and
        // fix_imageview 4. Saved keys missing from the defaults are ignored. The list stays in
        // default order; only the order field carries the position.
        defaultActions.forEachIndexed { i, (key, id, title) -> actions += k3.pagerview.ActionItem(key, id, title, saved.indexOf(key).takeIf { it >= 0 } ?: (saved.size + i)) }
    }

    fun save(items: List<k3.pagerview.ActionItem>) {
        // Each item's position becomes its order, replacing what getInstance computed.
        items.forEachIndexed { i, item -> item.order = i }
        mmkv.putString("action_order", items.joinToString(",") { it.key })
        getInstance()
    }
}

class FolderPaths(private val key: String) {
    private val store = AppPrefs.mmkv
    /**
     * Read once when the object is made; add and remove start from this snapshot, not from the
     * store, and adding a path already present writes the same set.
     */
    @JvmField val paths: List<String> = store.getStringSet(key, emptySet())!!.toList()
    fun add(path: String) { store.putStringSet(key, paths.toSet() + path) }
    fun remove(path: String) { store.putStringSet(key, paths.toSet() - path) }
}

class FolderItem(@JvmField val path: String)

class ScanFolderBinding(@JvmField val root: View) {
    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = ScanFolderBinding(inflater.inflate(R.layout.scan_folder_layout, null, false))
    }
}

/** viewModels() producers: 0 factory, 1 store, 2 creation extras. */
class ViewModelSupplier(private val activity: ComponentActivity, private val label: Int) : () -> Any {
    /**
     * Any label other than 0 or 1 returns the creation extras.
     */
    override fun invoke(): Any = when (label) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}

/**
 * Any activity other than ExcludeFolferSettingsActivity edits the included folders.
 */
private fun folders(a: Activity) = if (a is ExcludeFolferSettingsActivity) AppPrefs.excludedFolders() else AppPrefs.folderSettings()

/**
 * Other activities are not reloaded.
 */
private fun reload(a: Activity) = when (a) {
    is ExcludeFolferSettingsActivity -> (a.viewModel.value as ExcludeFolferSettingsActivity.ExcludeFolderViewModel).loadFolders()
    is ScanFolderSettingsActivity -> (a.viewModel.value as ScanFolderSettingsActivity.FolderListViewModel).loadFolders()
    else -> Unit
}

/** Row callback: removes the folder from the screen's list. */
class FolderItemCallback(private val activity: Activity, private val label: Int) : (FolderItem) -> Unit {
    override fun invoke(item: FolderItem) {
        folders(activity).remove(item.path)
        reload(activity)
    }
}

/** Toolbar menu: "add" picks a folder on the storage and adds it to the screen's list. */
class ToolbarMenuListener(private val activity: Activity, private val label: Int) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Other items return false, so the click is left to other handlers.
        if (item.itemId != R.id.add_folder) return false
        MaterialDialog(activity).show {
            // Browsing starts at the external storage root, and the chosen folder is stored by its
            // absolute path.
            folderChooser(activity, Environment.getExternalStorageDirectory()) { _, folder ->
                folders(activity).add(folder.absolutePath)
                reload(activity)
            }
        }
        return true
    }
}

class FolderAdapter(private val context: Context, owner: LifecycleOwner, private val callback: (FolderItem) -> Unit) :
    ListAdapter<FolderItem, FolderAdapter.Holder>(Diff) {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val path: TextView = view.findViewById(R.id.folder_path)
        val remove: View = view.findViewById(R.id.remove_folder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.path.text = item.path
        // The listener is replaced on each bind, so a recycled row removes the item it now shows.
        holder.remove.setOnClickListener { callback(item) }
    }

    private object Diff : DiffUtil.ItemCallback<FolderItem>() {
        override fun areItemsTheSame(a: FolderItem, b: FolderItem) = a.path == b.path
        /**
         * The path is the whole of an item, so a row whose path is unchanged is not rebound.
         */
        override fun areContentsTheSame(a: FolderItem, b: FolderItem) = a.path == b.path
    }
}
