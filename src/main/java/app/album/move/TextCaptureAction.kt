/*
 * Text input callback that stores the entered text as a String in a shared holder, replacing any
 * earlier value.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

class TextCaptureAction(private val target : Ref.ObjectRef<String>) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, text: CharSequence) {
        target.element = text.toString()
    }
}
