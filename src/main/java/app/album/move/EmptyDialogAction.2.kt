package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

/**
 * 空操作的对话框回调
 */
object EmptyDialogAction : Function1<MaterialDialog, Unit> {

    /**
     * A shared, stateless no-op wherever a MaterialDialog callback is required.
     */
    override fun invoke(p1: MaterialDialog) {
        // Do nothing
    }
}
