/*
 * PopupMenu dismiss listener whose onDismiss does nothing for any menu.
 */
package com.cytano.gallery.pagerview

import android.widget.PopupMenu

//1.解决Menu菜单关闭的监听
class PopupDismissListener : PopupMenu.OnDismissListener {
    override fun onDismiss(menu: PopupMenu?) {
    }

}
