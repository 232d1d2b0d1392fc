/*
 * Matches a Photo against the id in a shared LongRef, reread on each call.
 */
package com.cytano.gallery.pagerview

import kotlin.jvm.internal.Ref
import app.album.api.Photo

internal class ItemEqualsPredicate(
    private val ref: Ref.LongRef
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == ref.element
    }
}
