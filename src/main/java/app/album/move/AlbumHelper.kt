/*
 * Gathers the gallery's album and media operations behind static calls that Java code reaches
 * through @JvmStatic. Albums come from PhotoListViewModel.groupPhotos and are sorted by the album
 * config. MaterialDialog dialogs collect the user's choices and hand them to action objects such
 * as StoragePermissionAction, ApplyQuantityAction or MoveFilesLauncher. The file and MediaStore
 * edits (recycle bin move, restore, insert, rename, copy) run here directly. Long moves and copies
 * run in the activity's lifecycleScope with a progress dialog whose cancel button sets a
 * BooleanRef handed to the job, and results reach the screens through MyApplication.app's photo
 * list and LiveEventPoster.
 */
package app.album.move

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.HapticFeedbackConstants
import android.text.InputType
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.exifinterface.media.ExifInterface
import app.album.api.Album
import app.album.api.Photo
import app.album.api.MediaItem
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.config.AlbumConfig
import app.event.PhotoListParcel
import app.file.FilePathUtils
import app.store.RecycleBinStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.gridItems
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import app.photos.PhotoListViewModel
import java.util.Date
import java.util.Locale
import android.app.AlertDialog
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.album.api.MediaFile
import app.config.AppConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.list.listItems
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** The album/media hub: groups photos into albums and runs the media-store edits of the dialogs. */
object AlbumHelper {
    /** PhotoListViewModel.groupPhotos' albums (one per folder), in the order config asks for. */
    @JvmStatic
    fun buildAlbums(photos: List<Photo>, config: AlbumConfig): Collection<Album> =
        sortAlbums(ArrayList<Album>().also { PhotoListViewModel.groupPhotos(photos, it) }, config)

    /**
     * Adds the folder albums of photos: the camera and screenshot folders go to finalItems (camera
     * first), every other album to albumItems, in the order config asks for.
     */
    @JvmStatic
    fun collectAlbums(
        photos: List<Photo>, cameraPath: String, screenshotPath: String,
        finalItems: MutableList<Album>, albumItems: MutableList<Album>, config: AlbumConfig
    ) {
        // Albums are sorted once, and the three passes below keep that order inside each list.
        val albums = buildAlbums(photos, config)
        albums.firstOrNull { it.path == cameraPath }?.let { finalItems.add(it) }
        // The path check keeps a screenshot folder that equals the camera folder from being added
        // a second time.
        albums.firstOrNull { it.path == screenshotPath && it.path != cameraPath }?.let { finalItems.add(it) }
        // Albums are appended, so anything albumItems already held stays in front.
        albums.filterTo(albumItems) { it.path != cameraPath && it.path != screenshotPath }
    }

