/*
 * Serves as a MaterialDialog callback that opens a progress dialog and starts the copy. It fills
 * the shared progressBar and txtStatus refs from the inflated layout, resets the shared cancel
 * flag, and launches one of two copy paths on the activity's lifecycleScope according to API
 * level. Those paths update the views and dismiss both dialogs when finished.
 */
package app.album.move

import android.app.AlertDialog
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.preview.R
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * 复制文件到目标相册的进度对话框，显示当前复制进度并根据 Android 版本选择合适的复制方式。
 */
class ShowCopyDialog(private val activity: AppCompatActivity,
                               private val progressBar: Ref.ObjectRef<ProgressBar>,
                               private val txtStatus: Ref.ObjectRef<TextView>,
                               private val cancelled: Ref.BooleanRef,
                               private val uris: List<Uri>,
                               private val albumName: Ref.ObjectRef<String>,
                               private val materialDialog: MaterialDialog,
                               private val onDone: () -> Unit) : Function1<MaterialDialog, Unit>
{
    /**
     * p1 is unused. The materialDialog given at construction is the one the copy path dismisses.
     */
    override fun invoke(p1: MaterialDialog) {
        val progressBuilder = AlertDialog.Builder(activity)
        progressBuilder.setTitle(R.string.copy_to_album)
        val progress = LayoutInflater.from(activity).inflate(R.layout.progress, null)
        // These refs are filled before either launch, so the copy loop's progress updates reach
        // the inflated views.
        progressBar.element = progress.findViewById<View>(R.id.progress) as ProgressBar
        txtStatus.element = progress.findViewById(R.id.txtStatus)

        // Resetting the flag stops a cancel from an earlier run from skipping every item in this
        // one.
        cancelled.element = false
        progressBuilder.setView(progress)
        // AlertDialog buttons also close the dialog. The copy loop only sees the flag when it
        // reaches its next item.
        progressBuilder.setNegativeButton("取消") { _, _ ->
            cancelled.element = true
        }

        val progressDialog = progressBuilder.show()
        // Each invocation gets a fresh counter starting at 0, shared with the copy path.
        val copied = Ref.IntRef()
        val size = uris.size

        // API 30 and up take the path that reads the cancel flag. Older versions run every item
        // regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // android 11
            activity.lifecycleScope.launch {
                CopyDispatchCoroutine(albumName, uris, activity, cancelled, copied, size, txtStatus, progressBar, progressDialog, materialDialog, onDone)
            }
        } else {
            activity.lifecycleScope.launch {
                CopyDispatchLegacyCoroutine(albumName, uris, activity, copied, size, txtStatus, progressBar, progressDialog, materialDialog, onDone)
            }
        }
    }
}
