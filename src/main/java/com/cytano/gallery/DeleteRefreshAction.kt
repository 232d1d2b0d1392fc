/*
 * Callback that clears the photo fragment's selection, then posts code 1 on the second and first
 * event channels.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

internal class DeleteRefreshAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.photoFream.cancelSelection()
        LiveEventPoster.postSecondChannel(1)
        LiveEventPoster.postFirstChannel(1)
    }
}
