package app.album.move

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.album.api.MediaFile
import app.album.api.Photo
import app.backup.PrivacyMediaStore
import app.config.AppConfig
import app.event.LiveEventPoster
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.gridItems
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.AlbumPhotoItem
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem
import com.cytano.gallery.preview.R
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/** The rest of AlbumHelper: the members that need the MyApplication/AppConfig/MediaSyncManager cycle. */
object AlbumHelper {
    @JvmStatic
    @JvmName("showDeleteMediaDialog")
    fun showDeleteDialog(activity: Activity, items: List<MediaFile>, onDone: () -> Unit) =
        showDeleteDialog(activity, items.map { Uri.parse(it.uri) }, onDone)

    /** Moves the media straight into the recycle bin. */
    @JvmStatic
    fun deletePhotos(activity: Activity, items: List<MediaFile>, onDone: () -> Unit) =
        deletePhotosFromStorage(activity, true, items.map { Uri.parse(it.uri) }, onDone)

    /** Count, total size and folder of the items; onDone runs on confirm. */
    @JvmStatic
    fun showMediaInfoDialog(activity: Activity, items: List<AlbumPhotoItem>, onDone: () -> Unit) {
        val size = Formatter.formatFileSize(activity, items.sumOf { it.size })
        val folder = items.firstOrNull()?.let { File(it.currentPath).parent } ?: ""
        MaterialDialog(activity).title(R.string.media_details)
            .message(text = activity.getString(R.string.media_count_info, items.size, size) + "\n" + folder)
            .positiveButton(R.string.confirm, click = ConfirmAction(onDone)).show()
    }

