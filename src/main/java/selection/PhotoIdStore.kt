package selection

import com.tencent.mmkv.MMKV

/**
 * Ids (as strings) of WebP photos that failed to decode as animations, so the viewer loads them as
 * still images; MyApplication.replacePhotos drops the ids of photos that are gone.
 */
object PhotoIdStore {
    private val store by lazy { MMKV.mmkvWithID("photoIdStore", MMKV.MULTI_PROCESS_MODE) }

    @JvmStatic
    fun getIds(): MutableSet<String> = store.getStringSet("ids", emptySet())!!.toMutableSet()

    @JvmStatic
    fun saveIds(ids: Set<String>) {
        store.putStringSet("ids", ids)
    }
}
