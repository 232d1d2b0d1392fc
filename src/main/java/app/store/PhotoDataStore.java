/*
 * Keeps the scanned PhotoBatch as one Parcelable entry in an MMKV store. The store is opened once,
 * in the static initializer, before any static method can use it. load returns the stored batch or
 * an empty one. hasData and isScanRequired report whether the key exists, and save replaces the
 * entry.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import app.album.api.PhotoBatch;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoDataStore {

    private static final String storeId = "photoData";
    private static final String key = "photos";
    private static final MMKV mmkv;
    public static final PhotoDataStore instance = new PhotoDataStore();

    public static PhotoBatch load() {
        PhotoBatch photoBatch = mmkv.decodeParcelable(key, PhotoBatch.class);
        // With nothing stored, the caller gets a batch over an empty list instead of null.
        if(photoBatch == null){
            photoBatch = new PhotoBatch(new ArrayList<>());
        }
        return photoBatch;
    }

    /**
     * This checks only that the key exists, not whether the stored batch holds any photos.
     */
    public static boolean hasData() {
        return mmkv.contains(key);
    }

    /**
     * A scan is needed only when no batch has ever been saved. A saved empty batch counts as data.
     */
    public static boolean isScanRequired() {
        return !hasData();
    }

    /**
     * save is synchronized on the class, so concurrent saves happen one after another. load and
     * hasData do not take the lock.
     */
    public static synchronized void save(PhotoBatch datas) {
        Intrinsics.checkNotNullParameter(datas, "datas");
        mmkv.encode(key, datas);
    }

    static {
        MMKV store = MMKV.mmkvWithID(storeId);
        Intrinsics.checkNotNullExpressionValue(store, "mmkvWithID(...)");
        mmkv = store;
    }

    private PhotoDataStore(){}
}
