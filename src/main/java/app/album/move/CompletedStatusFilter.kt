/*
 * Predicate over Photo that keeps only entries whose mediaType byte equals 3; invoke forwards to
 * isFinished.
 */
package app.album.move

import app.album.api.Photo

/** 筛选 mediaType 为 3 的项 */
internal object CompletedStatusFilter : (Photo) -> Boolean {
    override fun invoke(p1: Photo): Boolean {
        return isFinished(p1)
    }

    fun isFinished(entity: Photo): Boolean {
        return entity.mediaType == 3.toByte()
    }
}
