/*
 * A dialog callback that ignores the dialog and does nothing.
 */
package app.album.move

import android.app.Dialog

private object IgnoreDialogAction2 : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {

    }
}
