package app.album.move

import dialogs.SheetDialog

object NoOpDialogAction {
    /**
     * Sheet callback that does nothing when the action fires.
     */
    fun ignore(@Suppress("UNUSED_PARAMETER") it: SheetDialog): Unit {
        // no-op
    }
}
