/*
 * Adapts a no-argument action into a dialog callback that ignores the dialog.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissCallback(
    private val action: () -> Unit
) : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        action.invoke()
    }
}
