/*
 * Forwards each invocation to the wrapped callback, unchanged and with nothing added.
 */
package app.album.move

class InvokeCallbackAction(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
