/*
 * Popup dismiss listener that does nothing when the menu closes.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.widget.PopupMenu

class EmptyDismissListener : PopupMenu.OnDismissListener {
    override fun onDismiss(menu: PopupMenu?) {}
}
