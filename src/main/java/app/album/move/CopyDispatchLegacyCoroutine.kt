/*
 * ShowCopyDialog chooses this path below API 30. It runs CopyFilesLegacyCoroutine on
 * Dispatchers.IO and returns when that loop ends. No cancel flag is taken, so the dialog's cancel
 * button does not reach this path.
 */
package app.album.move

import android.app.AlertDialog
import android.net.Uri
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Android 10 及以下使用 CopyFilesLegacyCoroutine 复制文件到指定相册。
 */
suspend fun CopyDispatchLegacyCoroutine(
    albumName: Ref.ObjectRef<String>,
    uris: List<Uri>,
    activity: AppCompatActivity,
    copied: Ref.IntRef,
    size: Int,
    txtStatus: Ref.ObjectRef<TextView>,
    progressBar: Ref.ObjectRef<ProgressBar>,
    progressDialog: AlertDialog,
    materialDialog: MaterialDialog,
    onDone: () -> Unit
) {
    withContext(Dispatchers.IO) {
        // Arguments follow CopyFilesLegacyCoroutine's parameter order, and copied arrives at zero
        // from the dialog.
        CopyFilesLegacyCoroutine(
            albumName,
            uris,
            activity,
            copied,
            size,
            txtStatus,
            progressBar,
            progressDialog,
            materialDialog,
            onDone
        )
    }
}
