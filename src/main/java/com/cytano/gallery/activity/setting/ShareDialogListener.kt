/*
 * Handles a pick in a MaterialDialog list for a shared URI: index 0 shares it with the MIME type
 * guessed from the name, 1 opens it in another app and 2 saves it to Downloads. The name is a
 * shared Ref read at the time of the choice, so a name set after the listener is built is still
 * used.
 */
package com.cytano.gallery.activity.setting

import android.net.Uri
import app.album.move.StoragePermissions
import app.file.FilePathUtils
import share.ShareHelper
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

internal class ShareDialogListener(
        private val name: Ref.ObjectRef<String>,
    private val uri: Uri,
    private val activity: FileHelperActivity
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(materialDialog: MaterialDialog, index: Int, charSequence: CharSequence) {
        run {
            fun onShareChoice(index: Int) {
                when (index) {
                    0 -> {
                        // 分享
                        val mimeType = FilePathUtils.getMimeType(name.element)
                        val uris = arrayListOf(uri)
                        ShareHelper.share(
                            uris = uris,
                            mimeType = mimeType,
                            activity = activity,
                            extras = arrayListOf(ShareHelper.getFileAuthority())
                        )
                    }
                    1 -> {
                        // 打开外部应用
                        activity.openUriExternally(uri)
                    }
                    // Saving goes through the storage permission request, which receives a
                    // DownloadLaunchAction as its action instead of copying directly; other
                    // indices do nothing.
                    2 -> {
                        // 保存到本地
                        StoragePermissions.requestStoragePermission(
                            activity,
                            DownloadLaunchAction(
                                name = name,
                                activity = activity,
                                uri = uri
                            )
                        )
                    }
                }
            }

            onShareChoice(index)
        }
    }
}
