package com.cytano.gallery

import app.album.api.MediaFile
import app.album.api.PhotoBatch
import app.event.LiveEventPoster
import app.store.PhotoDataStore

/** Runs after AlbumHelper.deletePhotos: drops the deleted items from the library, saves it and refreshes both pages. */
internal class SaveAndRefreshAction(private val activity: MainActivity, private val photos: List<MediaFile>) : () -> Unit {
    override fun invoke() {
        photos.forEach { MyApplication.app.removePhotoById(it.id) }
        PhotoDataStore.save(PhotoBatch(MyApplication.app.photos))
        activity.photoFream.cancelSelection()
        LiveEventPoster.postSecondChannel(1)
        LiveEventPoster.postFirstChannel(1)
    }
}
