package app.config

import com.tencent.mmkv.MMKV

/**
 * The privacy PIN, in its own multi-process MMKV store. An empty string means no PIN is set.
 */
object PinStorage {
    private const val pinKey = "pin"
    private val store: MMKV by lazy { MMKV.mmkvWithID("PinStorage", MMKV.MULTI_PROCESS_MODE) }

    fun getPin(): String = store.getString(pinKey, "") ?: ""

    fun savePin(pin: String) {
        store.putString(pinKey, pin)
    }
}
