/*
 * Deletes one library photo through PhotoActionMenu.delete and then updates the history pager.
 * AfterConfirmAction is the callback handed to delete: it either drops the current page and marks
 * the activity result as changed, or leaves the screen when that page is the only one.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import adapter.HistoryImageViewPagerAdapter
import app.album.api.Photo
import utils.PhotoActionMenu

internal class ConfirmPhotoAction constructor(
    private val activity: HistoryImageViewPageActivity,
    private val photo: Photo,
    private val adapter: HistoryImageViewPagerAdapter,
    private val activityView: HistoryImageViewPageActivity
) : () -> Unit {

    override fun invoke() {
        // Wraps the single photo in a one-element list, the form that delete takes.
        val photos = arrayOf(photo)
        PhotoActionMenu.delete(activity, photos.toList(), AfterConfirmAction(adapter, activityView))
    }

    private class AfterConfirmAction constructor(
        private val adapter: HistoryImageViewPagerAdapter,
        private val activity: HistoryImageViewPageActivity
    ) : () -> Unit {
        override fun invoke() {
            //删除，刷新
            val list = adapter.items()
            if (list.size != 1) {
                adapter.removeItem(activity.binding.viewPager.currentItem)
                activity.setChanged(true)
            } else {
                activity.onBackPressed()
            }
        }
    }
}
