/*
 * Runs the API 30+ copy path on Dispatchers.IO. ShowCopyDialog launches it from the activity's
 * lifecycleScope, and it suspends until CopyFilesCoroutine has gone through every URI. The Ref
 * holders are passed on as the same objects, so the counter, cancel flag and views stay shared
 * with the dialog.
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
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Android 11+ 使用 CopyFilesCoroutine 复制文件到指定相册。
 */
suspend fun CopyDispatchCoroutine(
    albumName: Ref.ObjectRef<String>,
    uris: List<Uri>,
    activity: AppCompatActivity,
    cancelled: BooleanRef,
    copied: Ref.IntRef,
    size: Int,
    txtStatus: Ref.ObjectRef<TextView>,
    progressBar: Ref.ObjectRef<ProgressBar>,
    progressDialog: AlertDialog,
    materialDialog: MaterialDialog,
    onDone: () -> Unit
) {
    // lifecycleScope.launch starts on the main thread, so this switch keeps file reads, writes and
    // directory creation off it.
    withContext(Dispatchers.IO) {
        CopyFilesCoroutine(
            albumName,
            uris,
            activity,
            cancelled,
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
