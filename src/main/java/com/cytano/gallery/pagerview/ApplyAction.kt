/*
 * Callback that prepares the recycle bin store, then deletes or trashes one photo, turning an
 * IOException into a toast.
 */
package com.cytano.gallery.pagerview

import android.widget.RadioButton
import app.album.api.Photo
import app.store.RecycleBinStore
import java.io.IOException
import toast.ToastUtils2

class ApplyAction(
    private val activity: ViewPagerActivity,
    private val button: RadioButton,
    private val photo: Photo,
    private val position: Int,
    private val flag: Boolean
) : () -> Unit {
    override fun invoke() {
        // Set before the try block, so the activity counts as changed even when preparation or
        // deletion throws.
        activity.setChanged(true)
        try {
            RecycleBinStore.ensureReady()
            ViewPagerActivity.deleteOrTrashPhoto(activity, activity, button.isChecked, photo, position, flag)
        } catch (e: IOException) {
            ToastUtils2.show("\u624b\u673a\u73af\u5883\u5f02\u5e38\uff0c\u53ef\u80fd\u9020\u6210\u5e94\u7528\u5d29\u6e83\u3002")
        }
    }
}
