/*
 * Callback that hides the menu, clears the photo fragment's selection, and posts code 2 on the
 * second event channel and then the first.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

internal class PhotoRefreshAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.updateMenuVisibility(false, "")
        activity.photoFream.cancelSelection()
        LiveEventPoster.postSecondChannel(2)
        LiveEventPoster.postFirstChannel(2)
    }
}
