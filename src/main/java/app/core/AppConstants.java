/*
 * Collects the app's fixed values in one final class: string keys, page addresses, small numeric
 * codes and negative sentinel numbers. Every field except INSTANCE is a public static final
 * compile-time constant, so the compiler copies its value into the code that reads it, and
 * changing one means rebuilding that code. Most values can also be read through instance getters
 * on INSTANCE, each of which just returns its field. The last block gives earlier codes new names
 * for sorting, filtering, time grouping and pseudo-album ids, so those names share values with the
 * codes they alias.
 */
package app.core;

/**
 * 应用中使用的常量
 */
public final class AppConstants {

    /**
     * The only instance, since the constructor is private; the getters are instance methods, so
     * callers reach them through it.
     */
    public final static AppConstants INSTANCE = new AppConstants();

    public static final long requestTimeout = 70;
    public static final String urlsKey = "urls";
    /**
     * The stored text of positionKey is not the same as the word in its name, so use this constant
     * wherever the same key is needed rather than retyping a literal.
     */
    public static final String positionKey = "postion";
    public static final String userGuideUrl = "https://www.viewer.example/#/user-guide";
    public static final String authorizationHeader = "Authorization";
    public static final String videoPathKey = "video_path";
    public static final String recentPathKey = "relaxpc_recent_path";
    public static final String playbackSpeedKey = "default_playback_speed";
    public static final String albumIdKey = "albumId";
    public static final String albumNameKey = "albumName";
    /**
     * Three distinct negative sentinels for long values, meaning unset, error and cancelled; being
     * negative and different, each can be told apart from the others and from zero or positive
     * results.
     */
    public static final long unsetLong = -1;
    public static final long errorLong = -2;
    public static final long cancelledLong = -3;
    /**
     * Factor between seconds and milliseconds, e.g. 3 seconds times 1000 gives 3000 ms.
     */
    public static final long millisPerSecond = 1000;
    public static final String actionKey = "action";
    public static final String supportUrl = "https://support.qq.com/product/PRODUCT_ID";
    public static final String homeUrl = "https://www.gallery.example/";
    public static final String siteUrl = "https://www.viewer.example/";
    /**
     * Each of these four addresses is joined from a repeated base literal and a fragment at
     * compile time instead of reading siteUrl or homeUrl, so editing those two fields leaves these
     * addresses as they are.
     */
    public static final String changelogUrl = "https://www.viewer.example/" + "#/changelog";
    public static final String webdavGuideUrl = "https://www.gallery.example/" + "#/user-guide?id=_1-webdav备份";
    public static final String agreementUrl = "https://www.gallery.example/" + "#/agreement";
    public static final String privacyPolicyUrl = "https://www.gallery.example/" + "#/privacy-policy";
    public static final String vipUiUrl = "https://vip.viewer.example/ui";
    public static final String recycleBinKey = "recycle_bin_key";
    public static final String openUrlKey = "open_url_key";
    public static final String entranceKey = "entrance";
    public static final String codeOne = "1";
    public static final String codeTwo = "2";
    public static final String codeFour = "4";
    public static final String filePathKey = "file_path";
    /**
     * levelNone to levelThree (0 to 3) are reused further down as the media filter codes: video 0,
     * GIF 1, DNG 2, image 3.
     */
    public static final int levelNone = 0;
    public static final int levelOne = 1;
    public static final int levelTwo = 2;
    public static final int levelThree = 3;
    /**
     * stateNone and byteOne double as the sort-order codes below: descending 0, ascending 1.
     */
    public static final byte stateNone = 0;
    public static final byte byteOne = 1;
    public static final byte flagNone = 0;
    public static final byte flagOne = 1;
    public static final byte flagTwo = 2;
    public static final int viewNone = 0;
    public static final int viewOne = 1;
    public static final int viewTwo = 2;
    public static final int viewThree = 3;
    public static final int sizeNone = 0;
    public static final int sizeOne = 1;
    public static final int sizeTwo = 2;
    public static final int sizeThree = 3;
    public static final int sizeFour = 4;
    public static final String filenameKey = "filename";
    public static final String photoFragmentImageKey = "photo_fragment_image";
    public static final String albumFragmentImageKey = "album_fragment_image";
    public static final String photoListImageKey = "photo_list_image";
    /**
     * Declared out of numeric order and with no value 4; the time-group codes below reuse these
     * bytes, so editing one also changes a grouping code.
     */
    public static final byte typeNone = 0;
    public static final byte typeThree = 3;
    public static final byte typeFive = 5;
    public static final byte typeTwo = 2;
    public static final byte typeOne = 1;

    public static final String appConfigKey = "appConfig";
    public static final String isoKey = "ISO";
    public static final String nightModeKey = "nightMode";
    public static final String fileManagerKey = "fileManager";
    public static final String privacyCameraKey = "privacyCamera";
    public static final String fileHelperKey = "fileHelper";
    /**
     * Holds the same text as the platform's crop-and-set wallpaper intent action, so it can be
     * passed as an Intent action string.
     */
    public static final String wallpaperCropAction = "android.service.wallpaper.CROP_AND_SET_WALLPAPER";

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

    /**
     * Static, unlike the other getters, so it can be called without INSTANCE.
     */
    public static String getWallpaperCropAction() {
        return wallpaperCropAction;
    }

    public final String getAlbumFragmentImageKey() {
        return albumFragmentImageKey;
    }

    /**
     * Names callers use for values above: sort field and order, media-type filter codes, time
     * groups (year 1, month 2, day 0, hour 3, minute 5) and the pseudo-album ids.
     */
    public static final byte offsetNone = 0;
    /**
     * Date added is 0 through offsetNone while date modified is the literal 2; no sort field here
     * uses 1.
     */
    public static final byte sortByDateAdded = offsetNone;
    public static final byte sortByDateModified = 2;
    public static final byte sortDesc = stateNone;
    public static final byte sortAsc = byteOne;
    public static final int sortModeNone = 0;
    public static final int filterVideo = sortModeNone;
    public static final int filterGif = levelOne;
    public static final int filterDng = levelTwo;
    public static final int filterImage = levelThree;
    public static final byte groupByDay = typeNone;
    public static final byte groupByYear = typeOne;
    public static final byte groupByMonth = typeTwo;
    public static final byte groupByHour = typeThree;
    public static final byte groupByMinute = typeFive;
    /**
     * Aliases of unsetLong, errorLong and cancelledLong, so these pseudo-album ids are -1, -2 and
     * -3 and change whenever those sentinels change.
     */
    public static final long markedAlbumId = unsetLong;
    public static final long categoryAlbumId = errorLong;
    public static final long allAlbumId = cancelledLong;
    public static final int minWebViewVersion = 104;
    /**
     * Alias of privacyCameraKey, so both names hold the same string.
     */
    public static final String privacyCameraShortcutTarget = privacyCameraKey;
    public static final String indexKey = "index";
    public static final String KEYWORD_KEY = "keyword";
    public static final String SOURCE_KEY = "source";

    public final String getIndexKey() {
        return indexKey;
    }

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private AppConstants() {
    }
}
