/*
 * Dialog callback whose invoke forwards to onDismiss, which ignores the dialog and returns Unit.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

/** 空回调占位 */
internal object NoOpDialogCallback2 : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        onDismiss(p1)
    }

    fun onDismiss(dialog: MaterialDialog) = Unit
}
