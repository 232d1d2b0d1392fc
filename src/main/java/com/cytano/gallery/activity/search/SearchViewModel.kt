/*
 * Searches the app's in-memory photos and album names for a trimmed query and publishes the hits
 * through LiveData. Album hits come first, one per matching album, each shown by that album's most
 * recently modified photo. One hit follows for each photo whose name contains the text.
 */
package com.cytano.gallery.activity.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.album.api.Photo
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import common.SearchResult

/** Matches the query against file names (type 0) and album names (type 1) of the in-memory library. */
class SearchViewModel : ViewModel() {
    val results = MutableLiveData<List<SearchResult>>(emptyList())

    fun search(query: SearchActivity.SearchQuery) {
        val app = MyApplication.app
        results.value = find(app.photos, app.albumNames, query)
    }

    companion object {
        fun find(photos: List<Photo>, albumNames: Map<Long, String>, query: SearchActivity.SearchQuery): List<SearchResult> {
            val text = query.queryText.trim()
            // A blank query gives no results instead of matching everything.
            if (text.isEmpty()) return emptyList()
            // The media-type restriction comes first, so album hits only consider photos of the
            // requested types, and an album with none of them is dropped.
            val media = photos.filter { it.mediaType.toInt() in query.queryRange }
            // Matching ignores case and looks only at the last path segment of each album name.
            val albums = albumNames.filter { FilePathUtils.getLastSegment(it.value).contains(text, true) }.keys
                .mapNotNull { id -> media.filter { it.albumId == id }.maxByOrNull { it.dateModified } }
                .map { SearchResult(it.id, 1, FilePathUtils.getLastSegment(albumNames[it.albumId]!!), it.uri, it.dateModified, it.orientation, it.mediaType) }
            val files = media.filter { it.name.contains(text, true) }
                .map { SearchResult(it.id, 0, it.name, it.uri, it.dateModified, it.orientation, it.mediaType) }
            return albums + files
        }
    }
}
