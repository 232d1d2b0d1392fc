/*
 * Refreshes the photo pager after a change. It marks pager.changed, then either redraws the
 * current page and posts 2 on both LiveEventPoster channels, or removes the current page from the
 * adapter, or closes through back press. The branch depends first on whether fromSource equals
 * AppConstants.codeOne and then on closeIfEmpty, and every branch does its UI work through
 * runOnUiThread.
 */
package com.cytano.gallery.pagerview

import app.core.AppConstants
import app.preview.PhotoPagerAdapter
import app.event.LiveEventPoster

class PageRefreshAction(private val pager: ViewPagerActivity, private val activity:ViewPagerActivity, private val closeIfEmpty:Boolean) : Function0<Unit> {
    override fun invoke() {
        pager.changed = true
        if (pager.fromSource == AppConstants.codeOne) {
            val adapter = pager.binding.viewPager.adapter as PhotoPagerAdapter
            activity.runOnUiThread(Runnable{
                adapter.notifyItemChanged(pager.binding.viewPager.currentItem)
                LiveEventPoster.postSecondChannel(2)
                LiveEventPoster.postFirstChannel(2)
            })
        } else if (!closeIfEmpty) {
            val adapter = pager.binding.viewPager.adapter as PhotoPagerAdapter
            activity.runOnUiThread(Runnable { adapter.removeItem(pager.binding.viewPager.currentItem) })
        } else {
            activity.runOnUiThread(Runnable { pager.onBackPressed() })
        }
    }
}
