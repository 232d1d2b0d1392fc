/*
 * Handles a pick in a MaterialDialog list for a local file: it builds a FileProvider URI for the
 * file under the given display name, then acts on the chosen index. Index 0 shares it with its
 * MIME type, 1 opens it in another app, 2 copies it to the album and 3 moves it to the privacy
 * album, each with a no-op follow-up action; any other index does nothing.
 */
package com.cytano.gallery.activity.setting

import android.net.Uri
import androidx.core.content.FileProvider
import app.album.move.AlbumHelper
import app.file.FilePathUtils
import share.ShareHelper
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File

internal class FileUriDialogListener(
        private val activity: FileHelperActivity,
        private val authority: String,
        private val file: File,
        private val fileName: String
) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(materialDialog: MaterialDialog, index: Int, charSequence: CharSequence) {
        run {
            // The URI is built before the index is checked, so even an unhandled index calls
            // getUriForFile, which throws IllegalArgumentException if the file lies outside the
            // provider's configured paths.
            val uri: Uri = FileProvider.getUriForFile(activity, authority, file, fileName)

            fun onFileChoice(index: Int) {
                when (index) {
                    0 -> {
                        // 分享
                        val mimeType = FilePathUtils.getMimeType(fileName)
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
                    2 -> {
                        // 复制到相册
                        AlbumHelper.showCopyToAlbumWithProgress(
                            activity = activity,
                            uris = arrayListOf(uri),
                            NoOpRightAction
                        )
                    }
                    3 -> {
                        // 移动到隐私相册
                        AlbumHelper.showMoveToPrivacyAlbumWithProgress(
                            activity = activity,
                            uris = arrayListOf(uri),
                            NoOpLeftAction
                        )
                    }
                }
            }

            onFileChoice(index)
        }
    }
}
