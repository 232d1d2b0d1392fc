/*
 * Keeps the app's settings in one MMKV store opened in multi-process mode under configId. Most
 * flags, intents, filters and file helper settings are read from the store on every access, with a
 * fixed default when the key is absent, and each setter writes one key at a time. A separate block
 * of parcelled sections, config, is decoded from the same store once, when the object is first
 * used, and is written back as a whole only by save(). The object also picks the media read
 * permissions for the running SDK level at that point, so mediaPermissions does not change for the
 * life of the process.
 */
package app.config

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.album.move.AppThemeUtil
import app.core.AppConstants
import com.cytano.gallery.common.VipInfo
import com.tencent.mmkv.MMKV

object AppConfig {
    /**
     * The MMKV instance ID is used both by store and by the decode in init. Changing it points
     * both at a different, empty store, so every getter would fall back to its default and config
     * would be rebuilt from scratch.
     */
    val configId = "CommonConfig"
    /**
     * Changes to this object are not persisted on their own. They survive a restart only after
     * save().
     */
    var config: PrivacyConfig
        private set
    /**
     * It has a private setter, so only code inside this object could swap the key. Nothing here
     * does, so it keeps the value above.
     */
    var autoUpdateKey = "auto_update"
        private set
    private val mediaAttrKey = "media_attr"
    /**
     * Public keys like this one let code outside the object read or write the same entry directly
     * in the store. Private keys are reachable only through the accessors below.
     */
    val wallpaperModeKey = "wallpaper_mode"
    private val safeCheckKey = "safe_check"
    val logRecordKey = "enableLogRecord"
    private val fallbackNicknameKey = "fallback_nickname"
    private val fallbackAvatarKey = "fallback_avatar"
    val autoHideKey = "auto_hide"
    val forceMaxBrightnessKey = "force_screen_maxuim_brightness"

    private val playBackgroundKey = "enable_play_background"
    val desktopSendKey = "send_privacy_camera_to_desktop"
    private val store: MMKV
    val mediaPermissions: Array<String>

    val filterVideoDurationKey = "filter_video_duration"
    private val filterFileSizeKey = "filter_file_size"
    val privacyCameraKey = "privacyCamera"
    val hideFromRecentTaskKey = "hide_privacy_camera_from_recently_task"
    private val agreementKey = "getAgreement"
    val turnOffPrivacyCameraQuickKey = "turn_off_privacy_camera_quick"
    private val videoIntentKey = "video:intent"
    private val rememberPlayerIntentKey = "remember:player:intent"
    private val rememberEditPhotoIntentKey = "remember:edit:photo:intent"
    private val editPhotoIntentKey = "edit:photo:intent"
    private val rememberEditVideoIntentKey = "remember:edit:video:intent"
    private val editVideoIntentKey = "edit:video:intent"
    private val fileHelperUsernameKey = "file_helper_username_key"
    private val fileHelperPasswordKey = "file_helper_password_key"

    private val fileHelperPortKey = "file_helper_port_key"
    private val onlyWifiSyncKey = "onlyWifiSyncKey"
    private val onBackupPhotoKey = "onBackupPhotoKey"
    private val enableVolumeKey = "enableVolumeKey"
    private val lastAppVersionCodeKey = "lastAppVersionCodeKey"


    /**
     * This is read-only here. The key is a string literal rather than a field, so any code that
     * writes it must use the exact same string. A missing or null value yields the default shown.
     */
    val pageMode: String get() {
        return store.getString("page_mode", "1") ?: "1"
    }

    val defaultPlaybackSpeed: String get() {
        return store.getString("default_playback_speed", "1.0X") ?: "1.0X"
    }

    /**
     * This only ever sets the flag to true. No method in this object clears it again.
     */
    fun enableWallpaperMode() {
        store.putBoolean(wallpaperModeKey, true)
    }

    val isRememberEditPhotoIntent: Boolean get() {
        return store.getBoolean(rememberEditPhotoIntentKey, false)
    }

    val isRememberEditVideoIntent: Boolean get() {
        return store.getBoolean(rememberEditVideoIntentKey, false)
    }

    val isRememberPlayerIntent: Boolean get() {
        return store.getBoolean(rememberPlayerIntentKey, false)
    }

    /**
     * setShowDeleteDialog() writes the same literal key, so the two strings must stay identical or
     * the setting will not read back. The default is true, so the dialog shows until it is turned
     * off.
     */
    fun isShowDeleteDialog(): Boolean {
        return store.getBoolean("show_delete_dialog", true)
    }

    val isTurnOffPrivacyCameraQuick: Boolean get() {
        return store.getBoolean(turnOffPrivacyCameraQuickKey, false)
    }

    val isPrivacyCameraEnabled: Boolean get() {
        return store.getBoolean(privacyCameraKey, false)
    }

    /**
     * The elvis fallback means callers never receive null here, whether the key is missing or the
     * store hands back null. The same pattern applies to the other non-null string getters.
     */
    val videoIntent: String get() {
        return store.getString(videoIntentKey, "") ?: ""
    }

