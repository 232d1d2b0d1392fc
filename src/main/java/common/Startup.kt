package common

import android.app.Application
import app.album.move.AppThemeUtil
import app.backup.BackUpAlbumStore
import cloud.UploadItem
import com.blankj.utilcode.util.Utils
import com.cytano.gallery.MyApplication
import com.relaxpic.uploader.DownloadService

/** Work run once on the start-up thread of the main process. */
object StartupTasks {
    @JvmStatic
    fun run() = MyApplication.app.logDeviceInfo()
}

/** Shared set-up of every process that shows UI: utilcode's context and the theme (with the toast style). */
fun initCommon(app: Application) {
    Utils.init(app)
    AppThemeUtil.initTheme(app)
}

/** Queues for [item] every photo of the backed-up albums that the disk does not hold yet. */
fun startUpload(controller: DownloadService, item: UploadItem) {
    val app = MyApplication.app
    val albums = BackUpAlbumStore.INSTANCE.ids
    val paths = app.photos.filter { albums.contains(it.albumId) && app.onCloudFlags[it.id] != true }
        .map { (app.albumNames[it.albumId] ?: "") + "/" + it.name }
    controller.enqueue(item, paths)
}