    /** Field 0 newest item, 1 name, 2 modified time, 3 total size; type 1 ascending, else descending. */
    private fun sortAlbums(albums: List<Album>, config: AlbumConfig): List<Album> {
        // Any value other than 1 to 3 sorts by addTime, the same as 0.
        val comparator: Comparator<Album> = when (config.albumSortField.toInt()) {
            // Names compare ignoring case, so "beach" and "Beach" sort together.
            1 -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.albumsName }
            2 -> compareBy { it.dateModified }
            3 -> compareBy { it.totalSize }
            else -> compareBy { it.addTime }
        }
        // Any type other than 1 reverses, so 0 gives newest-first, largest-first or Z-to-A order.
        return albums.sortedWith(if (config.albumSortType.toInt() == 1) comparator else comparator.reversed())
    }

    /** Seconds as m:ss, or h:mm:ss from one hour on. */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        // For 3725 s: h = 1, m = 3725 % 3600 / 60 = 2, s = 5, giving 1:02:05. For 125 s h is 0, so
        // the result is 2:05.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // Locale.US keeps Western digits whatever the device language is.
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** Seconds as mm:ss (minutes keep counting past an hour), for the recording timer. */
    @JvmStatic
    fun formatDurationSimple(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Returns the whole string when it has no '/'.
     */
    @JvmStatic
    fun fileNameOf(path: String): String = path.substringAfterLast('/')

    /**
     * Drops only the last extension: "a/b.tar.gz" gives "b.tar", and a name without a dot comes
     * back whole.
     */
    @JvmStatic
    fun fileNameWithoutExtension(name: String): String = fileNameOf(name).substringBeforeLast('.')

    @JvmStatic
    fun performHapticTick(view: View) {
        // The platform may skip the tick when haptic feedback is turned off.
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    /** Removes the MediaStore row of a media id (the file itself has moved on already). */
    @JvmStatic
    fun deleteMediaById(ctx: Context, id: Long) {
        // The generic Files table takes image and video ids alike; an id with no row deletes
        // nothing.
        ctx.contentResolver.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id), null, null)
    }

    /**
     * Moves the media into the app's recycle bin when useTrash, else deletes it through the
     * MediaStore; from Android 11 on the system asks the user first, and onDone runs once agreed.
     */
    @JvmStatic
    fun deletePhotosFromStorage(ctx: Context, useTrash: Boolean, uris: List<Uri>, onDone: () -> Unit) {
        // An empty list finishes at once and still calls onDone.
        if (uris.isEmpty()) return onDone()
        if (useTrash) {
            // A uri whose file cannot be moved into the bin keeps its MediaStore row, and the loop
            // goes on with the next one.
            uris.forEach { moveToRecycleBin(ctx, it) }
            onDone()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ctx is ComponentActivity) {
            // The system shows its own consent prompt for the request and deletes the rows only
            // after the user agrees.
            val request = MediaStore.createDeleteRequest(ctx.contentResolver, uris)
            // lateinit lets the result callback unregister the very launcher it belongs to.
            lateinit var launcher: ActivityResultLauncher<IntentSenderRequest>
            // Registering straight on the registry works after onCreate, but the launcher is not
            // tied to a lifecycle, so it must be unregistered by hand.
            launcher = ctx.activityResultRegistry.register("delete_media", ActivityResultContracts.StartIntentSenderForResult()) {
                launcher.unregister()
                // A refusal or back press skips onDone.
                if (it.resultCode == Activity.RESULT_OK) onDone()
            }
            launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
        } else {
            // The direct path deletes with no prompt. It runs before Android 11, or when ctx is
            // not a ComponentActivity.
            uris.forEach { ctx.contentResolver.delete(it, null, null) }
            onDone()
        }
    }

    /** Bin record: bucketId holds the delete time, orientation the extra days, dateAdded the duration, sortKey the size (the bin viewer's details read it). */
    private fun moveToRecycleBin(ctx: Context, uri: Uri) {
        // Column order matters: DATA is index 0 and gives the file to move, and indices 1 to 5
        // fill the bin record.
        val cols = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION)
        ctx.contentResolver.query(uri, cols, null, null, null)?.use { c ->
            if (!c.moveToFirst()) return
            // A row without a path returns from the whole function, so its MediaStore row is kept.
            val src = File(c.getString(0) ?: return)
            // The millisecond prefix keeps two files of the same name apart in the bin folder,
            // e.g. <millis>_IMG_1.jpg.
            val bin = File(ctx.getExternalFilesDir("recycle_bin"), "${System.currentTimeMillis()}_${src.name}")
            bin.parentFile?.mkdirs()
            // Rename is tried first; if it fails, the file is copied with overwrite and the source
            // deleted. If neither works, the function returns before any record is written.
            if (!src.renameTo(bin) && !(src.copyTo(bin, true).exists() && src.delete())) return
            val mime = c.getString(2) ?: FilePathUtils.getMimeType(src.name)
            // Video mime types give 3 and everything else 1; the same value goes into two fields
            // of the record.
            val type: Byte = if (mime.startsWith("video")) 3 else 1
            val mmkv = RecycleBinStore.mmkv()
            // The whole bin list is read, appended to and written back on each call.
            val data = RecycleBinStore.load(mmkv)
            data.photos.add(MediaItem(Uri.fromFile(bin).toString(), c.getLong(1), c.getLong(3), c.getLong(4), System.currentTimeMillis(),
                mime, type.toInt(), c.getLong(1), c.getLong(5), type, c.getLong(5), src.absolutePath, bin.absolutePath, false, 0, "", false))
            RecycleBinStore.save(mmkv, data)
        }
        // Reached after the file is in the bin, or when the query returned no cursor at all.
        ctx.contentResolver.delete(uri, null, null)
    }

    /** Moves the selected bin files (by current path) back to their original paths and indexes them again. */
    @JvmStatic
    fun restorePhotosStatic(ctx: Context, selected: List<String>, datas: PhotoListParcel, mmkv: MMKV, callback: () -> Unit) {
        // Matching is by bin path, so selected holds currentPath values, not uris.
        val restored = datas.photos.filter { it.currentPath in selected }
        // Items whose rename fails stay in the bin list.
        val failed = HashSet<String>()
        for (item in restored) {
            val dest = File(item.originPath)
            // Recreates the original folder if it no longer exists.
            dest.parentFile?.mkdirs()
            // Only a plain rename is tried, and File.renameTo fails across volumes, so such an
            // item stays in the bin.
            if (File(item.currentPath).renameTo(dest)) insertMedia(ctx, dest, item.mimeType) else failed.add(item.currentPath)
        }
        // Removes exactly the item objects that moved; failed ones remain.
        datas.photos.removeAll(restored.filter { it.currentPath !in failed })
        // Saves and runs callback even when nothing was restored.
        RecycleBinStore.save(mmkv, datas)
        callback()
    }

    /** Adds the MediaStore row of a file that now stands at file. */
    @JvmStatic
    fun insertMedia(ctx: Context, file: File, mime: String = FilePathUtils.getMimeType(file.name)): Uri? {
        // DATA makes the row point at the real path; DATE_MODIFIED is stored in seconds, hence the
        // division by 1000.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
        }
        // Any mime type that is not video, including non-image ones, goes into the images table.
        val table = if (mime.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Null when the provider refuses the insert.
        return ctx.contentResolver.insert(table, values)
    }

    /**
     * The restore runs through StoragePermissionAction only when the positive button is pressed.
     */
    @JvmStatic
    fun restoreFiles(activity: Activity, selected: List<String>, datas: PhotoListParcel, mmkv: MMKV, callback: () -> Unit) {
        val dialog = MaterialDialog(activity).title(R.string.bin_restore_title).message(R.string.bin_restore_confirm)
        dialog.positiveButton(R.string.confirm, click = StoragePermissionAction(dialog, activity, selected, datas, mmkv, callback))
            .negativeButton(R.string.cancel).show()
    }

    /** The pager's "move out of the bin": restores without asking first. */
    @JvmStatic
    fun moveFiles(activity: Activity, selected: List<String>, datas: PhotoListParcel, mmkv: MMKV, callback: () -> Unit) {
        // Calls the same action the restore dialog uses, at once and without a confirmation.
        StoragePermissionAction(MaterialDialog(activity), activity, selected, datas, mmkv, callback)(MaterialDialog(activity))
    }

    /** Asks for a number of days to add to the expiry of the selected bin items. */
    @JvmStatic
    fun renewFiles(activity: Activity, selected: List<String>, datas: PhotoListParcel, mmkv: MMKV, callback: () -> Unit) {
        // Prefills 30. With the default wait for the positive button, ApplyQuantityAction gets the
        // text only on confirm.
        MaterialDialog(activity).title(R.string.bin_renewal_days)
            .input(inputType = InputType.TYPE_CLASS_NUMBER, prefill = "30", callback = ApplyQuantityAction(selected, datas, mmkv, callback))
            .positiveButton(R.string.confirm).negativeButton(R.string.cancel).show()
    }

    /** Time left before a bin item expires, in days, hours or minutes. */
    @JvmStatic
    fun formatExpiryTime(ctx: Context, secondsLeft: Long): String = when {
        // 86400 s make a day. 90000 s left shows 1 day, 7200 s shows 2 hours, 90 s shows 1 minute,
        // and negative times show 0 minutes.
        secondsLeft >= 86400 -> ctx.getString(R.string.bin_expire_days, secondsLeft / 86400)
        secondsLeft >= 3600 -> ctx.getString(R.string.bin_expire_hours, secondsLeft / 3600)
        else -> ctx.getString(R.string.bin_expire_minutes, maxOf(secondsLeft / 60, 0))
    }

    @JvmStatic
    @JvmOverloads
    fun appendItem(builder: StringBuilder, text: String, last: Boolean = false) {
        // Each item but the last is followed by a newline, so the text has no blank line at the
        // end.
        builder.append(text)
        if (!last) builder.append('\n')
    }

    @JvmStatic
    fun showConfirmDialog(activity: Context, message: String, successRun: () -> Unit, failRun: () -> Unit) {
        // Cancel runs failRun, but closing by back press or an outside tap runs neither callback.
        MaterialDialog(activity).message(text = message).positiveButton(R.string.confirm, click = ConfirmAction(successRun))
            .negativeButton(R.string.cancel, click = ConfirmAction(failRun)).show()
    }

    @JvmStatic
    fun showConfirmDialog(ctx: Context, title: Int, message: String, onConfirm: () -> Unit) {
        // There is no negative button, so dismissing without confirming skips onConfirm.
        MaterialDialog(ctx).title(title).message(text = message).positiveButton(R.string.confirm, click = ConfirmAction(onConfirm)).show()
    }

    /**
     * failRun does nothing, so cancel only closes the dialog.
     */
    @JvmStatic
    fun showConfirmDeleteDialog(ctx: Context, onConfirm: () -> Unit) =
        showConfirmDialog(ctx, ctx.getString(R.string.media_delete_confirm), onConfirm) {}

    /** Delete dialog with the recycle-bin choice; RadioChoiceAction reads the choice on confirm. */
    @JvmStatic
    fun showDeleteDialog(activity: Activity, uris: List<Uri>, onDone: () -> Unit) {
        // With a null parent, the layout's root parameters are dropped by the inflater.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_media, null)
        MaterialDialog(activity).title(R.string.delete).customView(view = view)
            .positiveButton(R.string.confirm, click = ConfirmAction(RadioChoiceAction(activity, view.findViewById<RadioButton>(R.id.use_trash), uris, onDone)))
            .negativeButton(R.string.cancel).show()
    }

    /** Name input prefilled with name; onConfirm gets (dialog, name, entered text) and dismisses. */
    @JvmStatic
    fun showRenameDialog(ctx: Context, name: String, onConfirm: (android.app.Dialog, String, String) -> Unit) {
        // The Ref lets the input callback and the confirm action share the latest text. It starts
        // at name, so confirming untouched input passes the old name.
        val text = kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = name }
        // Without auto-dismiss, the cancel button has to close the dialog explicitly.
        val dialog = MaterialDialog(ctx).title(R.string.rename).noAutoDismiss()
        // waitForPositiveButton = false updates the text on every keystroke instead of once on
        // confirm.
        dialog.input(prefill = name, waitForPositiveButton = false, callback = TextInputCapture(text))
            .positiveButton(R.string.confirm, click = RenameConfirmAction(onConfirm, dialog, name, text))
            .negativeButton(R.string.cancel) { it.dismiss() }.show()
    }

    /** Name input for a new private album; AddItemToAlbum moves the photo there. */
    @JvmStatic
    fun showCreateAlbumForPhoto(ctx: Context, photo: PrivacyPhoto, onDone: () -> Unit) {
        // Starts empty, so confirming without typing passes an empty name to AddItemToAlbum.
        val name = kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = "" }
        MaterialDialog(ctx).title(R.string.album_new)
            .input(waitForPositiveButton = false, callback = TextInputCapture(name))
            .positiveButton(R.string.confirm, click = AddItemToAlbum(name, photo, onDone)).negativeButton(R.string.cancel).show()
    }

    /** Grid of the private albums (first cell: a new album); PhotoMoveCallback moves the photo. */
    @JvmStatic
    fun showMoveToPrivacyAlbum(ctx: Context, photo: PrivacyPhoto, onDone: () -> Unit) {
        val bg = ColorDrawable(0xFFE0E0E0.toInt())
        @Suppress("UNCHECKED_CAST")
        val items = listOf(newAlbumItem(ctx)) + (PrivacyMediaStore.getAlbums() as List<PrivacyPhotoItem>).map(PrivacyItemMapper(bg))
        val dialog = MaterialDialog(ctx, BottomSheet()).title(R.string.move_to_privicy_album)
        // Selection fires on tap, without a positive button.
        dialog.gridItems(items, waitForPositiveButton = false, selection = PhotoMoveCallback(dialog, ctx, photo, onDone)).show()
    }

    /**
     * A cell with no uri and an empty path, showing the new-album icon; every picker here puts it
     * first.
     */
    @JvmStatic
    fun newAlbumItem(ctx: Context): GridItem =
        GridItem(null, ctx.getString(R.string.album_new), "", R.drawable.ic_new_album, ColorDrawable(0xFFE0E0E0.toInt()), 0L, "", 0L, 0)

    /**
     * From Android 10, ACCESS_MEDIA_LOCATION is also requested, because without it the EXIF
     * location is redacted.
     */
    @JvmStatic
    fun requiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** "lat, lng" from the image's EXIF, or "" when it has none. */
    @JvmStatic
    fun readPhotoLocation(ctx: Context, uri: Uri): String {
        // A null stream becomes FileNotFoundException, so a missing file always surfaces as that
        // exception.
        val input = ctx.contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        // use closes the stream. An image without GPS tags gives null, which returns an empty
        // string.
        val latLong = input.use { ExifInterface(it).latLong } ?: return ""
        // Six decimals with a dot separator, e.g. "1.500000, -2.250000".
        return String.format(Locale.US, "%.6f, %.6f", latLong[0], latLong[1])
    }

    /** Detail dialog of a photo: name, size, resolution, dates, path, and the location when given. */
    @JvmStatic
    @JvmOverloads
    fun showPhotoDetailWithMode(ctx: Context, privacy: Boolean, photo: Photo, location: String = "") {
        val sb = StringBuilder()
        val lines = mutableListOf(
            ctx.getString(R.string.file_name) + " : " + photo.name,
            ctx.getString(R.string.file_size) + " : " + Formatter.formatFileSize(ctx, photo.size),
            ctx.getString(R.string.media_resolution) + " : " + photo.width + " x " + photo.height,
            ctx.getString(R.string.media_capture_time) + " : " + DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(photo.dateToken)),
            ctx.getString(R.string.media_path) + " : " + photo.currentPath)
        // The location line is added only when given, and it always comes last.
        if (location.isNotEmpty()) lines += ctx.getString(R.string.media_location) + " : " + location
        // The index check marks the last line, so appendItem leaves no trailing newline.
        lines.forEachIndexed { i, l -> appendItem(sb, l, i == lines.size - 1) }
        MaterialDialog(ctx).title(R.string.media_details).message(text = sb).positiveButton(R.string.confirm).show()
    }

    /** Starts or stops the file-helper HTTP service (com.cytano.gallery.service.HttpService). */
    @JvmStatic
    fun startHttpService(ctx: Context) {
        // From Android 8 this starts the service as a foreground service.
        androidx.core.content.ContextCompat.startForegroundService(ctx, httpServiceIntent(ctx))
    }

    @JvmStatic
    fun stopHttpService(ctx: Context) {
        ctx.stopService(httpServiceIntent(ctx))
    }

    /**
     * The service is named by class name within this package, so there is no compile-time
     * reference to it.
     */
    private fun httpServiceIntent(ctx: Context) = Intent().setClassName(ctx.packageName, "com.cytano.gallery.service.HttpService")

    /**
     * Renames the media file behind uri to newName in its folder and updates its MediaStore row.
     * A name another file in the folder holds is refused with the "existed" message (false), as the private viewer's rename does.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun renameMedia(newName: String, ctx: Context, uri: Uri, id: Long): Boolean {
        // DISPLAY_NAME is updated even when the query finds no path or the file rename fails.
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
        ctx.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                // A null path leaves only the use block; the display name still changes below.
                val file = File(c.getString(0) ?: return@use)
                val dest = File(file.parentFile, newName)
                // Renaming to the current name also counts as existing, because dest is then the
                // file itself.
                if (dest.exists()) {
                    toast.ToastUtils2.showRes(R.string.existed)
                    return false
                }
                // DATA changes only when the file actually moved, so the row keeps pointing at the
                // file on disk.
                if (file.renameTo(dest)) values.put(MediaStore.MediaColumns.DATA, dest.absolutePath)
            }
        }
        // The result is true whatever update changed; only a taken name gives false.
        ctx.contentResolver.update(uri, values, null, null)
        return true
    }

    /**
     * The JvmName keeps this overload from clashing on the JVM with the Uri-list one, since both
     * erase to (Activity, List, Function0).
     */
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
    fun showMediaInfoDialog(activity: Activity, items: List<MediaFile>, onDone: () -> Unit) {
        // Sizes are summed as Long, then formatted for the locale, e.g. 1.5 MB.
        val size = Formatter.formatFileSize(activity, items.sumOf { it.size })
        // Only the first item's folder is shown; an empty list shows count 0 and no folder.
        val folder = items.firstOrNull()?.let { File(it.currentPath).parent } ?: ""
        MaterialDialog(activity).title(R.string.media_details)
            .message(text = activity.getString(R.string.media_count_info, items.size, size) + "\n" + folder)
            .positiveButton(R.string.confirm, click = ConfirmAction(onDone)).show()
    }

    /** Album grid: the first cell asks a new DCIM album name (MovePhotosLauncher), the others run moveFiles. */
    @JvmStatic
    fun showMovePhotosDialog(activity: Activity, mediaInfoList: List<MediaFile>, albumActionCallback: () -> Unit) {
        // The cast throws for an Activity that is not an AppCompatActivity.
        val act = activity as AppCompatActivity
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.move_to_album)
        // Index 0 is the new-album cell from albumItems; other indices are existing folder albums.
        sheet.gridItems(albumItems(act), waitForPositiveButton = false) { _, index, item ->
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name -> moveToNewAlbum(act, mediaInfoList, name, input, albumActionCallback) }
            // A fresh flag for each pick, set by the progress dialog's cancel button and passed to
            // the move.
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
    fun showMoveToAlbumDialog(activity: Activity, photos: List<MediaFile>, onDone: () -> Unit) {
        // Prefills with the album name of the first photo as found in the app's photo list, or
        // with an empty string.
        val current = photos.firstOrNull()?.let { p -> MyApplication.app.photos.find { it.id == p.id }?.albumName } ?: ""
        askAlbumName(activity, current) { input, name -> moveToNewAlbum(activity as AppCompatActivity, photos, name, input, onDone) }
    }

    private fun moveToNewAlbum(act: AppCompatActivity, list: List<MediaFile>, name: String, input: Dialog, onDone: () -> Unit) {
        // Each move gets its own flag, so cancelling one move leaves the next untouched.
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
        // The copy job gets the list through this Ref rather than the list itself.
        val list = Ref.ObjectRef<List<MediaFile>>().apply { element = photos }
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.copy_to_album)
        sheet.gridItems(albumItems(act), waitForPositiveButton = false) { _, index, item ->
            val cancelled = Ref.BooleanRef()
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name ->
                CopyToAlbumProgressAction(act, Ref.ObjectRef(), Ref.ObjectRef(), cancelled,
                    Ref.ObjectRef<MutableList<MediaFile>>().apply { element = photos.toMutableList() },
                    Ref.ObjectRef<String>().apply { element = name }, sheet, onDone).showCopyDialog(input as MaterialDialog)
                // The name dialog does not close on its own, so it is dismissed after the copy
                // dialog is shown.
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
        // Snapshot, so later changes to photos do not change what is moved or removed.
        val selected = photos.toList()
        // Runs after the move: drops each moved row from the MediaStore and from the app list,
        // then posts 1 on both channels.
        val done = {
            selected.forEach { deleteMediaById(act, it.id); MyApplication.app.removePhotoById(it.id) }
            LiveEventPoster.postFirstChannel(1)
            LiveEventPoster.postSecondChannel(1)
            onDone()
        }
        @Suppress("UNCHECKED_CAST")
        val items = listOf(newAlbumItem(act)) + (PrivacyMediaStore.getAlbums() as List<PrivacyPhotoItem>).map(PrivacyItemMapper(ColorDrawable(0xFFE0E0E0.toInt())))
        val sheet = MaterialDialog(act, BottomSheet()).title(R.string.move_to_privicy_album)
        // Index 0 creates a new private album; other indices are existing private albums.
        sheet.gridItems(items, waitForPositiveButton = false) { _, index, item ->
            if (index == 0) return@gridItems askAlbumName(act, "") { input, name ->
                ShowCopyProgressAction(act, Ref.ObjectRef<String>().apply { element = name }, selected, sheet, done)(input as MaterialDialog)
                // Dismissed here because the name dialog does not close itself.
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
                // Starts empty and is updated on each keystroke.
                val name = Ref.ObjectRef<String?>().apply { element = "" }
                val input = MaterialDialog(activity).title(R.string.album_new)
                input.input(waitForPositiveButton = false) { _, t -> name.element = t.toString() }
                    .positiveButton(R.string.confirm, click = AddPhotosDialog(activity, name, photo, sheet, onDone) {}).show()
            } else {
                val list = MaterialDialog(activity).title(R.string.adding_photos)
                // A second dialog asks how the photo is added, and the choice goes to
                // RenameItemClickListener with the picked album.
                list.listItems(R.array.how_to_add_photos_array, selection = RenameItemClickListener(item, photo, sheet, activity, list, updateItem, onDone)).show()
            }
        }.show()
    }

    /** Copies the photo into DCIM/<dirName> and indexes the copy. */
    @JvmStatic
    fun exportToDcimStatic(dialog: MaterialDialog, dirName: String?, photoId: Long, uri: String, ctx: Context) {
        // Public DCIM subfolder; copyMediaInto creates it when it is missing.
        val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM + "/" + dirName)
        copyMediaInto(ctx, photoId, uri, dir)
    }

    /** Copies the photo into the grid item's album folder and indexes the copy. */
    @JvmStatic
    fun copyPhotoToAlbumStatic(dialog: Dialog, item: GridItem, photoId: Long, uri: String, activity: Activity) {
        // A grid item path that is a file gives its parent folder.
        copyMediaInto(activity, photoId, uri, File(item.path).let { if (it.isDirectory) it else it.parentFile!! })
    }

    private fun copyMediaInto(ctx: Context, photoId: Long, uri: String, dir: File) {
        // The name comes from the app's photo list; otherwise from the last segment of the uri
        // path, or from the id when the uri has no path.
        val name = MyApplication.app.photos.find { it.id == photoId }?.name ?: fileNameOf(Uri.parse(uri).path ?: "$photoId")
        dir.mkdirs()
        var dest = File(dir, name)
        // On a clash the copy gets a millisecond suffix: a.jpg becomes a_<millis>.jpg.
        if (dest.exists()) dest = File(dir, "${fileNameWithoutExtension(name)}_${System.currentTimeMillis()}.${name.substringAfterLast('.')}")
        // An unreadable uri ends the copy before any row is inserted.
        ctx.contentResolver.openInputStream(Uri.parse(uri))?.use { copyFile(it, dest) } ?: return
        // The new row's id (the uri's last segment) is queued for MediaSyncManager; a refused
        // insert queues nothing.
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
        // The rename dialog's dialog, old name and entered name are passed on to
        // MoveConfirmAction.
        showRenameDialog(act, albumName) { d, pre, now -> MoveDialogs().MoveConfirmAction(act, albumName, host, host, onDone)(d as MaterialDialog, pre, now) }
    }

    /** Imports shared uris into a private album folder (ProgressDialogShower). */
    @JvmStatic
    fun showMoveToPrivacyAlbumWithProgress(activity: Activity, uris: List<Uri>, onDone: () -> Unit) {
        // Updated on every keystroke of the input.
        val folder = Ref.ObjectRef<String?>().apply { element = "" }
        // noAutoDismiss keeps the dialog open after confirm.
        val dialog = MaterialDialog(activity).title(R.string.move_to_privicy_album).noAutoDismiss()
        val copy = ProgressDialogShower(activity, folder, uris, dialog, onDone)
        // a blank name is refused as the album rename dialog does; the copy closes the dialog when it ends
        dialog.input(waitForPositiveButton = false) { _, t -> folder.element = t.toString() }
            .positiveButton(R.string.confirm) { if (!folder.element.isNullOrBlank()) copy(it) }.negativeButton(R.string.cancel) { it.dismiss() }.show()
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

    /** Reads the new MediaStore rows of ids into the app's photo list, drops the ids the MediaStore no longer holds, and tells the screens. */
    @JvmStatic
    @JvmOverloads
    fun addPhotosToLibrary(ctx: Context, ids: List<Long>, onDone: (() -> Unit)? = null) {
        // No ids means no query, and onDone is not called either.
        if (ids.isEmpty()) return
        val app = MyApplication.app
        // One placeholder per id: three ids give "_id IN (?,?,?)", with the ids bound as string
        // arguments.
        val selection = MediaStore.MediaColumns._ID + " IN (" + ids.joinToString(",") { "?" } + ")"
        // A null projection reads every column; the cursor goes to media.readPhotos.
        val cursor = ctx.contentResolver.query(MediaStore.Files.getContentUri("external"), null, selection, ids.map { it.toString() }.toTypedArray(), null)
        // Ids already in the list are skipped, so a photo is never added twice.
        val known = app.photos.map { it.id }.toSet()
        val rows = media.readPhotos(cursor, app.albumNames)
        // New rows are added; ids that were asked for but came back without a row are removed from
        // the list next.
        rows.filter { it.id !in known }.forEach { app.addPhoto(it) }
        (ids - rows.map { it.id }.toSet()).forEach { app.removePhotoById(it) }
        // Posts 2 on both channels, while the private-album move posts 1.
        LiveEventPoster.postFirstChannel(2)
        LiveEventPoster.postSecondChannel(2)
        onDone?.invoke()
    }

    private fun albumItems(ctx: Context): List<GridItem> {
        val bg = ColorDrawable(0xFFE0E0E0.toInt())
        // The grid shows the same albums in the same order as the album screen's config.
        return listOf(newAlbumItem(ctx)) + buildAlbums(MyApplication.app.photos, AppConfig.config.albumConfig).map {
            GridItem(it.uri, it.albumsName, it.mimeType, 0, bg, it.albumId, it.path, it.dateModified, it.orientation)
        }
    }

    /** Name input; onName gets the input dialog and the entered name. */
    private fun askAlbumName(ctx: Context, prefill: String, onName: (Dialog, String) -> Unit) =
        showRenameDialog(ctx, prefill) { d, _, now -> if (now.isNotBlank()) onName(d, now) }

    /**
     * Cancel closes the dialog and sets the flag; any other close is up to the code that gets the
     * dialog.
     */
    private fun progressDialog(ctx: Context, title: Int, cancelled: Ref.BooleanRef): Triple<AlertDialog, ProgressBar, TextView> {
        val view = LayoutInflater.from(ctx).inflate(R.layout.progress, null)
        val dialog = AlertDialog.Builder(ctx).setTitle(title).setView(view)
            .setNegativeButton(R.string.cancel) { _, _ -> cancelled.element = true }.show()
        // The bar and the status text are returned for the job to update.
        return Triple(dialog, view.findViewById(R.id.progress), view.findViewById(R.id.txtStatus))
    }
}
