package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dismisses the captured dialog, not the one passed to invoke.
 */
class DismissAction(private val dialog: MaterialDialog) : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
