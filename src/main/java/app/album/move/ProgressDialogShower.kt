/*
 * When invoked as a dialog callback, it shows a progress dialog with a Cancel button and starts
 * copyToDirectory in the activity's lifecycle scope. The Cancel button only sets a shared flag
 * that the copy loop reads. Dismissing both dialogs and running onDone are left to the copy once
 * its loop ends. The dialog passed to invoke is not used.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cytano.gallery.preview.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class ProgressDialogShower(
    private val context: Context,
    private val folder: Ref.ObjectRef<String?>,
    private val uris: List<Uri>,
    private val parentDialog: MaterialDialog,
    private val onDone: () -> Unit
) : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        val alertBuilder = AlertDialog.Builder(context)
        alertBuilder.setTitle(R.string.move_to_privicy_album)
        val progressView = LayoutInflater.from(context).inflate(R.layout.progress, null)
        val progressBar = progressView.findViewById<View>(R.id.progress) as ProgressBar
        val progressText = progressView.findViewById<TextView>(R.id.txtStatus)
        val cancelled = Ref.BooleanRef()
        alertBuilder.setView(progressView)
        alertBuilder.setNegativeButton(R.string.cancel) { _, _ ->
            cancelled.element = true
        }
        // show() returns the dialog that copyToDirectory later dismisses.
        val progressDialog = alertBuilder.show()
        // Throws ClassCastException if the context is not an AppCompatActivity.
        val activity = context as AppCompatActivity
        // lifecycleScope cancels the copy if the activity is destroyed.
        activity.lifecycleScope.launch {
            copyToDirectory(
                folder, uris, activity, cancelled,
                progressText, progressBar, progressDialog, parentDialog, onDone
            )
        }
    }
}
