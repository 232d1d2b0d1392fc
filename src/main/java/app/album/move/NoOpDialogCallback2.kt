package app.album.move

import h3.c_2

/** 空回调占位 */
internal object NoOpDialogCallback2 : (c_2) -> Unit {
    /**
     * The dialog argument is ignored, and onDismiss returns Unit.
     */
    override fun invoke(p1: c_2) {
        onDismiss(p1)
    }

    fun onDismiss(dialog: c_2) = Unit
}
