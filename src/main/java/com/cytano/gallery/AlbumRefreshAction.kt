/*
 * Zero-argument callback that hides the menu, refreshes the album fragment, then posts code 2 on
 * the second and first event channels.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

internal class AlbumRefreshAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.updateMenuVisibility(false, "")
        activity.albumFream.refresh()
        LiveEventPoster.postSecondChannel(2)
        LiveEventPoster.postFirstChannel(2)
    }
}
