/*
 * Function that closes the given dialog first and then runs `onDone`.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

class DismissThenInvoke(
    private val dialog: MaterialDialog,
    private val onDone: () -> Unit) : Function0<Unit> {

    override fun invoke() {
        dialog.dismiss()
        onDone()
    }
}
