/*
 * Copies the text passed with a dialog into the shared reference as a String, replacing any
 * earlier value.
 */
package app.album.move

import android.app.Dialog
import kotlin.jvm.internal.Ref

private class TextInputCapture2(private val newName: Ref.ObjectRef<String>) :
    ((Dialog, CharSequence) -> Unit) {
    override fun invoke(dialog: Dialog, text: CharSequence) {
        newName.element = text.toString()
    }
}
