/*
 * When the dialog fires, builds a ShortcutInfo from the id and the ref's current text and asks
 * ShortcutHelper to create a photo shortcut.
 */
package com.cytano.gallery.pagerview

import app.config.ShortcutInfo

import com.cytano.gallery.preview.R

import com.afollestad.materialdialogs.MaterialDialog

import app.album.move.ShortcutHelper

import kotlin.jvm.internal.Ref

internal class ShowInputDialog(
    private val activity: ViewPagerActivity,
    private val id: String?,
    private val ref: Ref.ObjectRef<String>
) : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        // A null id becomes the text "null" through Kotlin's nullable toString.
        val shortcutInfo = ShortcutInfo(id.toString(), ref.element, R.mipmap.ic_icon_circle)
        ShortcutHelper.INSTANCE.createPhotoShortcut(activity, shortcutInfo)
    }
}
