/*
 * Handles a pick in a dialog list by setting the grid's column count from the picked position,
 * storing it in the timeline config and saving it, then reselecting any pending photo.
 */
package com.cytano.gallery.activity.photodetail

import androidx.recyclerview.widget.GridLayoutManager
import app.config.AppConfig
import app.config.PhotoTimeLineConfig
import com.afollestad.materialdialogs.MaterialDialog

class SpanPickListener(
    private val layoutManager: GridLayoutManager,
    private val config: PhotoTimeLineConfig,
    private val activity: PhotoListActivity,
) : Function3<MaterialDialog, Int, CharSequence, Unit> {

    override fun invoke(
        menuItem: MaterialDialog,
        position: Int,
        text: CharSequence,
    ) {
        // The position is zero-based, so picking the third item (position 2) gives 3 columns.
        layoutManager.spanCount = position + 1
        // Stored as a byte, so counts above 127 would wrap to negative values.
        config.spanCount = layoutManager.spanCount.toByte()
        AppConfig.save()
        pendingSelection(activity)?.let { pendingId ->
            activity.selectPhoto(activity.photoById(pendingId))
        }
    }
}
