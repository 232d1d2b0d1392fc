package app.album.move

internal object NoOpDialogCallback : Function1<h3.c_2, Unit> {
    /**
     * Accepts the dialog and does nothing.
     */
    override fun invoke(it: h3.c_2) {}
}