    /**
     * This defaults to true, unlike most flags here, so auto hide is on until a false value is
     * stored.
     */
    val isAutoHide: Boolean get() {
        return store.getBoolean(autoHideKey, true)
    }


    /**
     * This reads through autoUpdateKey and, like auto hide, defaults to true when the key is
     * absent.
     */
    fun isAutoUpdate(): Boolean {
        return store.getBoolean(autoUpdateKey, true)
    }

    fun isLogRecordEnabled(): Boolean {
        return store.getBoolean(logRecordKey, false)
    }

    fun isPlayBackground(): Boolean {
        return store.getBoolean(playBackgroundKey, true)
    }

    val isForceMaxBrightness: Boolean get() {
        return store.getBoolean(forceMaxBrightnessKey, false)
    }

    val isSafeCheck: Boolean get() {
        return store.getBoolean(safeCheckKey, false)
    }

    fun isWallpaperMode(): Boolean {
        return store.getBoolean(wallpaperModeKey, false)
    }


    fun isAgreement(): Boolean {
        return store.getBoolean(agreementKey, false)
    }

    fun isEnableVolume(): Boolean {
        return store.getBoolean(enableVolumeKey, false)
    }

    val editPhotoIntent: String get() {
        return  store.getString(editPhotoIntentKey, "") ?: ""
    }

    val editVideoIntent: String get() {
        return  store.getString(editVideoIntentKey, "") ?: ""
    }

    fun getFallbackAvatar(): String {
        return store.getString(fallbackAvatarKey, "") ?: ""
    }

    fun getFallbackNickname(): String {
        return store.getString(fallbackNicknameKey, "") ?: ""
    }

    /**
     * The username, password and port fall back to fixed built-in defaults until their setters
     * store a value. The port is kept as a Long, so it is read and written with getLong and
     * putLong.
     */
    val fileHelperPassword: String get() {
        return store.getString(fileHelperPasswordKey, "admin123") ?: "admin123"
    }

    val fileHelperPort: Long get() {
        return store.getLong(fileHelperPortKey, 7855L)
    }

    val fileHelperUsername: String get() {
        return store.getString(fileHelperUsernameKey, "admin") ?: "admin"
    }

    /**
     * Unlike the other string getters, this one and getFilterVideoDuration() pass the store's
     * nullable result straight through, so callers must handle null. The default applies only when
     * the key is absent.
     */
    fun getFilterFileSize(): String? {
        return store.getString(filterFileSizeKey, "0")
    }

    fun getFilterVideoDuration(): String? {
        return store.getString(filterVideoDurationKey, "0")
    }

    fun getFootprint():Boolean {
        return store.getBoolean("footprint", false)
    }

    /**
     * The result of getStringSet is cast to a non-null Set<String>. When the key is absent, the
     * default set of five entries is returned.
     */
    fun getMediaAttrs(): Set<String> {
        return store.getStringSet(mediaAttrKey, setOf("0", "1", "2", "3", "4")) as Set<String>
    }

    fun isHideFromRecentTask(): Boolean {
        return store.getBoolean(hideFromRecentTaskKey, false)
    }


    /**
     * This returns 0 until setLastAppVersionCode() has stored a value.
     */
    fun getLastAppVersionCode(): Int {
        return store.getInt(lastAppVersionCodeKey, 0)
    }

    /**
     * This is a read-write property with no cached value. Each read goes to the store and each
     * assignment writes to it at once. isOnlyWifiSync below works the same way.
     */
    var isOnBackupPhoto: Boolean get() {
        return store.getBoolean(onBackupPhotoKey, false)
    }
        set(isMedia) {
            store.putBoolean(onBackupPhotoKey, isMedia)
        }

    var isOnlyWifiSync: Boolean get() {
        return store.getBoolean(onlyWifiSyncKey, false)
    }
        set(isOnly) {
            store.putBoolean(onlyWifiSyncKey, isOnly)
        }


    fun setShowDeleteDialog(showDeleteDialog: Boolean) {
        store.putBoolean("show_delete_dialog", showDeleteDialog)
    }

    fun setAgreement(isAgreement: Boolean) {
        store.putBoolean(agreementKey, isAgreement)
    }

    fun setEditPhotoIntent(intent: String) {
        store.putString(editPhotoIntentKey, intent)
    }
    fun setEditVideoIntent(intent: String) {
        store.putString(editVideoIntentKey, intent)
    }



    /**
     * This encodes the whole config object under AppConstants.appConfigKey, the key that init
     * decodes from. For the next start to restore it, PrivacyConfig's write order and read order
     * must stay matched.
     */
    fun save() {
        store.encode(
            AppConstants.appConfigKey,
            config
        )
    }

    /**
     * This is true only when the stored wallpaper flag is set and the theme is dark by either
     * test. For example, flag on with the system in light mode and dark mode not selected gives
     * false. With the flag off, the result is false without calling AppThemeUtil.
     */
    fun isWallpaperModeActive(ctx: Context): Boolean {
        return isWallpaperMode() && (AppThemeUtil.isNightMode(ctx) || AppThemeUtil.isDarkModeSelected())
    }

