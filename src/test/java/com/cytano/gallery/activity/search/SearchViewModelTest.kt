/*
 * Calls SearchViewModel.find directly on three in-memory photos and a map from album id to folder
 * path, with no activity involved. It checks case-insensitive file-name hits, album hits by folder
 * name, and no hits for unknown or empty text. The Robolectric runner lets Photo hold an android
 * Uri.
 */
package com.cytano.gallery.activity.search

import android.net.Uri
import app.album.api.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    /**
     * Only id, name and album vary between calls; the path ends with the given name.
     */
    private fun photo(id: Long, name: String, album: Long) =
        Photo(id, name, 1, 0, 10, 0, 0, id * 1000, album, "", 0, 4, 3, Uri.parse("content://media/external/images/media/$id"), "", 0, "/sdcard/x/$name")

    @Test
    fun findsFileAndAlbumByNameAndNothingElse() {
        val photos = listOf(photo(1, "beach_day.jpg", 7), photo(2, "cat.png", 8), photo(3, "dog.png", 8))
        val albums = mapOf(7L to "/sdcard/DCIM/Holiday", 8L to "/sdcard/Pictures/Pets")
        fun find(text: String) = SearchViewModel.find(photos, albums, SearchActivity.SearchQuery(queryText = text))
        // Upper-case "BEACH" still finds beach_day.jpg, so matching ignores case.
        assertEquals(listOf(1L to 0.toByte()), find("BEACH").map { it.mediaId to it.matchType })
        // "pets" matches the last segment of album 8's path. Album 8 holds two photos, but it
        // yields one result named "Pets", whose mediaId is one of its photos.
        val pets = find("pets")
        assertEquals(1, pets.size)
        assertEquals(1.toByte(), pets[0].matchType)
        assertEquals("Pets", pets[0].name)
        assertEquals(8L, photos.first { it.id == pets[0].mediaId }.albumId)
        assertTrue(find("zebra").isEmpty())
        // Empty text returns nothing rather than every photo.
        assertTrue(find("").isEmpty())
    }
}