    /** Album grid: the first cell asks a new DCIM album name (MovePhotosLauncher), the others run moveFiles. */
    @JvmStatic
    fun showMovePhotosDialog(activity: Activity, mediaInfoList: List<MediaFile>, albumActionCallback: () -> Unit) {
        val act = activity as AppCompatActivity
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.move_to_album)
        sheet.gridItems(albumItems(act), waitForPositiveButton = false) { _, index, item ->
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name -> moveToNewAlbum(act, mediaInfoList, name, input, albumActionCallback) }
            val cancelled = Ref.BooleanRef()
            val (progress, bar, text) = progressDialog(act, R.string.move, cancelled)
            act.lifecycleScope.launch {
                moveFiles(item, Ref.ObjectRef<List<MediaFile>>().apply { element = mediaInfoList }, mediaInfoList, act, cancelled, sheet,
                    Ref.ObjectRef<TextView?>().apply { element = text }, Ref.ObjectRef<ProgressBar?>().apply { element = bar }, progress, sheet, albumActionCallback)
            }
        }.show()
    }

    /** Renames an album: its media move into DCIM/<entered name>. */
    @JvmStatic
    fun showMoveToAlbumDialog(activity: Activity, photos: List<MediaFile>, onDone: () -> Unit, title: String, showNew: Boolean) {
        val current = photos.firstOrNull()?.let { p -> MyApplication.instance.photos.find { it.id == p.dateAdded }?.albumName } ?: ""
        askAlbumName(activity, current) { input, name -> moveToNewAlbum(activity as AppCompatActivity, photos, name, input, onDone) }
    }

    @JvmStatic
    fun showRenameDialog(activity: Activity, items: List<AlbumPhotoItem>, onDone: () -> Unit, title: String, showNew: Boolean) =
        showMoveToAlbumDialog(activity, items, onDone, title, showNew)

    private fun moveToNewAlbum(act: AppCompatActivity, list: List<MediaFile>, name: String, input: Dialog, onDone: () -> Unit) {
        val cancelled = Ref.BooleanRef()
        val (progress, bar, text) = progressDialog(act, R.string.move, cancelled)
        act.lifecycleScope.launch {
            MovePhotosLauncher(list, Ref.ObjectRef<String>().apply { element = name }, act, cancelled, input, text, bar, progress, input, onDone)
        }
    }

    /** Album grid: the first cell copies into a new DCIM album (CopyToAlbumProgressAction), the others ImportDialogCoroutine. */
    @JvmStatic
    fun showCopyPhotosDialog(activity: Activity, photos: List<MediaFile>, onDone: () -> Unit) {
        val act = activity as AppCompatActivity
        val list = Ref.ObjectRef<List<MediaFile>>().apply { element = photos }
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.copy_to_album)
        sheet.gridItems(albumItems(act), waitForPositiveButton = false) { _, index, item ->
            val cancelled = Ref.BooleanRef()
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name ->
                CopyToAlbumProgressAction(act, Ref.ObjectRef(), Ref.ObjectRef(), cancelled,
                    Ref.ObjectRef<MutableList<MediaFile>>().apply { element = photos.toMutableList() },
                    Ref.ObjectRef<String>().apply { element = name }, sheet, onDone).showCopyDialog(input as MaterialDialog)
                input.dismiss()
            }
            val (progress, bar, text) = progressDialog(act, R.string.copy_to_album, cancelled)
            act.lifecycleScope.launch {
                ImportDialogCoroutine(item, list, act, cancelled, Ref.IntRef(), Ref.ObjectRef<TextView?>().apply { element = text },
                    Ref.ObjectRef<ProgressBar?>().apply { element = bar }, progress, sheet, onDone).resumeStage()
            }
        }.show()
    }

    @JvmStatic
    fun moveToPrivacyAlbum(activity: Activity, photos: MutableList<Photo>) = showMoveToPrivacyAlbumDialog(activity, photos) {}

    /**
     * Private-album grid: the first cell asks a new folder (ShowCopyProgressAction), the others
     * MoveFilesLauncher. The moved media leave the MediaStore and the photo list.
     */
    @JvmStatic
    fun showMoveToPrivacyAlbumDialog(activity: Activity, photos: MutableList<Photo>, onDone: () -> Unit) {
        val act = activity as AppCompatActivity
        val selected = photos.toList()
        val done = {
            selected.forEach { deleteMediaById(act, it.id); MyApplication.instance.removePhotoById(it.id) }
            LiveEventPoster.postFirstChannel(1)
            LiveEventPoster.postSecondChannel(1)
            onDone()
        }
        @Suppress("UNCHECKED_CAST")
        val items = listOf(newAlbumItem(act)) + (PrivacyMediaStore.getAlbums() as List<PrivacyPhotoItem>).map(PrivacyItemMapper(ColorDrawable(0xFFE0E0E0.toInt())))
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.move_to_privicy_album)
        sheet.gridItems(items, waitForPositiveButton = false) { _, index, item ->
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name ->
                ShowCopyProgressAction(act, Ref.ObjectRef<String>().apply { element = name }, selected, sheet, done)(input as MaterialDialog)
                input.dismiss()
            }
            val cancelled = Ref.BooleanRef()
            val (progress, bar, text) = progressDialog(act, R.string.move_to_privicy_album, cancelled)
            act.lifecycleScope.launch { MoveFilesLauncher(item, selected, cancelled, act, text, bar, progress, done, sheet).resumeStage() }
        }.show()
    }

    /** Album grid for one photo: the first cell a new DCIM album (AddPhotosDialog), the others move/copy (RenameItemClickListener). */
    @JvmStatic
    fun showAddToAlbumDialog(activity: Activity, photo: Photo, onDone: () -> Unit, updateItem: (Long, Long, String) -> Unit) {
        val sheet = MaterialDialog(activity, BottomSheet()).title(R.string.move_to_album)
        sheet.gridItems(albumItems(activity), waitForPositiveButton = false) { _, index, item ->
            if (index == 0) {
                val name = Ref.ObjectRef<String?>().apply { element = "" }
                val input = MaterialDialog(activity).title(R.string.album_new)
                input.input(waitForPositiveButton = false) { _, t -> name.element = t.toString() }
                    .positiveButton(R.string.confirm, click = AddPhotosDialog(activity, name, photo, sheet, onDone) {}).show()
            } else {
                val list = MaterialDialog(activity).title(R.string.adding_photos)
                list.listItems(R.array.how_to_add_photos_array, selection = RenameItemClickListener(item, photo, sheet, activity, list, updateItem, onDone)).show()
            }
        }.show()
    }

    /** Copies the photo into DCIM/<dirName> and indexes the copy. */
    @JvmStatic
    fun exportToDcimStatic(dialog: MaterialDialog, dirName: String?, photoId: Long, uri: String, ctx: Context) {
        val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM + "/" + dirName)
        copyMediaInto(ctx, photoId, uri, dir)
    }

    /** Copies the photo into the grid item's album folder and indexes the copy. */
    @JvmStatic
    fun copyPhotoToAlbumStatic(dialog: Dialog, item: GridItem, photoId: Long, uri: String, activity: Activity) {
        copyMediaInto(activity, photoId, uri, File(item.path).let { if (it.isDirectory) it else it.parentFile!! })
    }

    private fun copyMediaInto(ctx: Context, photoId: Long, uri: String, dir: File) {
        val name = MyApplication.instance.photos.find { it.id == photoId }?.name ?: fileNameOf(Uri.parse(uri).path ?: "$photoId")
        dir.mkdirs()
        var dest = File(dir, name)
        if (dest.exists()) dest = File(dir, "${fileNameWithoutExtension(name)}_${System.currentTimeMillis()}.${name.substringAfterLast('.')}")
        ctx.contentResolver.openInputStream(Uri.parse(uri))?.use { copyFile(it, dest) } ?: return
        insertMedia(ctx, dest)?.lastPathSegment?.let { MediaSyncManager.pendingQueue.offer(it) }
    }

    /** Private-to-public move of paths: grid pick runs MoveFilesJob, the first cell a new DCIM album (MoveConfirmHandler). */
    @JvmStatic
    fun showCopyToAlbumDialog(activity: Activity, paths: MutableList<String>, onDone: () -> Unit) {
        val act = activity as AppCompatActivity
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.move_to_album)
        sheet.gridItems(albumItems(act), waitForPositiveButton = false) { _, index, item ->
            if (index == 0) return@gridItems showRenameDialog(act, "", MoveConfirmHandler(paths, act, sheet, sheet, onDone))
            val cancelled = Ref.BooleanRef()
            val (progress, bar, text) = progressDialog(act, R.string.move, cancelled)
            act.lifecycleScope.launch {
                MoveFilesJob(item, paths, cancelled, sheet, act, Ref.ObjectRef<TextView>().apply { element = text },
                    Ref.ObjectRef<ProgressBar>().apply { element = bar }, Ref.ObjectRef<AlertDialog>().apply { element = progress }, sheet, onDone).run()
            }
        }.show()
    }

    /** Moves the whole private album out to DCIM/<entered name> (MoveDialogs.MoveConfirmAction). */
    @JvmStatic
    fun showMoveToAlbumByName(activity: Activity, albumName: String, onDone: () -> Unit) {
        val act = activity as AppCompatActivity
        val host = MaterialDialog(act)
        showRenameDialog(act, albumName) { d, pre, now -> MoveDialogs().MoveConfirmAction(act, albumName, host, host, onDone)(d as MaterialDialog, pre, now) }
    }

    /** Imports shared uris into a private album folder (ProgressDialogShower). */
    @JvmStatic
    fun showMoveToPrivacyAlbumWithProgress(activity: Activity, uris: List<Uri>, onDone: () -> Unit) {
        val folder = Ref.ObjectRef<String?>().apply { element = "" }
        val dialog = MaterialDialog(activity).title(R.string.move_to_privicy_album)
        dialog.input(waitForPositiveButton = false) { _, t -> folder.element = t.toString() }
            .positiveButton(R.string.confirm, click = ProgressDialogShower(activity, folder, uris, dialog, onDone)).negativeButton(R.string.cancel).show()
    }

    /** Asks an album name, then copies the uris into DCIM/<name> with a progress dialog (ShowCopyDialog). */
    @JvmStatic
    fun showCopyToAlbumWithProgress(activity: Activity, uris: List<Uri>, onDone: () -> Unit) {
        val album = Ref.ObjectRef<String>().apply { element = "" }
        val dialog = MaterialDialog(activity).title(R.string.copy_to_album)
        dialog.input(waitForPositiveButton = false) { _, t -> album.element = t.toString() }
            .positiveButton(R.string.confirm, click = ShowCopyDialog(activity as AppCompatActivity, Ref.ObjectRef(), Ref.ObjectRef(),
                Ref.BooleanRef(), uris, album, dialog, onDone)).negativeButton(R.string.cancel).show()
    }

    /** Reads the new MediaStore rows of ids into the app's photo list and tells the screens. */
    @JvmStatic
    @JvmOverloads
    fun addPhotosToLibrary(ctx: Context, ids: List<Long>, onDone: (() -> Unit)? = null) {
        if (ids.isEmpty()) return
        val app = MyApplication.instance
        val selection = MediaStore.MediaColumns._ID + " IN (" + ids.joinToString(",") { "?" } + ")"
        val cursor = ctx.contentResolver.query(MediaStore.Files.getContentUri("external"), null, selection, ids.map { it.toString() }.toTypedArray(), null)
        val known = app.photos.map { it.id }.toSet()
        media.readPhotos(cursor, app.albumNames).filter { it.id !in known }.forEach { app.addPhoto(it) }
        LiveEventPoster.postFirstChannel(2)
        LiveEventPoster.postSecondChannel(2)
        onDone?.invoke()
    }

    private fun albumItems(ctx: Context): List<GridItem> {
        val bg = ColorDrawable(0xFFE0E0E0.toInt())
        return listOf(newAlbumItem(ctx)) + buildAlbums(MyApplication.instance.photos, AppConfig.config.albumConfig).map {
            GridItem(it.uri, it.albumsName, it.mimeType, 0, bg, it.albumId, it.path, it.dateModified, it.orientation)
        }
    }

    /** Name input; onName gets the input dialog and the entered name. */
    private fun askAlbumName(ctx: Context, prefill: String, onName: (Dialog, String) -> Unit) =
        showRenameDialog(ctx, prefill) { d, _, now -> if (now.isNotBlank()) onName(d, now) }

    private fun progressDialog(ctx: Context, title: Int, cancelled: Ref.BooleanRef): Triple<AlertDialog, ProgressBar, TextView> {
        val view = LayoutInflater.from(ctx).inflate(R.layout.progress, null)
        val dialog = AlertDialog.Builder(ctx).setTitle(title).setView(view)
            .setNegativeButton(R.string.cancel) { _, _ -> cancelled.element = true }.show()
        return Triple(dialog, view.findViewById(R.id.progress), view.findViewById(R.id.txtStatus))
    }

    private fun toMediaFile(p: Photo) = MediaFile(p.uri.toString(), p.id, p.size, p.dateToken, p.dateModified,
        FilePathUtils.getMimeType(p.name), p.orientation, p.dateToken, p.albumId, p.mediaType, p.bitrate, p.originPath, p.currentPath)
}
