/*
 * Dialog callback that does nothing when a button needs no action.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

internal object NoOpConfirmCallback : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {}
}
