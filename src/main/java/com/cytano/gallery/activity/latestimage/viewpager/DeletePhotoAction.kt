/*
 * Removes the current page's record from the stored history and from the pager, or leaves the
 * screen when that page was the last one.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import adapter.HistoryImageViewPagerAdapter
import app.store.HistoryImagesStore

internal class DeletePhotoAction(private val activity: HistoryImageViewPageActivity) : () -> Unit {
    override fun invoke() {

        //处理删除
        activity.setChanged(true)
        val photo = activity.currentPhoto()
        val adapter = activity.binding.viewPager.adapter as HistoryImageViewPagerAdapter
        if (photo != null) {
            //delete history image
            val history = HistoryImagesStore.load()
            // Only the first record with a matching uuid is removed, and the break ends the loop
            // right after the list changes.
            for (deletedPhoto in history.records()) {
                if (deletedPhoto.uuid() == photo.uuid()) {
                    history.records().remove(deletedPhoto)
                    break
                }
            }
            // The whole history is written back even when no record matched.
            HistoryImagesStore.save(history)
            val list = adapter.items()
            if (list.size != 1) {
                adapter.removeItem(activity.binding.viewPager.currentItem)
            } else {
                activity.onBackPressed()
            }
        }


    }
}
