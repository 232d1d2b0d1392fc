/*
 * Typed properties over the same multi-process MMKV store that AppConfig uses. Each getter reads
 * the stored value on every access, and each setter writes straight through. Switches go through
 * the private flag and put helpers, each with its own default. A few values defer to AppConfig's
 * keys or also write one of them, so both views of a setting agree.
 */
package app.config

import com.tencent.mmkv.MMKV

/** The settings screen's values AppConfig has no member for, kept in AppConfig's own MMKV store. */
object SettingsStore {
    /**
     * Opened with AppConfig.configId, so the keys here share one namespace with AppConfig's own
     * keys, and two properties using the same key name would overwrite each other.
     */
    @JvmField val store: MMKV = MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE)
    const val KEY_MEDIA_ATTR = "media_attr"
    const val KEY_SWIPE_NAVIGATION = "enable_swipe_navigation"
    const val KEY_SAFE_CHECK_SECONDARY_PWD = "safe_check_secondary_pwd"
    const val KEY_PREVIEW_TOGGLE = "quick_preview"
    const val KEY_ELTATRO = "enable_eltatro_socks"
    const val KEY_PHOTO_DEDUPLICATION = "enable_photo_deduplication"
    private const val KEY_WALLPAPER_MODE = "wallpaper_mode_value"

    /**
     * The switch properties below read through flag, which returns def until the key is first
     * written.
     */
    private fun flag(key: String, def: Boolean) = store.getBoolean(key, def)
    private fun put(key: String, v: Boolean) { store.putBoolean(key, v) }

    @JvmStatic var pendingFlag: Boolean get() = flag("settings_pending_flag", false); set(v) = put("settings_pending_flag", v)
    @JvmStatic var plainBackground: Boolean get() = flag("plain_background", false); set(v) = put("plain_background", v)
    @JvmStatic var forceDarkMode: Boolean get() = flag("force_dark_mode", false); set(v) = put("force_dark_mode", v)
    @JvmStatic var systemMediaFavorite: Boolean get() = flag("systemMediaFavorite", false); set(v) = put("systemMediaFavorite", v)
    @JvmStatic var doubleClickComicBrowser: Boolean get() = flag("double_click_comic_browser", false); set(v) = put("double_click_comic_browser", v)
    /**
     * Ultra HDR, motion-photo auto playback and the system delete API default to on. The other
     * flag-backed switches default to off.
     */
    @JvmStatic var ultraHdr: Boolean get() = flag("enable_ultra_hdr", true); set(v) = put("enable_ultra_hdr", v)
    @JvmStatic var autoPlaybackMotionPhoto: Boolean get() = flag("enable_auto_playback_motion_photo", true); set(v) = put("enable_auto_playback_motion_photo", v)
    @JvmStatic var dontCropThumbnail: Boolean get() = flag("dont_crop_thumbnail", false); set(v) = put("dont_crop_thumbnail", v)
    @JvmStatic var screenAlwaysOn: Boolean get() = flag("screen_always_on", false); set(v) = put("screen_always_on", v)
    @JvmStatic var selectModeEnabled: Boolean get() = flag("select_mode", false); set(v) = put("select_mode", v)
    @JvmStatic var systemDeleteApi: Boolean get() = flag("enable_android11_system_delete_api", true); set(v) = put("enable_android11_system_delete_api", v)
    /**
     * The getter defers to AppConfig, while the setter writes AppConfig's key into this shared
     * store rather than a key of its own.
     */
    @JvmStatic var forceMaxBrightness: Boolean get() = AppConfig.isForceMaxBrightness; set(v) = put(AppConfig.forceMaxBrightnessKey, v)
    /** The brightness (percent) the viewers are set to while the max-brightness switch is on. */
    @JvmStatic var brightnessLimit: Int get() = store.getInt("force_screen_brightness_limit", 100); set(v) { store.putInt("force_screen_brightness_limit", v) }
    /**
     * Kept as a string rather than an int, defaulting to "0". A null from the store also yields
     * "0".
     */
    @JvmStatic var pptTransformer: String get() = store.getString("ppt_transormer", "0") ?: "0"; set(v) { store.putString("ppt_transormer", v) }

    /** The ZeroTier SOCKS screen is offered once it is switched on under feature preview. */
    @JvmStatic fun isEltaTroEnabled() = flag(KEY_ELTATRO, false)

    /** Wallpaper mode 0 is off; AppConfig's own flag follows it, as the viewers read that one. */
    @JvmStatic var wallpaperMode: Int get() = store.getInt(KEY_WALLPAPER_MODE, 0)
        set(v) { store.putInt(KEY_WALLPAPER_MODE, v); store.putBoolean(AppConfig.wallpaperModeKey, v != 0) }
}
