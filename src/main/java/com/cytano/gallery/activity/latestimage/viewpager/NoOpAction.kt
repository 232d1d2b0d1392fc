/*
 * Callback that does nothing; confirmDelete passes it alongside DeletePhotoAction.
 */
package com.cytano.gallery.activity.latestimage.viewpager

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
