/*
 * Stores each text the dialog reports into the shared ref, replacing the previous value; the
 * dialog argument is not used.
 */
package app.album.move

import android.app.Dialog
import kotlin.jvm.internal.Ref

class TextInputCapture(private val textHolder: Ref.ObjectRef<String>) : (Dialog, CharSequence) -> Unit {
    override fun invoke(dialog: Dialog, text: CharSequence) {
        onTextInput(dialog, text)
    }

    private fun onTextInput(dialog: Dialog, text: CharSequence) {
        textHolder.element = text.toString()
    }
}
