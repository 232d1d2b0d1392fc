/*
 * A suspend wrapper that forwards every argument unchanged, including the shared cancel flag,
 * views and dialogs, and returns only after moveUris finishes.
 */
package app.album.move

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * 在 IO 线程调用 [moveUris]。
 */
suspend fun CopyCoroutine(
    album: GridItem,
    uris: List<Uri>,
    context: Context,
    cancelled: BooleanRef,
    txtStatus: TextView,
    progressBar: ProgressBar,
    progressDialog: AlertDialog,
    onDone: () -> Unit,
    materialDialog: MaterialDialog
) {
    // withContext suspends the caller rather than blocking it, so a main-thread caller stays free
    // while moveUris runs.
    withContext(Dispatchers.IO) {
        moveUris(album, uris, context, cancelled, txtStatus, progressBar, progressDialog, onDone, materialDialog)
    }
}
