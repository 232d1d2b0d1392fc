/*
 * Backs the private space's backup settings screen. AlbumSettingsViewModel loads the albums off
 * the main thread, and GalleryAdapter lists them with a switch each. Switches and menu items write
 * their choices to PrivacyBackupPrefs in the shared AppPrefs store. Each album's choice is stored
 * as its full path under the private root, so the adapter recomputes that path to show the switch
 * state.
 */
package k3.activity.setting

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.backup.PrivacyMediaStore
import app.ui.binding.ExcludeAlbumLayoutBinding
import com.bumptech.glide.Glide
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem
import com.cytano.gallery.preview.R
import java.io.File
import kotlin.concurrent.thread

/** Backup choices of the private space: which albums, whether all, photos and/or videos. */
object PrivacyBackupPrefs {
    const val PHOTO_KEY = "privacy_backup_photo"
    const val VIDEO_KEY = "privacy_backup_video"
    private const val ALL_KEY = "privacy_backup_all_albums"
    private const val ALBUMS_KEY = "privacy_backup_albums"

    @JvmStatic fun isSyncAllAlbum() = AppPrefs.mmkv.getBoolean(ALL_KEY, false)
    @JvmStatic fun setSyncAllAlbum(on: Boolean) { AppPrefs.mmkv.putBoolean(ALL_KEY, on) }

    /** "<canonical private root>/<album name>" of each album chosen for backup. */
    @JvmStatic fun albumPaths(): Set<String> = AppPrefs.mmkv.getStringSet(ALBUMS_KEY, emptySet())!!
    /**
     * The canonical form resolves links and dot segments, so one album yields one string that can
     * match the stored set.
     */
    @JvmStatic fun albumPath(albumName: String) = PrivacyMediaStore.getAlbumRoot().canonicalPath + "/" + albumName
    @JvmStatic fun setAlbum(albumName: String, on: Boolean) {
        val path = albumPath(albumName)
        // Writes a new set built from the stored one; adding a path already present or removing an
        // absent one leaves it unchanged.
        AppPrefs.mmkv.putStringSet(ALBUMS_KEY, if (on) albumPaths() + path else albumPaths() - path)
    }
}

class AlbumSettingsViewModel(app: Application) : AndroidViewModel(app) {
    @JvmField val data = MutableLiveData<List<PrivacyPhotoItem>>()
    /**
     * Each call starts a new thread; postValue hands the list to observers on the main thread.
     */
    fun load() = thread { data.postValue(PrivacyMediaStore.getAlbums()) }
}

class AlbumSettingsBinding(@JvmField val root: View) {
    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = AlbumSettingsBinding(inflater.inflate(R.layout.album_settings_layout, null, false))
    }
}

/** Row switch: the album is chosen for backup or not. */
class GalleryItemFactory(private val activity: Activity, private val label: Int) : (PrivacyPhotoItem, Boolean) -> Unit {
    override fun invoke(album: PrivacyPhotoItem, on: Boolean) = PrivacyBackupPrefs.setAlbum(album.albumName, on)
}

/** Menu: sync all albums, photos, videos; each item toggles its stored flag. */
class MenuItemHandler(private val activity: Activity, private val label: Int) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The stored flag becomes the opposite of the current checkmark, and the checkmark then
        // follows; unknown items return false and change nothing.
        val on = !item.isChecked
        when (item.itemId) {
            R.id.sync_all_album -> PrivacyBackupPrefs.setSyncAllAlbum(on)
            R.id.photo -> AppPrefs.mmkv.putBoolean(PrivacyBackupPrefs.PHOTO_KEY, on)
            R.id.video -> AppPrefs.mmkv.putBoolean(PrivacyBackupPrefs.VIDEO_KEY, on)
            else -> return false
        }
        item.isChecked = on
        return true
    }
}

class GalleryAdapter(private val context: Context, owner: LifecycleOwner, private val callback: (PrivacyPhotoItem, Boolean) -> Unit) :
    ListAdapter<PrivacyPhotoItem, GalleryAdapter.Holder>(Diff) {
    class Holder(val binding: ExcludeAlbumLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ExcludeAlbumLayoutBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val album = getItem(position)
        holder.binding.addr.text = album.albumName
        holder.binding.size.text = PrivacyBackupPrefs.albumPath(album.albumName)
        /**
         * The listener is removed first, so setting isChecked on a recycled row does not report a
         * change for that row's album.
         */
        holder.binding.close.setOnCheckedChangeListener(null)
        /**
         * The row shows the stored choice, recomputed from the album name.
         */
        holder.binding.close.isChecked = PrivacyBackupPrefs.albumPath(album.albumName) in PrivacyBackupPrefs.albumPaths()
        holder.binding.close.setOnCheckedChangeListener { _, on -> callback(album, on) }
        Glide.with(holder.binding.pickerImage).load(File(album.filePath)).into(holder.binding.pickerImage)
    }

    private object Diff : DiffUtil.ItemCallback<PrivacyPhotoItem>() {
        override fun areItemsTheSame(a: PrivacyPhotoItem, b: PrivacyPhotoItem) = a.albumName == b.albumName
        /**
         * The same album name with a new cover file triggers a rebind.
         */
        override fun areContentsTheSame(a: PrivacyPhotoItem, b: PrivacyPhotoItem) = a.albumName == b.albumName && a.filePath == b.filePath
    }
}
