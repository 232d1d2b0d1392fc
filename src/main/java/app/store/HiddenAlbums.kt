package app.store

import com.tencent.mmkv.MMKV

/** Ids (as strings) of the media in the virtual favourite album (AppConstants.markedAlbumId). */
object HiddenAlbums {
    val ids: Set<String> get() = MMKV.mmkvWithID("HiddenAlbums").getStringSet("ids", null) ?: emptySet()
    val albumIds: Set<Long> get() = ids.mapNotNull { it.toLongOrNull() }.toSet()

    /** Adds the id when absent, else removes it; true when it is now a favourite. */
    fun toggle(id: String): Boolean {
        val now = ids.toMutableSet()
        val added = now.add(id) || !now.remove(id)
        MMKV.mmkvWithID("HiddenAlbums").putStringSet("ids", now)
        return added
    }
}
