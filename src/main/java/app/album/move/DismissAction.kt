package app.album.move

import android.app.Dialog

/**
 * Wraps a dialog so closing it can be passed wherever a no-argument callback is expected.
 */
class DismissAction(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
