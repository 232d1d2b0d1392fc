/*
 * Text-input callback that copies each received CharSequence into the shared string ref,
 * overwriting the previous value; the dialog argument is unused.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/** 输入文本回调包装 */
internal class InputTextCallback(private val input: Ref.ObjectRef<String>) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(p1: MaterialDialog, p2: CharSequence) {
        onTextChanged(p1, p2)
    }

    fun onTextChanged(dialog: MaterialDialog, text: CharSequence) {
        input.element = text.toString()
    }
}
