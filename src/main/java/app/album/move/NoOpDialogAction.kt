/*
 * Accepts a dialog and does nothing, for callbacks needing no action.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

object NoOpDialogAction {
    fun ignore(@Suppress("UNUSED_PARAMETER") it: MaterialDialog): Unit {
        // no-op
    }
}
