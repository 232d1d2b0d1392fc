/*
 * Restores the selected photos through `AlbumHelper.restorePhotosStatic`, but only once all-files
 * access is granted. If it is missing, the permission is requested with a PermissionHelper
 * interceptor and the restore runs only if every requested permission was granted. Otherwise a
 * toast is shown.
 */
package app.album.move

import android.content.Context
import app.event.PhotoListParcel
import toast.ToastUtils2
import com.afollestad.materialdialogs.MaterialDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV

class StoragePermissionAction(
    private val owner: MaterialDialog,
    private val context: Context,
    private val selected: List<String>,
    private val datas: PhotoListParcel,
    private val mmkv: MMKV,
    private val callback: () -> Unit) :
    Function1<MaterialDialog, Unit> {

    /**
     * The `dialog` argument is unused. The permission is checked and requested on `owner`'s
     * context, while the restore uses `context`.
     */
    override fun invoke(dialog: MaterialDialog) {
        if (!XXPermissions.isGranted(
                owner.context, listOf("android.permission.MANAGE_EXTERNAL_STORAGE")
            )) {
            XXPermissions.with(owner.context).permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .interceptor(PermissionHelper())
                .request(onPermissionResult(context, selected, datas, mmkv, callback))
        } else {
            AlbumHelper.restorePhotosStatic(
                context, selected, datas, mmkv, callback
            )
        }
    }

    /**
     * Builds the callback for the permission request.
     */
    private fun onPermissionResult(
        context: Context,
        selected: List<String>,
        datas: PhotoListParcel,
        mmkv: MMKV,
        callback: () -> Unit):
        OnPermissionCallback = OnPermissionCallback { _, all ->
        if (!all) {
            // Shows a fixed message in a toast and skips the restore and `callback`.
            ToastUtils2.show("获取文件管理权限失败")
        } else {
            AlbumHelper.restorePhotosStatic(
                context, selected, datas, mmkv, callback
            )
        }
    }
}
