/*
 * Runs the photo editor's two coroutine jobs, chosen by label. Label 0 shows the save-choice
 * dialog and returns. Any other label collects the view model's save state for as long as the
 * scope lives: it enables the back callback while saving, returns the result and finishes once one
 * exists, and on CONSENT launches the system request. consentResult feeds the user's answer back
 * into the view model.
 */
package k3.activity.editor

import android.app.Activity
import android.app.AlertDialog
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import com.cytano.gallery.preview.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/** PhotoEditorActivity's jobs: 0 asks whether to overwrite the original or save a copy, 1 follows the save (consent, result). */
class EditorJob(private val activity: PhotoEditorActivity, unused: Continuation<*>?, private val label: Int) : (CoroutineScope, Continuation<Unit>) -> Any? {
    /**
     * Starts the suspend body with the caller's continuation, so the call returns either the
     * result or a suspension marker.
     */
    override fun invoke(scope: CoroutineScope, cont: Continuation<Unit>): Any? = (suspend { run() }).startCoroutineUninterceptedOrReturn(cont)

    private suspend fun run() {
        if (label == 0) {
            AlertDialog.Builder(activity).setTitle(R.string.editor_save_title)
                .setItems(R.array.editor_save_choices) { _, which -> activity.startSave(which == 0) }
                .setOnDismissListener { activity.saveRequested = false }.show()
            return
        }
        val model = activity.viewModel.value
        model.state.collect { state ->
            activity.resultCallback.isEnabled = activity.isSaving
            model.result?.let { activity.setResult(Activity.RESULT_OK, it); activity.finish() }
            if (state == EditorState.CONSENT) {
                // Moving to WAITING_CONSENT before launching means the request starts once. A
                // later or repeated collection of the state no longer sees CONSENT.
                model.state.value = EditorState.WAITING_CONSENT
                activity.cropLauncher.launch(IntentSenderRequest.Builder(model.consent!!).build())
            }
        }
    }

    companion object {
        /** The answer to the overwrite consent: granted saves again over the original, refused returns to idle. */
        @JvmStatic fun consentResult(activity: PhotoEditorActivity, resultCode: Int) {
            val model = activity.viewModel.value
            // Passing consented as true makes a second refusal show an error instead of asking
            // again.
            if (resultCode == Activity.RESULT_OK) model.save(true, true) else model.state.value = EditorState.IDLE
        }
    }
}

/** Holds back while the editor saves. */
class BackCallback : OnBackPressedCallback(false) {
    /**
     * The empty body swallows back presses while the callback is enabled. It starts disabled.
     */
    override fun handleOnBackPressed() {}
}
