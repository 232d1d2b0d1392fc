/*
 * Gathers top-level helpers for album screens: backup upload queuing, file copying, MediaStore id
 * lookup, cloud status icons, window brightness, safe activity launching, and MaterialDialog
 * filter and sort pickers. Uploads start at a caller or at the cloud icon's click handler. They
 * pass through enqueueUploads to uploadIfNeeded, which checks needsUpload and adds an UploadTask
 * to the DownloadService, skipping any task it already has. The dialogs read AppConfig or
 * AlbumSortStore when shown and persist changes with AppConfig.save from their button handlers.
 * Each dialog ties its dismissal to the activity through bindDismissToLifecycle. Shared state
 * lives in MyApplication.app: photos, onCloudFlags and albumNames.
 */
package app.album.move

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.relaxpic.uploader.DownloadService
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R

import cloud.UploadItem
import app.backup.BackUpAlbumStore
import app.backup.PrivacyPhoto
import app.config.AppConfig
import app.config.PhotoTimeLineConfig
import app.config.SettingsStore
import app.netdisk.AppContext
import app.netdisk.NetDiskConfigStore
import app.album.api.MediaFile
import app.album.api.Photo
import app.file.FilePathUtils
import app.transfer.WebDavClient
import app.store.AlbumSortStore
import com.blankj.utilcode.util.ToastUtils.showShort
import upload.UploadTask
import android.os.Build
import androidx.appcompat.widget.Toolbar
import timber.log.Timber

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.channels.FileChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Decides whether a photo belongs in the backup upload. It returns false for albumId 0, for media
 * type 3 while wifi-only sync is on, and for any album not in the backup album id set, and true
 * otherwise. For example, albumId 12 with backup ids {12, 30} and type 1 gives true.
 */
fun needsUpload(type:Byte, albumId: Long): Boolean {
    if(albumId==0L){
        Timber.tag("needUpload").d("当前albumId为:"+albumId+" 跳过上传");
        return false;
    }

    if (AppConfig.isOnlyWifiSync && (type == 3.toByte())) {
        return false
    }

    val configs = BackUpAlbumStore.INSTANCE.ids;

    if (configs.size == 0) {
        return false
    }
    if (!configs.contains(albumId)) {
        return false
    }
    return true
}


/**
 * Queues uploads for one account config. With a photo, only that photo is checked, and the method
 * returns before downloadManager.start(). Without one, every photo in MyApplication.app.photos
 * that is not flagged on the cloud is checked, and start() runs once after the loop.
 */
fun enqueueUploads(
    downloadManager: DownloadService,
    config: UploadItem,
    photo: Photo? = null
) {
    val application = MyApplication.app
    // 如果指定了单个照片，仅上传该照片
    if (photo != null) {
        uploadIfNeeded(photo, downloadManager, config)
        return
    }

    // 未指定照片时，遍历应用内所有未上云的照片进行上传
    val photos = application.photos
    photos.forEach { p ->
        val isOnCloud = application.onCloudFlags[p.id] ?: false
        // A photo missing from onCloudFlags counts as not on the cloud, so it is still considered
        // for upload.
        if (!isOnCloud) {
            uploadIfNeeded(p, downloadManager, config)
        }
    }
    downloadManager.start()
}

/**
 * 根据策略判断是否符合上传条件，并在需要时对账号启动上传。
 */
private fun uploadIfNeeded(
    photo: Photo,
    downloadManager: DownloadService,
    uploadConfig: UploadItem
) {
    // Any exception is logged and swallowed, so one failing photo does not stop the loop in
    // enqueueUploads.
    try {
        if (!needsUpload(photo.mediaType,photo.albumId))
            return
        // 统一应用上传路径格式：相册名/文件名
        val albumFileName = MyApplication.app.albumNames[photo.albumId]
        // For example, album name "Camera" and photo "a.jpg" give the key "Camera/a.jpg". Together
        // with the account uuid, this key is also how duplicate tasks are detected below.
        val uploadPath = albumFileName + "/" + photo.name
        val accountId = uploadConfig.uuid
        val customName = uploadConfig.name

        // 避免重复添加同一 accountId + path 任务
        val existed = downloadManager.hasTask(accountId, uploadPath)
        Timber.tag("uploadImage").d("mediaid:("+photo.id+") 文件是否已经存在任务了:$existed")
        if (!existed) {
            // The task reads the file from currentPath and uploads it under the album-relative key
            // for this account.
            val task = UploadTask.Builder()
                .url(photo.currentPath)
                .accountId(accountId)
                .name(customName)
                .key(uploadPath)
                .build()
            downloadManager.addTask(task)
        }
    } catch (e: Exception) {
        Timber.tag("文件上传").d("文件上传失败:${Log.getStackTraceString(e)}")
    }
}

