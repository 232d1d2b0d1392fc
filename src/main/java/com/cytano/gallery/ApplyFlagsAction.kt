/*
 * When called, posts 1 on the first event channel and then 1 on the second.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

object ApplyFlagsAction : () -> Unit {
    override fun invoke() {
        LiveEventPoster.postFirstChannel(1)
        LiveEventPoster.postSecondChannel(1)
    }
}
