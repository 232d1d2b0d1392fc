/*
 * A dialog callback that ignores its dialog and returns Unit.
 */
package app.album.move

import android.app.Dialog

object IgnoreDialogCallback : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) = Unit
}