    fun setPlayBackground(isPlayBackground: Boolean) {
        store.putBoolean(playBackgroundKey, isPlayBackground).apply()
    }

    fun setEnableVolume(isEnableVolume: Boolean) {
        store.putBoolean(enableVolumeKey, isEnableVolume)
    }

    fun setFallbackAvatar(avatar: String) {
        store.putString(fallbackAvatarKey, avatar).apply()
    }

    fun setFileHelperPassword(password: String) {
        store.putString(fileHelperPasswordKey, password)
    }

    fun setFileHelperPort(port: Long) {
        store.putLong(fileHelperPortKey, port)
    }

    fun setFileHelperUsername(username: String) {
        store.putString(fileHelperUsernameKey, username)
    }

    fun setLastAppVersionCode(appVersionCode: Int) {
        store.putInt(lastAppVersionCodeKey, appVersionCode)
    }

    fun setRememberEditPhoto(isRemember: Boolean) {
        store.putBoolean(rememberEditPhotoIntentKey, isRemember)
    }

    fun setRememberEditVideo(isRemember: Boolean) {
        store.putBoolean(rememberEditVideoIntentKey, isRemember)
    }

    fun setRememberPlayer(isRemember: Boolean) {
        store.putBoolean(rememberPlayerIntentKey, isRemember)
    }

    fun setVideoIntent(intent: String) {
        store.putString(videoIntentKey, intent)
    }

    /**
     * This runs once, on first access to AppConfig. The store is assigned before anything reads
     * it. Every branch below must assign mediaPermissions because it is a val with no initializer.
     */
    init {
        store =
            MMKV.mmkvWithID(configId, MMKV.MULTI_PROCESS_MODE)
        // When nothing is stored or decoding yields null, ten default sections are built. These
        // defaults stay in memory only until save() runs.
        config = MMKV.mmkvWithID(configId, MMKV.MULTI_PROCESS_MODE).decodeParcelable(
            AppConstants.appConfigKey,
            PrivacyConfig::class.java
        ) ?: PrivacyConfig(
            PhotoTimeLineConfig(),
            PhotoTimeLineConfig(),
            AlbumConfig(),
            PrivacyAlbumConfig(),
            PhotoTimeLineConfig(sortField = AppConstants.flagTwo),
            PhotoTimeLineConfig(
                sortField = AppConstants.flagTwo,
                group = AppConstants.typeFive
            ),
            CommonConfig(),
            PhotoTimeLineConfig(),
            PrivacyAlbumPhotoConfig(),
            VipInfo()
        )

        // Android 14 and later also requests READ_MEDIA_VISUAL_USER_SELECTED so the user can grant
        // access to selected photos only. Android 13 splits reading into separate image and video
        // permissions. Older versions use the single external storage read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mediaPermissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mediaPermissions =
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            mediaPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

/**
 * Every parcelled setting section, stored by AppConfig.save() under one key. Sections are
 * written inline in constructor order and read back in the same order.
 */
class PrivacyConfig(
    val photoConfig: PhotoTimeLineConfig,
    val timeLineConfig: PhotoTimeLineConfig,
    val albumConfig: AlbumConfig,
    val privacyAlbumConfig: PrivacyAlbumConfig,
    val timeLineConfig2: PhotoTimeLineConfig,
    val timeLineConfig3: PhotoTimeLineConfig,
    val themeConfig: CommonConfig,
    val timeLineConfig4: PhotoTimeLineConfig,
    val privacyAlbumPhotoConfig: PrivacyAlbumPhotoConfig,
    val vipInfo: VipInfo
) : Parcelable {
    /**
     * No file descriptors are written into the parcel, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nothing separates the sections in the parcel. Adding, removing or reordering one here
        // without the same change in createFromParcel makes every later section read the wrong
        // bytes, and data saved before such a change would no longer decode correctly.
        listOf(photoConfig, timeLineConfig, albumConfig, privacyAlbumConfig, timeLineConfig2, timeLineConfig3,
            themeConfig, timeLineConfig4, privacyAlbumPhotoConfig, vipInfo).forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrivacyConfig> {
            // This reads the ten sections from p in exactly the sequence writeToParcel wrote them.
            // All five PhotoTimeLineConfig reads must stay at the same positions as the matching
            // fields in the write list.
            override fun createFromParcel(p: Parcel) = PrivacyConfig(
                PhotoTimeLineConfig.createFromParcel(p), PhotoTimeLineConfig.createFromParcel(p),
                AlbumConfig.CREATOR.createFromParcel(p), PrivacyAlbumConfig.createFromParcel(p),
                PhotoTimeLineConfig.createFromParcel(p), PhotoTimeLineConfig.createFromParcel(p),
                CommonConfig.CREATOR.createFromParcel(p), PhotoTimeLineConfig.createFromParcel(p),
                PrivacyAlbumPhotoConfig.createFromParcel(p), VipInfo.CREATOR.createFromParcel(p)
            )

            // Parcelable.Creator requires this method for array unparcelling. The entries start
            // out null.
            override fun newArray(size: Int) = arrayOfNulls<PrivacyConfig>(size)
        }
    }
}
