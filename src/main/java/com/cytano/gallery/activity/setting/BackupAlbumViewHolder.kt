/*
 * Binds one row of the backup album list. Each row view carries its UploadAlbum in its tag, and
 * the switch keeps that album's dateAdded value, as a string, in or out of the BackUpAlbumStore id
 * set. Turning the switch on also passes the album to the callback; turning it off only removes
 * the id.
 */
package com.cytano.gallery.activity.setting

import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.album.move.AlbumHelper
import app.backup.BackUpAlbumStore
import com.cytano.gallery.preview.R

class BackupAlbumViewHolder(
    @get:JvmName("getRootView") val view: View,
    cliclCallback: (UploadAlbum) -> Unit,
    galleryAdapter: BackupAlbumSettingsActivity.GalleryAdapter,
) : RecyclerView.ViewHolder(view) {

    val pickerImage: ImageView = view.findViewById(R.id.picker_image)
    val address: TextView = view.findViewById(R.id.addr)
    val size: TextView = view.findViewById(R.id.size)
    val closeSwitch: SwitchCompat = view.findViewById(R.id.close)

    init {
        // This haptic tick runs once when the holder is created, not on each click.
        closeSwitch.performHapticFeedback(
            HapticFeedbackConstants.LONG_PRESS,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        closeSwitch.setOnClickListener { v ->
            val galleryData = view.tag as? UploadAlbum ?: return@setOnClickListener
            if ((v as SwitchCompat).isChecked) {
                BackUpAlbumStore.INSTANCE.addIds(arrayListOf(galleryData.dateAdded.toString()))
                cliclCallback.invoke(galleryData)
            } else {
                BackUpAlbumStore.INSTANCE.removeIds(arrayListOf(galleryData.dateAdded.toString()))
            }
            AlbumHelper.performHapticTick(v)
        }
    }

}
