package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import com.cytano.gallery.MyApplication

internal object RemoveIfMissingAction : Function1<MediaFile, MediaFile> {
    override fun invoke(mediaFile: MediaFile): MediaFile {
        // This scans the whole global photo list on each call, comparing each photo id with
        // the file's id.
        val exists = MyApplication.app.photos
            .stream()
            .filter { it.id == mediaFile.id }
            .findFirst()
            .isPresent

        // No photo with the referenced id is left, so the reference is cleared.
        if (!exists) {
            // The value -1 fails the id > 0 checks used elsewhere in this package.
            mediaFile.id = -1L
        }
        // The same instance is returned after being changed in place.
        return mediaFile
    }
}
