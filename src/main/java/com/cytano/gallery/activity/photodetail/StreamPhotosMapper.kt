/*
 * Turns a section into a sequential stream over its list of photo items.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Section
import java.util.stream.Stream
import app.album.api.Photo

internal object StreamPhotosMapper : Function1<Section, Stream<Photo>> {
    override fun invoke(section: Section): Stream<Photo> {
        return section.items.stream()
    }
}
