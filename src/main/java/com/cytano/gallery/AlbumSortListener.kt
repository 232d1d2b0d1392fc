/*
 * Dialog callback that turns the checked buttons of two radio groups into an album sort field code
 * and a direction code, then stores them in the album config. It saves the config and posts code 1
 * on the first event channel only when either value changed.
 */
package com.cytano.gallery

import android.widget.RadioGroup
import com.cytano.gallery.preview.R
import app.config.AlbumConfig
import app.config.AppConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.MaterialDialog

internal class AlbumSortListener(
    private val fieldGroup: RadioGroup,
    private val typeGroup: RadioGroup,
    private val albumConfig: AlbumConfig
) : (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) = onSortApplied(p1)

    private fun onSortApplied(dialog: MaterialDialog) {
        // File name maps to 1, recent to 0, modify time to 2 and size to 3; no recognised checked
        // button gives -1.
        val field = when (fieldGroup.checkedRadioButtonId) {
            R.id.sort_field_file_name -> 1
            R.id.sort_field_recent -> 0
            R.id.sort_field_modify_time -> 2
            R.id.sort_field_size -> 3
            else -> -1
        }
        val type = when (typeGroup.checkedRadioButtonId) {
            R.id.sort_type_asc_btn -> 1
            R.id.sort_type_desc_btn -> 0
            else -> -1
        }

        // Both codes are narrowed to Byte before comparing, so an unchanged choice causes no save
        // and no event.
        if (albumConfig.albumSortField != field.toByte() || albumConfig.albumSortType != type.toByte()) {
            albumConfig.albumSortField = field.toByte()
            albumConfig.albumSortType = type.toByte()
            AppConfig.save()
            LiveEventPoster.postFirstChannel(1)
        }
    }
}
