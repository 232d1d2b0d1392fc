/*
 * Wraps a no-argument action in a Function0 that runs it unchanged.
 */
package app.album.move

internal class UnitActionAdapter(
    private val action: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        action.invoke()
    }
}
