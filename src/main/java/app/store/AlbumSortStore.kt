package app.store

import com.tencent.mmkv.MMKV
import media.MapParcelStore

/** Per-album sort settings ("independent:field:order"), keyed by the album path; "" when none is stored. */
object AlbumSortStore {
    private val store get() = MMKV.mmkvWithID("AlbumSortStore")
    fun get(key: String): String = store.getString(key, "") ?: ""
    fun put(key: String, value: String) { store.putString(key, value) }
    fun remove(key: String) { store.remove(key) }
    /** The setting stored for the album's folder (album id -> path as kept by MapParcelStore), null when none. */
    fun getSortSetting(albumId: Long): String? = MapParcelStore.get().map[albumId]?.let { get(it) }?.ifEmpty { null }
    fun decodeSetting(value: String): String = value
}
