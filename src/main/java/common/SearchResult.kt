package common

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/** One search hit: matchType 0 = file name, 1 = album name (mediaId is then a photo of the album). */
data class SearchResult(
    val mediaId: Long,
    val matchType: Byte,
    val name: String,
    val path: Uri,
    val dateModified: Long,
    val orientation: Int,
    val mediaType: Byte
) {
    companion object {
        @JvmField val DIFF = object : DiffUtil.ItemCallback<SearchResult>() {
            override fun areItemsTheSame(o: SearchResult, n: SearchResult) = o.mediaId == n.mediaId && o.matchType == n.matchType
            override fun areContentsTheSame(o: SearchResult, n: SearchResult) = o == n
        }
    }
}