/**
 * Copies the whole content of ins1 into newFile with a channel transfer. ins1 must be a
 * FileInputStream, or the cast throws ClassCastException. Closing its channel here also closes the
 * caller's stream.
 */
@Throws(FileNotFoundException::class)
fun copyFile(ins1: InputStream, newFile: File) {
    // 如果目标文件不存在则创建
    if (!newFile.exists()) {
        // A failed create is only logged. FileOutputStream below still creates or truncates the
        // file, or throws FileNotFoundException if it cannot.
        try {
            newFile.createNewFile()
        } catch (e: Exception) {
            Timber.tag("copyFile").d(e.message)
        }
    }

    println("创建文件 " + newFile.absolutePath)

    // 使用 FileChannel 复制文件
    val sourceStream = ins1 as FileInputStream
    var source: FileChannel? = null
    var destination: FileChannel? = null
    try {
        destination = FileOutputStream(newFile).channel
        source = sourceStream.channel
        source.transferTo(0, source.size(), destination)
        source.close()
    } finally {
        // The finally block closes both channels even when transferTo throws.
        source?.close()
        destination?.close()
    }
}

/**
 * Looks up a MediaStore row by file name only, not by full path. "/sdcard/DCIM/a.jpg" queries
 * DISPLAY_NAME = "a.jpg", and a path without "/" uses the whole string because lastIndexOf gives
 * -1. It returns the _ID of the first matching row, or null when nothing matches or the query
 * returns no cursor. When several files share the name, the first row is used.
 */
fun findMediaIdByName(context: Context, path: String): Long? {
    val contentResolver = context.contentResolver
    val uri = MediaStore.Files.getContentUri("external")
    val selection = MediaStore.Images.Media.DISPLAY_NAME + "= ?"
    val selectionArgs = arrayOf(path.substring(path.lastIndexOf("/")+1))
    val cursor = contentResolver.query(uri, null, selection, selectionArgs, null)
    var mediaId: Long? = null
    if (cursor != null) {
        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
        if (cursor.moveToFirst()) {
            mediaId = cursor.getLong(columnIndex)
        }
        cursor.close()
    }
    return mediaId
}


/**
 * Toggles the soft keyboard: it is shown if hidden and hidden if shown. requireActivity throws
 * IllegalStateException when the fragment is not attached to an activity.
 */
fun Fragment.toggleSoftInput2() {
    val activity: Activity = requireActivity()
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

/**
 * Stores the photo in the button's tag so click handlers can read it back, then loads the photo's
 * path as a circle-cropped image.
 */
fun ImageButton.bindPhotoToButton(baseContext: Context, photo: PrivacyPhoto) {
    tag = photo
    Glide.with(baseContext).load(photo.path).circleCrop().into(this)
}

/**
 * 带网络检查的连接测试
 * @param serverUrl 服务器地址
 * @param username 用户名
 * @param password 密码
 * @param timeout 连接超时时间
 * @param allowInsecure 是否允许不安全连接
 * @return 测试结果
 */
suspend fun fetchWithNetworkCheck(
    serverUrl: String,
    username: String,
    password: String,
    timeout: Long,
    accountUuid: String = "",
    allowInsecure: Boolean
): Triple<String, Boolean, String> = withContext(Dispatchers.IO) {
    // 首先检查设备网络状态
    if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO) {
        // When the device reports no network, this returns on the IO dispatcher without contacting
        // the server. The result pairs the account uuid with false and a localized message.
        return@withContext Triple(
            accountUuid, false,
            AppContext.context.getString(R.string.device_network_not_found)
        )
    }

    // 执行实际的连接测试
    val result = WebDavClient.INSTANCE.checkConnection(
        serverUrl,
        username,
        password,
        timeout,
        allowInsecure
    )
    // Carrying accountUuid through lets a caller match each result to its account. The client's
    // first and second values become the success flag and message.
    Triple(
        accountUuid,
        result.first,
        result.second
    )
}

