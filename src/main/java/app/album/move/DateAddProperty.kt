/*
 * Wraps Photo.dateAdd as a function returning each photo's Long value.
 */
package app.album.move

import app.album.api.Photo

private val DateAddProperty: (Photo) -> Long = Photo::dateAdd;
