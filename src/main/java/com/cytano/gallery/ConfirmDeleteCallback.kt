/*
 * On confirm, dismisses the dialog and sets the fixed index list 0, 1, 2, 3 as the selected
 * indices. It then saves the config and posts 1 on the second channel.
 */
package com.cytano.gallery

import app.config.AppConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.MaterialDialog

object ConfirmDeleteCallback {
    fun onConfirmDelete(dialog: MaterialDialog) {
        dialog.dismiss()
        AppConfig.config.editPhotoIntent.selectedIndices =
            listOf(0, 1, 2, 3)
        AppConfig.save()
        LiveEventPoster.postSecondChannel(1)
    }
}
