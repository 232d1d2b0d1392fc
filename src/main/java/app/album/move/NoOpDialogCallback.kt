/*
 * A dialog callback that does nothing with the dialog it receives.
 */
package app.album.move

import android.app.Dialog

object NoOpDialogCallback : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) = Unit
}