/**
 * Registers an observer built from this dialog's dismiss on the given owner's lifecycle, falling
 * back to the dialog's windowContext. It throws IllegalStateException when neither is a
 * LifecycleOwner, and returns the same dialog for chaining.
 */
fun MaterialDialog.bindDismissToLifecycle(owner: LifecycleOwner? = null): MaterialDialog {
    val observer = DismissOnDestroy(this::dismiss)
    val lifecycleOwner = owner ?: (this.windowContext as? LifecycleOwner
        ?: throw IllegalStateException("${this.windowContext} is not a LifecycleOwner."))
    lifecycleOwner.lifecycle.addObserver(observer)
    return this
}

/**
 * The icon shows only when photo backup is enabled and a current netdisk account uuid exists;
 * otherwise it is hidden. A photo whose id has no flag, including a null photo, falls back to
 * false and gets the not-synced icon.
 */
fun setCloudStatusIcon(imageView: ImageView, photo: Photo?) {
    if (!AppConfig.isOnBackupPhoto || NetDiskConfigStore.instance.currentUuid == null) {
        imageView.visibility = View.GONE
        return
    }
    val onCloudFlags = MyApplication.app.onCloudFlags
    val isOnCloud = onCloudFlags[photo?.id] ?: false

    if (isOnCloud == true) {
        // 已同步到云端
        Glide.with(imageView)
            .load(R.drawable.outline_cloud_done_24)
            .into(imageView)
        imageView.visibility = View.VISIBLE
        imageView.setOnClickListener { onCloudDoneClick(it) }
    } else {
        // 未同步到云端
        imageView.visibility = View.VISIBLE
        Glide.with(imageView)
            .load(R.drawable.outline_cloud_off_24)
            .into(imageView)

        // Tapping the not-synced icon queues this photo for every configured netdisk account.
        imageView.setOnClickListener { onCloudOffClick(photo, it) }
    }
}

private fun onCloudDoneClick(view: View) {
    // 已同步到云端状态的点击事件，目前不做处理
}

/**
 * Finds the app's own Photo with the same id and enqueues it once per config in
 * NetDiskConfigStore. The toast appears before this check, so it also shows when photo is null or
 * no longer in the list and nothing is queued. Because enqueueUploads takes its single-photo path,
 * tasks are added but start() is not called from here.
 */
private fun onCloudOffClick(photo: Photo?, view: View) {
    // 显示提示信息
    showShort(view.context.resources.getString(R.string.added_upload_list))
    val iterator = NetDiskConfigStore.instance.configs.items.iterator()
    val application = MyApplication.app
    val currentPhoto = application.photos.find { p -> photo != null && p.id == photo.id }
    if (currentPhoto != null) {
        while (iterator.hasNext()) {
            val next = iterator.next()
            val downloadManager = DownloadService.getInstance(view.context)
            enqueueUploads(downloadManager, next, currentPhoto)
        }

    }
}

/**
 * 设置最大亮度
 * 根据设置决定是否将屏幕亮度设置为最大值
 */
fun Activity.setMaxBrightness(){
    // 只有在设置中开启最大亮度且是刘海屏设备时才设置最大亮度
    if (AppConfig.isForceMaxBrightness && isNotchScreen()) {
        // screenBrightness takes a fraction from 0 to 1, so brightnessLimit is divided by 100: a
        // limit of 80 becomes 0.8f.
        val window: Window = this.window
        val layoutParams: WindowManager.LayoutParams = window.attributes
        // The chosen limit (1.0f is full) is for this window only; the system brightness setting is not
        // changed.
        layoutParams.screenBrightness = SettingsStore.brightnessLimit / 100f
        // Assigning attributes back to the window is what applies the new brightness.
        window.attributes = layoutParams
    }
}

/**
 * Counts as a notch screen only on API 28 or later with a display cutout. rootWindowInsets is null
 * before the decor view is attached, so earlier calls return false.
 */
