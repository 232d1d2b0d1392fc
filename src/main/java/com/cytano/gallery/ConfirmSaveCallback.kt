/*
 * On confirm, dismisses the dialog and copies the index array in the holder into the config's
 * selected indices. It then saves and posts 2 on the second channel.
 */
package com.cytano.gallery

import app.config.AppConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

class ConfirmSaveCallback(private val holder: Ref.ObjectRef<IntArray>) {
    fun onConfirmSave(dialog: MaterialDialog) {
        dialog.dismiss()
        // The holder is read only at confirm time, so if IndexChangedListener shares this holder,
        // this sees the last array it wrote.
        AppConfig.config.editPhotoIntent.selectedIndices =
            holder.element.toList()
        AppConfig.save()
        LiveEventPoster.postSecondChannel(2)
    }
}
