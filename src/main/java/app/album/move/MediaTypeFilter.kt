/*
 * Photo predicate that passes only photos whose mediaType byte equals 1.
 */
package app.album.move

import app.album.api.Photo

val MediaTypeFilter : (Photo) -> Boolean = { p -> p.mediaType == 1.toByte() }