private fun Activity.isNotchScreen() =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window.decorView.rootWindowInsets?.displayCutout != null

fun Activity.applyToolbarInsets(toolbar: Toolbar) = ToolbarHelper.setupToolbar(this, toolbar)

/**
 * Runs callback on the main thread after 300 ms, and only when auto-hide is on; otherwise it is
 * never called. The coroutine runs in a new MainScope, not one tied to this activity's lifecycle.
 */
fun Activity.runAfterDelay(callback: () -> Unit){
    if (AppConfig.isAutoHide) {
        MainScope().launch(Dispatchers.Main) {
            delay(300) // 300ms 延迟
            callback()
        }
    }
}



/**
 * Any exception from startActivity, such as no app handling the intent, becomes a short toast
 * instead of propagating.
 */
fun Context.startActivitySafely(intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        showShort(R.string.app_not_found)
    }
}

/**
 * For an Activity receiver, overload resolution picks this version. It behaves the same as the
 * Context one.
 */
fun Activity.startActivitySafely(intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        showShort(R.string.app_not_found)
    }
}


/**
 * 显示文件过滤对话框
 * @param photoSelectConfig 相册选择配置
 * @param callback 过滤更新后的回调
 */
fun showFileFilterDialog(
    activity: AppCompatActivity,
    photoSelectConfig: PhotoTimeLineConfig = AppConfig.config.photoConfig,
    callback: () -> Unit = {}
) {
    // Holds the latest selection, starting from the saved filter types; only the confirm button
    // writes it back.
    var options : IntArray = intArrayOf()

    // noAutoDismiss means every button handler must dismiss the dialog itself.
    MaterialDialog(activity).title(R.string.file_filter).show {
        // 按钮点击后由各自的回调关闭对话框
        noAutoDismiss()
        // 如果没有选中的过滤类型，默认选中所有类型
        if (photoSelectConfig.filterTypes.size == 0) {
            // This fills the passed config in memory as soon as the dialog opens, before any
            // button is pressed. In this dialog, AppConfig.save is called only from the select-all
            // and confirm handlers.
            photoSelectConfig.filterTypes = (listOf(0,1,2,3))
        }

        // Because waitForPositiveButton is false, the listener replaces options with the full set
        // of checked positions on every toggle. Positions in fileFilterArray are stored directly
        // as filter type codes, so the array order must match codes 0 to 3.
        options =  photoSelectConfig.filterTypes.map { it.toInt() }.toIntArray()
        // 显示多选项目列表
        listItemsMultiChoice(
            res = R.array.fileFilterArray,
            initialSelection = photoSelectConfig.filterTypes.map { it.toInt() }.toIntArray(),
            waitForPositiveButton = false,
        ) { dialog, index, text ->
           options = index

           }
        // Select all always resets AppConfig.config.photoConfig, whatever photoSelectConfig was
        // passed in.
        neutralButton(R.string.select_all) {
            it.dismiss()
            val config = AppConfig.config.photoConfig
            config.filterTypes = listOf(0,1,2,3)
            AppConfig.save()
            // 触发回调
            callback.invoke()
        }

        negativeButton(R.string.cancel) {
            // 取消按钮只关闭对话框
            it.dismiss()
        }
        positiveButton(R.string.confirm) {
            // 确认按钮关闭对话框 并更新过滤设置 保存配置 触发回调
            it.dismiss()
            // Confirming with nothing checked stores an empty list, which the next opening resets
            // to all four types.
            photoSelectConfig.filterTypes  = options.toList()
            AppConfig.save()
            // 触发回调
            callback.invoke()
        }
        bindDismissToLifecycle(activity)
    }
}

/**
 * 显示相册内文件排序对话框
 * @param activity 当前活动
 * @param callback 排序更新后的回调
 */
