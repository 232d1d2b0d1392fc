/*
 * Removes the photo's PrivacyMediaStore record by path, then dismisses the dialog and runs onDone,
 * in that order.
 */
package app.album.move

import android.app.Dialog
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto

class RemoveAndDismissAction(private val photo: PrivacyPhoto, private val dialog: Dialog, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        // 移除
        PrivacyMediaStore.removeMedia(photo.path)
        dialog.dismiss()
        onDone.invoke()
    }
}
