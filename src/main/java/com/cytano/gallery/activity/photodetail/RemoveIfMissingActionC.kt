package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import com.cytano.gallery.MyApplication

internal object RemoveIfMissingActionC : Function1<MediaFile, MediaFile> {
    override fun invoke(mediaFile: MediaFile): MediaFile {
        // Matches when any photo id equals the file's id, and clears the reference to -1 otherwise.
        val exists = MyApplication.app.photos
            .stream()
            .filter { it.id == mediaFile.id }
            .findFirst()
            .isPresent

        // No photo with the referenced id is left, so the reference is cleared.
        if (!exists) {
            mediaFile.id = -1L
        }
        return mediaFile
    }
}
