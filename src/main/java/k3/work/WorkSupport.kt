package k3.work

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Environment
import android.provider.MediaStore
import app.file.FileUtils
import app.backup.PrivacyMediaStore
import k3.activity.setting.AppPrefs
import k3.activity.setting.PrivacyBackupPrefs
import app.transfer.DavResource
import backup.BackupFileInfo
import backup.EventMessage
import cloud.UploadItem
import com.blankj.utilcode.util.ToastUtils
import com.cytano.gallery.MyApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Intent extras, commands and event names of WorkService. */
object Constants {
    const val EXTRA_COMMAND = "command"
    const val EXTRA_BIND_LOCAL = "bind_local"
    const val COMMAND_FILE_TRANSFER = "file_transfer"
    const val COMMAND_START_HTTP_SERVER = "start_http_server"
    const val COMMAND_STOP_HTTP_SERVER = "stop_http_server"
    const val EVENT_HTTP_SERVER_URL = "http_server_url"
    const val NOTIFICATION_ID = 2
}

// The account fields under the names WorkService reads; the remote roots are FileUtils' paths of the storage root and the private folder.
val UploadItem.publicDir: String get() = FileUtils.buildPublicPath(Environment.getExternalStorageDirectory().path)
val UploadItem.privateDir: String get() = FileUtils.toRemotePath(MyApplication.app.getExternalFilesDir("/privacy")?.path ?: "")

/** Joins path parts with single slashes, keeping a leading slash of the first part. */
fun joinPath(vararg parts: String): String =
    (if (parts.firstOrNull()?.startsWith("/") == true) "/" else "") + parts.map { it.trim('/') }.filter { it.isNotEmpty() }.joinToString("/")

/** The backup switches of the WebDAV sync (all on by default; "sync all" off, so the chosen albums count). */
object SyncSettings {
    const val KEY_PUBLIC_IMAGE = "sync_public_image"
    const val KEY_PUBLIC_VIDEO = "sync_public_video"
    const val KEY_PRIVATE_IMAGE = PrivacyBackupPrefs.PHOTO_KEY
    const val KEY_PRIVATE_VIDEO = PrivacyBackupPrefs.VIDEO_KEY
    fun isSyncAllPublicAlbums() = AppPrefs.mmkv.getBoolean("sync_all_public_albums", false)
    fun isSyncAllPrivateAlbums() = PrivacyBackupPrefs.isSyncAllAlbum()
}

object PrivateAlbumSelection {
    fun selectedAlbumPaths(): Set<String> = PrivacyBackupPrefs.albumPaths()
}

/** Per-account MMKV store. */
object AccountMmkv {
    fun of(id: String): MMKV = MMKV.mmkvWithID("account_$id")
}

/** Which local files an account holds on its server ("id:path"); an upload is also posted on "uploadEvent", which flags the photo as on the cloud. */
object UploadStateStore {
    fun setUploaded(id: String, path: String, uploaded: Boolean) {
        MMKV.mmkvWithID("upload_state").putBoolean("$id:$path", uploaded)
        if (uploaded) LiveEventBus.get<EventMessage>("uploadEvent").post(EventMessage(0, BackupFileInfo(id, path)))
    }
}

/** The app's private space: albums are the folders below PrivacyMediaStore's album root. */
object PrivateSpace {
    class Entry(val albumName: String, val fileName: String)

    fun rootDir(): File = PrivacyMediaStore.getAlbumRoot()

    fun findEntry(path: String): Entry? {
        val file = File(path).canonicalFile
        val album = file.parentFile ?: return null
        return if (album.parentFile?.path == rootDir().canonicalPath) Entry(album.name, file.name) else null
    }
}

object PathUtils {
    val privateAlbumRoot: String get() = PrivateSpace.rootDir().path
    fun toRelativePath(path: String) = path.removePrefix(Environment.getExternalStorageDirectory().path)
}

class MediaEntry(val bucketId: Long, val fileName: String, val mediaType: Int)
class MediaItem(val bucketId: Long, private val mediaType: Int) {
    fun isVideo() = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    fun isImage() = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
}
class ScanResult(val items: List<MediaEntry>, val buckets: Map<Long, String>)

/** Images and videos from the MediaStore: by path, or all of them with each bucket's folder. */
object MediaStoreHelper {
    private val cols = arrayOf(MediaStore.MediaColumns.BUCKET_ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATA)
    private fun query(ctx: Context, where: String, args: Array<String>?) =
        ctx.contentResolver.query(MediaStore.Files.getContentUri("external"), cols, where, args, null)

    fun queryByPath(ctx: Context, path: String): MediaItem? =
        query(ctx, "_data = ?", arrayOf(path))?.use { if (it.moveToFirst()) MediaItem(it.getLong(0), it.getInt(1)) else null }

    fun scanMedia(ctx: Context): ScanResult {
        val items = ArrayList<MediaEntry>()
        val buckets = LinkedHashMap<Long, String>()
        query(ctx, "media_type IN (1, 3)", null)?.use {
            while (it.moveToNext()) {
                val file = File(it.getString(2))
                items.add(MediaEntry(it.getLong(0), file.name, it.getInt(1)))
                buckets[it.getLong(0)] = file.parent ?: ""
            }
        }
        return ScanResult(items, buckets)
    }
}

class ListOutcome(val abort: Boolean, val result: List<DavResource>?)

/** Receives the network type (1 unmetered, 2 metered). */
interface CloudSyncListener {
    fun onNetworkTypeChanged(type: Int) {}
}

class NetworkRequestOptions

class NetworkState(private val cm: ConnectivityManager) {
    var isMetered = false
    fun refresh() {
        isMetered = cm.isActiveNetworkMetered
    }
}

class NetworkObserver(private val onChange: (NetworkState) -> Unit, val options: NetworkRequestOptions) {
    class Connectivity(val cm: ConnectivityManager) {
        fun currentState() = NetworkState(cm)
    }

    val connectivity = Connectivity(MyApplication.app.getSystemService(ConnectivityManager::class.java))
    lateinit var state: NetworkState

    fun start() = connectivity.cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            state.refresh()
            onChange(state)
        }
    })
}

/** Process-wide network type for the sync, passed on to its listeners. */
class SyncManager {
    val listeners = CopyOnWriteArrayList<CloudSyncListener>()
    var networkObserver: NetworkObserver? = null
    var networkType = 0

    fun updateState() = networkObserver?.state?.refresh()

    fun onNetworkChanged(state: NetworkState) {
        networkType = if (state.isMetered) 2 else 1
        notifyListeners(networkType)
    }

    fun notifyListeners(type: Int) = listeners.forEach { it.onNetworkTypeChanged(type) }

    fun startObserving() = networkObserver!!.start()

    companion object {
        var instance: SyncManager? = null
    }
}

fun interface ServiceCallback {
    fun onResult(url: String, msg: String, ok: Boolean)
}

fun interface RemoteServiceCallback : ServiceCallback

/** The command-started file-helper server's result as a toast: its address, or why it failed (its port taken). */
object ServerStartToast : ServiceCallback {
    override fun onResult(url: String, msg: String, ok: Boolean) = ToastUtils.showShort(if (ok) url else msg)
}

/** In-process binder: hands out the service. */
class WorkServiceBinder(val service: WorkService) : Binder()

/** Binder for binds from other processes. */
class WorkServiceStub(val service: WorkService) : Binder()
