/*
 * Maps a section to a new Java stream over its items, typed only as Stream<*>.
 */
package com.cytano.gallery.pagerview

import app.album.api.Section
import java.util.stream.Stream

object ItemStreamMapper : (Section) -> Stream<*> {
    fun streamItems(section: Section): Stream<*> = section.items.stream()
    override fun invoke(section: Section): Stream<*> = streamItems(section)
}