fun showPhotoSortDialog(activity: AppCompatActivity, callback: () -> Unit) {
    // Edits the privacy album photo sort. The field is 0 for taken time or 1 for add time, and the
    // order is 0 for descending or 1 for ascending. Stored values outside these leave the matching
    // group unchecked.
    MaterialDialog(activity, ModalDialog).show {
        title(R.string.photo_sort)
        customView(R.layout.privacy_album_photo_list_dialog, scrollable = true, horizontalPadding = true)
        val view = getCustomView()
        val sortTypeGroup = view.findViewById<RadioGroup>(R.id.sort_type_group)
        val sortFieldGroup = view.findViewById<RadioGroup>(R.id.sort_field_group)

        // 加载当前配置
        var privacyAlbumConfig = AppConfig.config.privacyAlbumPhotoConfig
        // 设置排序字段单选按钮
        when (privacyAlbumConfig.sortField.toByte()) {
            0.toByte() -> sortFieldGroup.check(R.id.sort_field_taken_time)
            1.toByte() -> sortFieldGroup.check(R.id.sort_field_add_time)
        }
        // 设置排序类型单选按钮
        when (privacyAlbumConfig.descOrAsc) {
            0.toByte() -> sortTypeGroup.check(R.id.sort_type_desc_btn)
            1.toByte() -> sortTypeGroup.check(R.id.sort_type_asc_btn)
        }

        // A group with no checked button yields -1, which is stored as byte -1. The config is read
        // again here. It is saved and the callback runs only when a value differs: for example,
        // stored 0/0 with chosen 0/1 saves and calls back.
        positiveButton(R.string.confirm) {
            // 获取用户选择的排序字段
            val sortField = when (sortFieldGroup.checkedRadioButtonId) {
                R.id.sort_field_taken_time -> 0
                R.id.sort_field_add_time -> 1
                else -> -1
            }

            // 获取用户选择的排序类型
            val descOrAsc = when (sortTypeGroup.checkedRadioButtonId) {
                R.id.sort_type_desc_btn -> 0
                R.id.sort_type_asc_btn -> 1
                else -> -1
            }

            // 比较新旧配置，只有当配置发生变化时才触发回调并保存
            privacyAlbumConfig = AppConfig.config.privacyAlbumPhotoConfig
            if (privacyAlbumConfig.sortField != sortField.toByte()
                || privacyAlbumConfig.descOrAsc != descOrAsc.toByte()) {

                // 更新排序配置
                privacyAlbumConfig.sortField = sortField.toByte()
                privacyAlbumConfig.descOrAsc = descOrAsc.toByte()
                // 保存配置
                AppConfig.save()
                // 触发回调
                callback.invoke()
            }

        }
        bindDismissToLifecycle(activity)
    }
}

/**
 * 显示相册排序对话框
 * @param activity 当前活动
 * @param dialogBehavior 对话框行为
 * @param config 相册选择配置，包含默认排序设置
 * @param albumPath 相册文件路径，用作单独相册排序配置的键
 * @param callback 排序变更回调函数
 */
