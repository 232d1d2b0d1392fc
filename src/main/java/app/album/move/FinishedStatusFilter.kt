/*
 * Photo predicate passing only items whose mediaType byte is 3; invoke delegates to isFinished.
 */
package app.album.move

import app.album.api.Photo

/** 筛选 mediaType 为 3 的项 */
internal object FinishedStatusFilter : (Photo) -> Boolean {
    override fun invoke(p1: Photo): Boolean {
        return isFinished(p1)
    }

    fun isFinished(entity: Photo): Boolean {
        return entity.mediaType == 3.toByte()
    }
}
