package app.core;

/**
 * 应用中使用的常量
 */
public final class AppConstants {

    /**
     * Single shared instance. The private constructor keeps it the only one, and its values are
     * instance fields read through the getters.
     */
    public final static AppConstants INSTANCE = new AppConstants();

    private final long requestTimeout = 70;
    /**
     * Key text is used exactly as written; changing a key string stops it matching entries stored
     * or sent under the old text.
     */
    private final String urlsKey = "urls";
    /**
     * The key is this exact text, whose spelling differs from the field name, so keep it as is.
     */
    private final String positionKey = "postion";
    private final String userGuideUrl = "https://www.viewer.example/#/user-guide";
    /**
     * This is the standard HTTP header name, and HTTP treats header names case-insensitively.
     */
    private final String authorizationHeader = "Authorization";
    private final String videoPathKey = "video_path";
    private final String recentPathKey = "relaxpc_recent_path";
    private final String playbackSpeedKey = "default_playback_speed";
    private final String albumIdKey = "albumId";
    private final String albumNameKey = "albumName";
    /**
     * Three distinct negative markers; keep them distinct from each other so callers can tell
     * which one applies.
     */
    private final long unsetLong = -1;
    private final long errorLong = -2;
    private final long cancelledLong = -3;
    /**
     * Milliseconds in a second: 3 s × 1000 = 3000 ms.
     */
    private final long millisPerSecond = 1000;
    private final String actionKey = "action";
    private final String supportUrl = "https://support.qq.com/product/PRODUCT_ID";
    private final String homeUrl = "https://www.gallery.example/";
    private final String siteUrl = "https://www.viewer.example/";
    /**
     * Site root plus a fragment route. The root ends in '/', so the route follows it directly, and
     * the whole value is one compile-time constant.
     */
    private final String changelogUrl = "https://www.viewer.example/" + "#/changelog";
    private final String webdavGuideUrl = "https://www.gallery.example/" + "#/user-guide?id=_1-webdav备份";
    private final String agreementUrl = "https://www.gallery.example/" + "#/agreement";
    private final String privacyPolicyUrl = "https://www.gallery.example/" + "#/privacy-policy";
    private final String vipUiUrl = "https://vip.viewer.example/ui";
    private final String recycleBinKey = "recycle_bin_key";
    private final String openUrlKey = "open_url_key";
    private final String entranceKey = "entrance";
    /**
     * These codes are strings, not numbers, so compare them with equals rather than ==.
     */
    private final String codeOne = "1";
    private final String codeTwo = "2";
    private final String codeFour = "4";
    private final String filePathKey = "file_path";
    /**
     * Each group of small codes (level, view, size, flag, type) must keep its values distinct
     * within the group, and the byte-typed ones must fit in a byte.
     */
    private final int levelNone = 0;
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private final int levelThree = 3;
    private final byte stateNone = 0;
    private final byte byteOne = 1;
    private final byte flagNone = 0;
    private final byte flagOne = 1;
    private final byte flagTwo = 2;
    private final int viewNone = 0;
    private final int viewOne = 1;
    private final int viewTwo = 2;
    private final int viewThree = 3;
    private final int sizeNone = 0;
    private final int sizeOne = 1;
    private final int sizeTwo = 2;
    private final int sizeThree = 3;
    private final int sizeFour = 4;
    private final String filenameKey = "filename";
    private final String photoFragmentImageKey = "photo_fragment_image";
    private final String albumFragmentImageKey = "album_fragment_image";
    private final String photoListImageKey = "photo_list_image";
    /**
     * The type codes are declared out of numeric order; callers compare the values, not the
     * declaration order.
     */
    private final byte typeNone = 0;
    private final byte typeThree = 3;
    private final byte typeFive = 5;
    private final byte typeTwo = 2;
    private final byte typeOne = 1;

    private final String appConfigKey = "appConfig";
    private final String isoKey = "ISO";
    private final String nightModeKey = "nightMode";
    private final String fileManagerKey = "fileManager";
    private final String privacyCameraKey = "privacyCamera";
    private final String fileHelperKey = "fileHelper";
    /**
     * Must match the platform's crop-and-set-wallpaper intent action exactly, because the system
     * resolves the action by this string.
     */
    private final String wallpaperCropAction = "android.service.wallpaper.CROP_AND_SET_WALLPAPER";

