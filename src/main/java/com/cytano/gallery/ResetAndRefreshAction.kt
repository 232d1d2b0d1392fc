/*
 * Posts 1 on both channels and reloads the album page. It then calls updateMenuVisibility with
 * false and an empty string.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

class ResetAndRefreshAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        LiveEventPoster.postFirstChannel(1)
        LiveEventPoster.postSecondChannel(1)
        activity.albumFream.refresh()
        activity.updateMenuVisibility(false, "")
    }
}
