package app.album.move

import android.app.Dialog
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Wraps a dialog so closing it can be passed wherever a no-argument callback is expected, or as a
 * MaterialDialog callback (which dismisses the captured dialog, not the one passed to invoke).
 */
class DismissAction(private val dialog: Dialog) : () -> Unit, (MaterialDialog) -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