    public final byte getTypeFive() {
        return typeFive;
    }

    public final byte getTypeThree() {
        return typeThree;
    }

    public final byte getTypeTwo() {
        return typeTwo;
    }

    public final byte getTypeOne() {
        return typeOne;
    }

    public final byte getTypeNone() {
        return typeNone;
    }

    public final String getFilenameKey() {
        return filenameKey;
    }

    public final String getFilePathKey() {
        return filePathKey;
    }

    public final int getLevelOne() {
        return levelOne;
    }

    public final int getLevelThree() {
        return levelThree;
    }

    public final int getLevelTwo() {
        return levelTwo;
    }

    public final byte getByteOne() {
        return byteOne;
    }

    public final byte getFlagOne() {
        return flagOne;
    }

    public final byte getFlagTwo() {
        return flagTwo;
    }

    public final byte getFlagNone() {
        return flagNone;
    }

    public final int getViewOne() {
        return viewOne;
    }

    public final int getViewThree() {
        return viewThree;
    }

    public final int getViewTwo() {
        return viewTwo;
    }

    public final int getSizeFour() {
        return sizeFour;
    }

    public final int getSizeOne() {
        return sizeOne;
    }

    public final int getSizeTwo() {
        return sizeTwo;
    }

    public final int getLevelNone() {
        return levelNone;
    }

    public final byte getStateNone() {
        return stateNone;
    }

    public final int getViewNone() {
        return viewNone;
    }

    public final int getSizeNone() {
        return sizeNone;
    }

    public final String getUrlsKey() {
        return urlsKey;
    }

    public final String getPositionKey() {
        return positionKey;
    }

    public final String getUserGuideUrl() {
        return userGuideUrl;
    }

    public final String getWebdavGuideUrl() {
        return webdavGuideUrl;
    }

    public final String getAuthorizationHeader() {
        return authorizationHeader;
    }

    public final String getPlaybackSpeedKey() {
        return playbackSpeedKey;
    }

    public final String getVideoPathKey() {
        return videoPathKey;
    }

    public final long getErrorLong() {
        return errorLong;
    }

    public final long getCancelledLong() {
        return cancelledLong;
    }

    public final long getMillisPerSecond() {
        return millisPerSecond;
    }

    public final long getUnsetLong() {
        return unsetLong;
    }

    public final String getAlbumIdKey() {
        return albumIdKey;
    }

    public final String getAlbumNameKey() {
        return albumNameKey;
    }

    public final String getActionKey() {
        return actionKey;
    }

    public final String getRecentPathKey() {
        return recentPathKey;
    }

    public final long getRequestTimeout() {
        return requestTimeout;
    }

    public final String getAgreementUrl() {
        return agreementUrl;
    }

    public final String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public final String getSupportUrl() {
        return supportUrl;
    }

    public final String getChangelogUrl() {
        return changelogUrl;
    }

    public final String getVipUiUrl() {
        return vipUiUrl;
    }

    public final String getAppConfigKey() {
        return appConfigKey;
    }

    public final String getNightModeKey() {
        return nightModeKey;
    }

    public final String getRecycleBinKey() {
        return recycleBinKey;
    }

    public final String getOpenUrlKey() {
        return openUrlKey;
    }

    public final String getEntranceKey() {
        return entranceKey;
    }

    public final String getCodeOne() {
        return codeOne;
    }

    public final String getCodeTwo() {
        return codeTwo;
    }

    public final String getPrivacyCameraKey() {
        return privacyCameraKey;
    }

    public final String getPhotoFragmentImageKey() {
        return photoFragmentImageKey;
    }

    public final String getPhotoListImageKey() {
        return photoListImageKey;
    }

    public final String getFileHelperKey() {
        return fileHelperKey;
    }

    public final String getWallpaperCropAction() {
        return wallpaperCropAction;
    }

    public final String getAlbumFragmentImageKey() {
        return albumFragmentImageKey;
    }

    private AppConstants() {
    }
}
