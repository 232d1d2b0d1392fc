/*
 * Opens AlbumHelper's move-to-privacy-album dialog for this single photo. It passes a
 * PhotoRefreshAction, built from the same pager, photo and closeIfEmpty, as the follow-up.
 */
package com.cytano.gallery.pagerview

import app.album.move.AlbumHelper
import app.album.api.Photo

class PhotoUpdateAction(
        private val activity:ViewPagerActivity,
        private val photo:Photo,
        private val pager:ViewPagerActivity,
        private val closeIfEmpty:Boolean
) : Function0<Unit> {
    override fun invoke() {
        AlbumHelper.showMoveToPrivacyAlbumDialog(
                activity,
                mutableListOf(photo),
                PhotoRefreshAction(pager,photo,closeIfEmpty, activity)
        )
    }
}
