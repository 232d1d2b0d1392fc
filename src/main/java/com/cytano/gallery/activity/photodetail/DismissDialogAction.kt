package com.cytano.gallery.activity.photodetail

import com.afollestad.materialdialogs.MaterialDialog

/** Dismisses the captured item; the callback argument is ignored. */
internal class DismissDialogAction(private val mediaItem: MaterialDialog) : (MaterialDialog) -> Unit {
    /**
     * Any item passed in triggers dismissal of the captured one instead.
     */
    override fun invoke(p1: MaterialDialog) = mediaItem.dismiss()
}
