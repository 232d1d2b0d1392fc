/*
 * Input-dialog callback that stores the entered text as a String in a shared Ref for later reads.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

internal class TextCaptureListener(
    private val text: kotlin.jvm.internal.Ref.ObjectRef<String?>
) : Function2<MaterialDialog, CharSequence, Unit> {
    override fun invoke(dialog: MaterialDialog, name: CharSequence) {
        text.element = name.toString()
    }
}
