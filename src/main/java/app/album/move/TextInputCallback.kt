/*
 * Stores each text reported by the MaterialDialog input into the shared ref, replacing the
 * previous value, so later readers see the latest entry.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

/**
 * 文本输入回调，实时更新输入的内容
 *
 * @param str 用于存储输入文本的引用
 */
class TextInputCallback(private val str :Ref.ObjectRef<String>) : Function2<MaterialDialog, CharSequence, Unit> {

    override fun invoke(p1: MaterialDialog, p2: CharSequence) {
        str.element = p2.toString()
    }
}
