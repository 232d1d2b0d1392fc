/*
 * A no-argument action that does nothing when invoked.
 */
package app.album.move

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
