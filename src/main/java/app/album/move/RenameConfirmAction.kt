/*
 * When invoked, passes the stored edit dialog, preName and the reference's current value to
 * combine. The value is read at call time, so later text captures are seen. The dialog argument is
 * not used.
 */
package app.album.move

import android.app.Dialog
import kotlin.jvm.internal.Ref

/**
 * 重命名之后的动作
 */
internal class RenameConfirmAction(
    private val combine: (Dialog, String, String) -> Unit,
    private val editAlbumNameDialog: Dialog,
    private val preName: String,
    private val nowName: Ref.ObjectRef<String>
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        combine.invoke(editAlbumNameDialog, preName, nowName.element)
    }
}
