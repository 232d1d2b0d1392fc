package media

import android.content.Context
import app.album.api.Photo
import app.album.move.MediaFilter
import app.album.move.MediaQueryBuilder
import com.cytano.gallery.MyApplication

/** Ids of the images and videos [filter] matches, in `_id` order. */
fun queryPhotoIds(filter: MediaFilter): List<Long> {
    if (!filter.projection.contains("_id")) filter.projection.add("_id")
    return readIds(MediaQueryBuilder.INSTANCE.queryCursor(filter))
}

/** All images and videos, or those with [ids]; their folders go into the app's album names. */
fun queryPhotos(ids: MutableList<Long>? = null, context: Context): List<Photo> {
    val filter = MediaFilter()
    filter.projection.addAll(photoProjection)
    if (ids != null) {
        if (ids.isEmpty()) return emptyList()
        filter.ids.addAll(ids)
    }
    return readPhotos(MediaQueryBuilder.INSTANCE.queryCursor(filter), (context.applicationContext as MyApplication).albumNames)
}
