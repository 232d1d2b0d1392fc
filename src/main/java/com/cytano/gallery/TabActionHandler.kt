/*
 * Callback that opens the move-photos dialog for the current selection on the visible pager page.
 * Page 0 passes the photo fragment's selected items with PhotoRefreshAction. Page 1 passes every
 * app photo that belongs to a selected album, with AlbumRefreshAction. Any other page does
 * nothing.
 */
package com.cytano.gallery

import com.cytano.gallery.activity.album.AlbumFream
import app.album.move.AlbumHelper

internal class TabActionHandler(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (activity.viewPager2.currentItem == 0) {
            AlbumHelper.showMovePhotosDialog(
                activity = activity,
                mediaInfoList = activity.photoFream.selectedItems,
                albumActionCallback = PhotoRefreshAction(activity)
            )
        } else if (activity.viewPager2.currentItem == 1) {
            // This cast throws if the album fragment uses a different adapter type.
            val adapter = activity.albumFream.galleryAdapter as AlbumFream.GalleryAdapter
            val selectedIds = adapter.selectedAlbums().map(IdExtractor)
            val idMatcherFactory = SelectionFilter(selectedIds)
            // Photos are matched to albums by albumId and then converted to MediaFile for the
            // dialog.
            val list = MyApplication.app.photos
                .filter(idMatcherFactory)
                .map(SelectedItemConverter)
            AlbumHelper.showMovePhotosDialog(
                activity = activity,
                mediaInfoList = list,
                albumActionCallback = AlbumRefreshAction(activity)
            )
        }
    }
}
