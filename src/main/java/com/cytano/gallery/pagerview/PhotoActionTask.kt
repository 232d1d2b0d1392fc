/*
 * Callback that opens the add-to-album dialog for one photo, handing it a page refresh action and
 * an updater that rewrites the shown page's id.
 */
package com.cytano.gallery.pagerview

import app.preview.PhotoPagerAdapter
import app.album.move.AlbumHelper
import app.album.api.Photo

class PhotoActionTask(
    private val activity: ViewPagerActivity,
    private val photo: Photo,
    private val host: ViewPagerActivity,
    private val flag: Boolean
) : () -> Unit {
    class ItemUpdater(private val activity: ViewPagerActivity) : (Long, Long, String) -> Unit {
        // Stores the new id for the page that is currently shown.
        fun updateCurrentItem(itemId: Long, photoId: Long, filePath: String) {
            val adapter = activity.binding.viewPager.adapter as PhotoPagerAdapter
            // Only photoId is used, stored as text at the index the pager shows when this runs;
            // itemId and filePath are ignored.
            adapter.photoIds[activity.binding.viewPager.currentItem] = photoId.toString()
        }

        override fun invoke(itemId: Long, photoId: Long, filePath: String) {
            updateCurrentItem(itemId, photoId, filePath)
        }
    }

    override fun invoke() {
        AlbumHelper.showAddToAlbumDialog(activity, photo, PageRefreshAction(host, activity, flag), ItemUpdater(host))
    }
}
