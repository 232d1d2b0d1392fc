/*
 * Converts a Photo to a MediaFile through toPhotoInfo, shaped for use as a function reference.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.album.api.Photo
import app.album.move.toPhotoInfo

object ToAlbumMapper {
    fun toAlbum(photo: Photo): MediaFile = photo.toPhotoInfo()
}
