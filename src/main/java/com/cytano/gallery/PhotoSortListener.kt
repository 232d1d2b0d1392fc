/*
 * Dialog callback for the photo timeline sort dialog. It maps the checked radio buttons to a field
 * code and a direction code and stores them in the timeline config. Only when either value changed
 * does it save and post code 1 on the second event channel.
 */
package com.cytano.gallery

import android.widget.RadioGroup
import com.cytano.gallery.preview.R
import app.config.AppConfig
import app.config.PhotoTimeLineConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.MaterialDialog

internal class PhotoSortListener(
    private val fieldGroup: RadioGroup,
    private val typeGroup: RadioGroup,
    private val photoConfig: PhotoTimeLineConfig
) : (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) = onPhotoSortApplied(p1)

    private fun onPhotoSortApplied(dialog: MaterialDialog) {
        // Taken time is the only recognised field; any other checked id, or none, gives -1.
        val field = when (fieldGroup.checkedRadioButtonId) {
            R.id.sort_field_taken_time -> 0
            else -> -1
        }
        val type = when (typeGroup.checkedRadioButtonId) {
            R.id.sort_type_asc_btn -> 1
            R.id.sort_type_desc_btn -> 0
            else -> -1
        }

        // Ascending gives 1 and descending 0, compared as Byte against the stored values.
        if (photoConfig.sortField != field.toByte() || photoConfig.descOrAsc != type.toByte()) {
            photoConfig.sortField = field.toByte()
            photoConfig.descOrAsc = type.toByte()
            AppConfig.save()
            LiveEventPoster.postSecondChannel(1)
        }
    }
}
