/*
 * Turns a picked list index into a grid column count. It sets spanCount to index + 1, then stores
 * that count in the config as a byte and saves.
 */
package com.cytano.gallery

import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import app.config.AppConfig

class ItemPickedListener(private val gridLayoutManager: GridLayoutManager) {
    fun onItemPicked(dialog: MaterialDialog, index: Int, text: CharSequence) {
        // 根据选中的索引更新GridLayoutManager的spanCount
        gridLayoutManager.apply {
            // The index is zero-based, so picking index 2 gives 3 columns, and the saved byte is
            // read back from spanCount.
            spanCount = index + 1
            AppConfig.config.editPhotoIntent.columnCount = spanCount.toByte()
            AppConfig.save()
        }
    }
}
