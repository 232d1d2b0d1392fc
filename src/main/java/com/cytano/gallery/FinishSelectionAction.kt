/*
 * Reloads the album page, then posts 2 on the second channel and then 2 on the first.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

class FinishSelectionAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.albumFream.refresh()
        LiveEventPoster.postSecondChannel(2)
        LiveEventPoster.postFirstChannel(2)
    }
}
