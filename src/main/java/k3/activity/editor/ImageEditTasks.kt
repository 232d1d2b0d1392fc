/*
 * Drives ImageEditActivity's session through the EditStage values held in the view model's stage
 * flow. PrepareTask copies the input and moves to Ready. LoadTask collects the stage: at Ready it
 * launches PhotoEditorActivity, and at Done or Failed it finishes the activity. editorResult takes
 * the editor's answer, moves to Saving and runs SaveTask. FileActionRunnable and ReadyListener
 * handle a delayed spinner that appears only if preparing or saving is still under way when the
 * runnable runs.
 */
package k3.activity.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.lifecycle.viewModelScope
import com.cytano.gallery.preview.R
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Copies the input to `cache/image-editor/<id>.input` and names the editor's output beside it; then Ready. */
class PrepareTask(private val model: ImageEditActivity.EditorViewModel, private val uri: Uri, unused: Continuation<*>?) : (CoroutineScope, Continuation<Unit>) -> Any? {
    /**
     * Starts the suspend body with the caller's continuation, returning either the result or a
     * suspension marker.
     */
    override fun invoke(scope: CoroutineScope, cont: Continuation<Unit>): Any? = (suspend { run() }).startCoroutineUninterceptedOrReturn(cont)

    private suspend fun run() {
        try {
            // A fresh random id keeps the input and output files of different sessions apart in
            // workDir; the pair shares the id.
            val id = UUID.randomUUID().toString()
            val input = File(model.workDir, "$id.input")
            withContext(Dispatchers.IO) {
                // A null stream becomes an exception through !!, and the catch below turns it into
                // the invalid-input failure.
                model.getApplication<android.app.Application>().contentResolver.openInputStream(uri)!!.use { i -> input.outputStream().use { i.copyTo(it) } }
            }
            // Both file fields are set before Ready, because LoadTask reads them when it sees
            // Ready.
            model.inputFile = input
            model.outputFile = File(model.workDir, "$id.jpg")
            model.stage.value = EditStage.Ready
        } catch (e: Exception) {
            model.fail(e, R.string.editor_invalid_input)
        }
    }
}

/** The editor's answer: saved (with the saved image's uri) goes on to Saving, anything else closes the session. */
class SaveTask(private val model: ImageEditActivity.EditorViewModel, unused: Continuation<*>?) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, cont: Continuation<Unit>): Any? = (suspend { run() }).startCoroutineUninterceptedOrReturn(cont)

    /** The edit is already written by the editor: the work files go, and the session is Done with its result. */
    suspend fun run() {
        // fail returns Unit, so this line both records the failure and ends run.
        if (model.resultUri == null) return model.fail(null, R.string.editor_save_failed)
        // The work files are deleted on IO before Done is published.
        withContext(Dispatchers.IO) { model.deleteFiles() }
        model.stage.value = EditStage.Done
    }
}

/** Follows the stage: a spinner while preparing or saving, the editor once Ready, the result or error at the end. */
class LoadTask(private val activity: ImageEditActivity, private val container: FrameLayout, private val loadListener: Runnable,
               private val progressBar: ProgressBar, unused: Continuation<*>?) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, cont: Continuation<Unit>): Any? = (suspend { run() }).startCoroutineUninterceptedOrReturn(cont)

    private suspend fun run() {
        val model = activity.viewModel.value
        model.stage.collect { stage ->
            if (stage != EditStage.Preparing && stage != EditStage.Saving) {
                container.removeCallbacks(loadListener)
                progressBar.visibility = View.GONE
            }
            when (stage) {
                EditStage.Ready -> {
                    // Moving to Editing before launching means that a new collection after
                    // recreation sees Editing, not Ready, and does not open the editor twice.
                    model.stage.value = EditStage.Editing
                    activity.resultLauncher.launch(Intent(activity, PhotoEditorActivity::class.java)
                        .putExtra("editor.original_uri", activity.intent.data)
                        .putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(model.inputFile))
                        .putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(model.outputFile)))
                }
                EditStage.Done -> {
                    // The caller receives the saved uri, whether it replaced the original, and
                    // read permission on that uri.
                    activity.setResult(Activity.RESULT_OK, Intent().setData(model.resultUri).putExtra("replaced", model.replaced)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                    activity.finish()
                }
                EditStage.Failed -> {
                    Toast.makeText(activity, model.errorMessageRes, Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
                else -> {}
            }
        }
    }

    companion object {
        @JvmStatic fun editorResult(activity: ImageEditActivity, result: ActivityResult) {
            val model = activity.viewModel.value
            val data = result.data
            // A cancelled editor or a missing uri finishes the activity without setting a result
            // here.
            if (result.resultCode != Activity.RESULT_OK || data?.data == null) return activity.finish()
            model.resultUri = data.data
            model.replaced = data.getBooleanExtra("replaced", false)
            model.stage.value = EditStage.Saving
            // Runs in viewModelScope, so the save is not tied to the activity's lifecycle.
            model.viewModelScope.launch { SaveTask(model, null).run() }
        }
    }
}

/** Shows the spinner (posted 300 ms after start) while the input is prepared or the result saved. */
class FileActionRunnable(private val activity: ImageEditActivity, container: FrameLayout, private val progressBar: ProgressBar, label: Int) : Runnable {
    override fun run() {
        val stage = activity.viewModel.value.stage.value
        // The stage is read again when the runnable runs, so nothing is shown if the work finished
        // within the delay.
        if (stage == EditStage.Preparing || stage == EditStage.Saving) progressBar.visibility = View.VISIBLE
    }
}

/** Drops the pending spinner when the screen's view goes away. */
class ReadyListener(private val container: FrameLayout, private val loadListener: Runnable) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {}
    /**
     * Removing the post keeps the runnable from running against a detached view.
     */
    override fun onViewDetachedFromWindow(v: View) { container.removeCallbacks(loadListener) }
}
