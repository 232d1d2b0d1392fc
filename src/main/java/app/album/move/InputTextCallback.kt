package app.album.move

import h3.c_2
import kotlin.jvm.internal.Ref

/** 输入文本回调包装 */
internal class InputTextCallback(private val input: Ref.ObjectRef<String>) : (c_2, CharSequence) -> Unit {
    override fun invoke(p1: c_2, p2: CharSequence) {
        onTextChanged(p1, p2)
    }

    /**
     * Only the latest text is kept. The dialog argument is unused.
     */
    fun onTextChanged(dialog: c_2, text: CharSequence) {
        input.element = text.toString()
    }
}
