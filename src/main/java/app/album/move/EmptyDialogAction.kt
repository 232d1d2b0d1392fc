/*
 * Dialog callback that does nothing, for places that require a callback.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

object EmptyDialogAction : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
    }
}
