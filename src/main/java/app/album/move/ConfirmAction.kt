/*
 * Dialog callback that ignores its dialog and only runs `onDone`.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

class ConfirmAction(private val onDone: () -> Unit) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        onDone()
    }
}
