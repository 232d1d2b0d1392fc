package app.webp

import com.tencent.mmkv.MMKV

/** Ids of WebP photos that failed to decode as animations, so the viewer loads them as still images. */
object WebpPhotoIds {
    private fun store() = MMKV.mmkvWithID("webp_still")

    var ids: MutableSet<String>
        get() = store().getStringSet("ids", emptySet())!!.toMutableSet()
        set(value) { store().putStringSet("ids", value) }
}
