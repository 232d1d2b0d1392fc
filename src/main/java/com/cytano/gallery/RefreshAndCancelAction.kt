/*
 * Posts 1 on the first channel and sets the given list as the photo page's selection. It then
 * calls updateMenuVisibility with false and an empty string.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.event.LiveEventPoster

class RefreshAndCancelAction(
    private val activity: MainActivity,
    private val list: List<MediaFile>
) : () -> Unit {
    override fun invoke() {
        LiveEventPoster.postFirstChannel(1)
        activity.photoFream.setSelectedItems(list)
        activity.updateMenuVisibility(false, "")
    }
}
