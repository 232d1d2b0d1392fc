package com.cytano.gallery

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.album.api.Photo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selection.PhotoIdStore

/** Robolectric starts MyApplication from the manifest (main process); a new library keeps only the stored ids still in it. */
@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    private fun photo(id: Long) = Photo(id, "p$id.jpg", 1, 0, 10, 0, 0, 0, 7, "a", 0, 1, 1, Uri.EMPTY, "", 0, "")

    @Test
    fun replacePhotosDropsStoredIdsOfGonePhotos() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        PhotoIdStore.saveIds(setOf("1", "2", "3"))
        app.replacePhotos(listOf(photo(1), photo(3), photo(4)))
        assertEquals(setOf("1", "3"), PhotoIdStore.getIds())
        assertEquals(listOf(1L, 3L, 4L), app.photos.map { it.id })
    }
}
