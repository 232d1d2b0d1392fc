/*
 * When called, posts 1 on the first channel and then 1 on the second, in that order.
 */
package com.cytano.gallery

import app.event.LiveEventPoster

object ApplyFlagsOnlyAction : () -> Unit {
    override fun invoke() {
        LiveEventPoster.postFirstChannel(1)
        LiveEventPoster.postSecondChannel(1)
    }
}
