/*
 * Copies the text passed with a dialog into the shared reference as a String, replacing its
 * earlier value.
 */
package app.album.move

import android.app.Dialog
import kotlin.jvm.internal.Ref

private class NameInputCapture(private val destNameRef: Ref.ObjectRef<String>) :
    ((Dialog, CharSequence) -> Unit) {
    override fun invoke(dialog: Dialog, text: CharSequence) {
        destNameRef.element = text.toString()
    }
}
