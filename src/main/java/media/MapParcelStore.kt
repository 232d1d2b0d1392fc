package media

import app.event.StringMapParcel
import com.tencent.mmkv.MMKV

/** The album-id -> folder-path map, kept as a StringMapParcel in MMKV between runs. */
object MapParcelStore {
    private val mmkv by lazy { MMKV.mmkvWithID("albumNames") }

    @JvmStatic
    fun get(): StringMapParcel = mmkv.decodeParcelable("map", StringMapParcel::class.java) ?: StringMapParcel(HashMap<Long, String>())

    @JvmStatic
    fun set(map: StringMapParcel) {
        mmkv.encode("map", map)
    }
}
