package com.cytano.gallery.pagerview

import app.album.api.Photo
import kotlin.jvm.internal.Ref.LongRef
import kotlin.jvm.internal.Ref.ObjectRef

class PhotoCapture(
    private val targetId: LongRef,
    private val captured: ObjectRef<Photo?>
) : (Photo) -> String {
    // Remembers the photo with the target id while mapping every photo to its id string.
    fun matchAndCapture(photo: Photo): String {
        // If several photos share the id, the last one seen stays captured. If none match,
        // captured keeps its old value.
        if (photo.id == targetId.element) {
            captured.element = photo
        }
        return photo.id.toString()
    }
    override fun invoke(photo: Photo): String = matchAndCapture(photo)
}
