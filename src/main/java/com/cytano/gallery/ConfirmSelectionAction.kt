/*
 * Chooses what the copy dialog gets from the pager page that is showing. On page 0 it passes the
 * photo page's selected items and reloads that page afterwards. On page 1 it turns the selected
 * albums into their photos and finishes with FinishSelectionAction.
 */
package com.cytano.gallery

import app.album.move.AlbumHelper
import com.cytano.gallery.activity.album.AlbumFream

class ConfirmSelectionAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Any other page index does nothing.
        if (activity.viewPager2.currentItem == 0) {
            AlbumHelper.showCopyPhotosDialog(
                activity,
                activity.photoFream.selectedItems,
                RefreshAlbumAction(activity)
            )
        } else if (activity.viewPager2.currentItem == 1) {
            // Takes each selected album's id, keeps each app photo whose albumId is among those
            // ids, and converts it to MediaFile.
            val selectedPhotos = (activity.albumFream.galleryAdapter as AlbumFream.GalleryAdapter).selectedAlbums().map(
                ExtractIdMapper::extractId
            ).run {
                MyApplication.app.photos.filter(
                    InListFilter(this)::isInList
                ).map(
                    ToEntityMapper::toEntity
                )
            }
            AlbumHelper.showCopyPhotosDialog(
                activity,
                selectedPhotos,
                FinishSelectionAction(activity)
            )
        }
    }
}
