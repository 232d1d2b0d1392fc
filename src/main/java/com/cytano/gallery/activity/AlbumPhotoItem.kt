package com.cytano.gallery.activity

/** The photo item the AlbumHelper dialogs take: PhotoFream's timeline item, built from a Photo with MediaFile(photo). */
typealias AlbumPhotoItem = app.album.api.MediaFile
