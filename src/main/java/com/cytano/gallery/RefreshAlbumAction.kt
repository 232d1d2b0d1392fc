/*
 * Reloads the activity's photo page, as ConfirmSelectionAction does after copying from page 0.
 */
package com.cytano.gallery

class RefreshAlbumAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.photoFream.refresh()
    }
}
