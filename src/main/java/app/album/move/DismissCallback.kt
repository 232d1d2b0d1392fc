package app.album.move

internal class DismissCallback(
    private val action: () -> Unit
) : Function1<h3.c_2, Unit> {
    /**
     * Ignores the dialog argument and runs the action.
     */
    override fun invoke(dialog: h3.c_2) {
        action.invoke()
    }
}
