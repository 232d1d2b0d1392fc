/*
 * Runs the wrapped callback first, then dismisses the dialog.
 */
package app.album.move

import android.app.Dialog

class DismissAfterCallback(private val callback: () -> Unit, private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        callback.invoke()
        dialog.dismiss()
    }
}
