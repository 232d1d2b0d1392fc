/*
 * Completion callback that PhotoUpdateAction passes to the move dialog. It marks the pager as
 * changed and calls ViewPagerActivity.removePhotoAt with the current page index. It then updates
 * the pager along the same three branches as PageRefreshAction, but posts no events.
 */
package com.cytano.gallery.pagerview

import app.core.AppConstants
import app.preview.PhotoPagerAdapter
import app.album.api.Photo

class PhotoRefreshAction(private val pager: ViewPagerActivity,private val photo:Photo,private val closeIfEmpty:Boolean,private val activity:ViewPagerActivity) : Function0<Unit> {
    override fun invoke() {
        pager.changed = true
        ViewPagerActivity.removePhotoAt(
                pager, photo,
                pager.binding.viewPager.currentItem,
                closeIfEmpty
        )

        // Only the first and last branches go through runOnUiThread. In the middle branch,
        // removeItem runs on whatever thread calls invoke.
        if (pager.fromSource == AppConstants.codeOne) {
            val adapter = pager.binding.viewPager.adapter as PhotoPagerAdapter
            activity.runOnUiThread(Runnable {
                adapter.notifyItemChanged(pager.binding.viewPager.currentItem)
            })
        } else if (!closeIfEmpty) {

            (pager.binding.viewPager.adapter as PhotoPagerAdapter).removeItem(pager.binding.viewPager.currentItem)
        } else {

            activity.runOnUiThread(Runnable { pager.onBackPressed() })
        }
    }
}
