/*
 * Wraps a no-argument action as a Function0 that simply runs it.
 */
package app.album.move

internal class NestedActionWrapper(
    private val action: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        action.invoke()
    }
}
