/*
 * Zero-argument callback that dismisses the given MaterialDialog first and only then runs onDone,
 * so onDone sees it closed.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

/** 关闭后再执行 onDone 的回调包装 */
internal class DismissThenCallback(private val dialog: MaterialDialog, private val onDone: () -> Unit) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        dismissAndInvoke()
    }

    fun dismissAndInvoke() {
        dialog.dismiss()
        onDone()
    }
}
