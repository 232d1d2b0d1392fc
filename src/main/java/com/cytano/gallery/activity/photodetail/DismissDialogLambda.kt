package com.cytano.gallery.activity.photodetail

import com.afollestad.materialdialogs.MaterialDialog

/** Dismisses the captured item; the callback argument is ignored. */
internal class DismissDialogLambda(private val mediaItem: MaterialDialog) : (MaterialDialog) -> Unit {
    /**
     * The item passed in is never read; only the captured one is dismissed.
     */
    override fun invoke(p1: MaterialDialog) = mediaItem.dismiss()
}