fun showAlbumSortDialog(
    activity: AppCompatActivity,
    dialogBehavior: DialogBehavior = ModalDialog,
    config : PhotoTimeLineConfig = AppConfig.config.photoConfig,
    albumPath: String = "",
    callback: (Boolean) -> Unit = {}
){
    // Field codes are 0 recent, 1 file name, 2 modify time and 4 taken time; order is 0 descending
    // and 1 ascending. With an empty albumPath, the dialog edits config globally and hides the
    // per-album switch.
    MaterialDialog(activity, dialogBehavior).show {
        // 加载自定义视图
        title(R.string.photo_sort)
        customView(R.layout.photo_activity_sort_dialog, scrollable = true, horizontalPadding = true)
        val view = getCustomView()
        val sortTypeGroup = view.findViewById<RadioGroup>(R.id.sort_type_group)
        val sortFieldGroup = view.findViewById<RadioGroup>(R.id.sort_field_group)
        val pingSort = findViewById<SwitchCompat>(R.id.ping_sort)

        // 初始化排序类型和字段为默认配置
        var sortType = config.descOrAsc
        var sortField  = config.sortField
        // 如果相册有保存的个性化排序设置，则使用该设置
        if(albumPath!=""){
            val keyStorage = AlbumSortStore
            val filesSort = keyStorage.get(albumPath)

            // A stored entry has the form "independent:field:order". For example, "true:2:1" turns
            // the switch on and preselects modify time, ascending, overriding the config defaults.
            if(filesSort!=""){
                val sorts = filesSort.split(":")
                // 检查是否为单独相册文件夹排序 "是否独立排序:文件排序:升降序"
                if (sorts.size >= 3) {
                    val booSort = sorts[0].toBoolean()
                    pingSort.isChecked = booSort
                }
                sortField = sorts[1].toByte()
                sortType  = sorts[2].toByte()
            }
        }else{
            // 如果是全局排序，则隐藏单独相册文件夹排序开关
            pingSort.visibility = View.GONE
        }

        // 根据排序字段设置单选按钮状态
        when (sortField) {
            0.toByte() ->{
                sortFieldGroup.check(R.id.sort_field_recent)
            }
            1.toByte() ->{
                sortFieldGroup.check(R.id.sort_field_file_name)
            }
            2.toByte() ->{
                sortFieldGroup.check(R.id.sort_field_modify_time)
            }
            4.toByte() ->{
                sortFieldGroup.check(R.id.sort_field_taken_time)
            }
        }

        // 根据排序类型设置单选按钮状态
        // 初始化升降序选择，默认为无
        when ( sortType) {
            0.toByte() -> sortTypeGroup.check(R.id.sort_type_desc_btn)
            1.toByte() -> sortTypeGroup.check(R.id.sort_type_asc_btn)
        }

        positiveButton(R.string.confirm) {
            // 获取用户选择的排序字段
            val selectedSortField = when (sortFieldGroup.checkedRadioButtonId) {
                R.id.sort_field_recent -> 0
                R.id.sort_field_file_name -> 1
                R.id.sort_field_modify_time -> 2
                R.id.sort_field_taken_time -> 4
                else -> -1
            }
            // 获取用户选择的升降序排序类型
            val descOrAsc = when (sortTypeGroup.checkedRadioButtonId) {
                R.id.sort_type_desc_btn -> 0
                R.id.sort_type_asc_btn -> 1
                else -> -1
            }
            // For an album, the switch decides storage. Checked writes "true:field:order" under
            // albumPath; unchecked removes the entry, so the album follows the global config.
            if(albumPath!=""){
                // 处理单独相册排序
                val checked = pingSort.isChecked
                if(checked){
                    val dataString = "$checked:$selectedSortField:$descOrAsc"
                    AlbumSortStore.put(albumPath,dataString)
                }else{
                    AlbumSortStore.remove(albumPath)
                }

                // 检查排序字段是否发生变化
                var boo = true
                // boo is true only when the field changed. For example, opening at 1/0 and
                // choosing 1/1 calls callback(false), while choosing 2/0 calls callback(true).
                if (sortField == selectedSortField.toByte()) {
                    // 排序字段没有变化
                    boo = false
                }

                // The comparison is against the values shown when the dialog opened, which may
                // come from the album entry rather than config. The global config is written only
                // when the album is not independently sorted.
                if (sortField != selectedSortField.toByte() || sortType != descOrAsc.toByte()) {
                    // 更新全局默认排序设置
                    if(!checked){
                        config.sortField = selectedSortField.toByte()
                        config.descOrAsc = descOrAsc.toByte()
                        // 保存应用配置
                        AppConfig.save()
                    }
                    // 通知调用方排序已更改
                    callback.invoke(boo)
                }
            }else{
                // 处理全局排序
                if (sortField != selectedSortField.toByte() || sortType != descOrAsc.toByte()) {
                    // The global path passes the same field-changed flag. Nothing is saved or
                    // called back when both the field and the order match.
                    config.sortField = selectedSortField.toByte()
                    config.descOrAsc = descOrAsc.toByte()
                    AppConfig.save()
                    callback.invoke(sortField != selectedSortField.toByte())
                }
            }
        }
        bindDismissToLifecycle(activity)
    }
}

/**
 * 将本地 Photo 实体转换为 PhotoInfo
 */
fun Photo.toPhotoInfo(): MediaFile {
    // MediaFile's positional layout, as PhotoFream's timeline builds it.
    return MediaFile(
        this.uri.toString(),
        this.id,
        this.size,
        this.dateToken,
        this.dateAdd,
        FilePathUtils.getMimeType(this.name),
        this.orientation,
        this.duration,
        this.albumId,
        this.mediaType,
        this.bitrate,
        this.originPath,
        this.currentPath,
        false
    )
}
