/*
 * Keeps a HistoryImages value as one Parcelable entry in an MMKV store. load and save open the
 * store by the same id and use the same key, so a save is what a later load returns. load never
 * returns null: it returns a new HistoryImages when nothing is stored.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;

import app.event.HistoryImages;

public final class HistoryImagesStore {

    private static final String storeId = "HisotoryImages";
    private static final String key = "HisotoryImages";
    public static final HistoryImagesStore instance = new HistoryImagesStore();

    public static HistoryImages load() {
        // The store is opened on each call, not cached in a field.
        MMKV mmkv = MMKV.mmkvWithID(storeId);
        Intrinsics.checkNotNullExpressionValue(mmkv, "mmkvWithID(...)");

        HistoryImages historyImages = mmkv.decodeParcelable(key, HistoryImages.class);
        if(historyImages == null){
            historyImages = new HistoryImages();
        }
        return historyImages;
    }

    public static void save(HistoryImages images) {
        Intrinsics.checkNotNullParameter(images, "images");
        MMKV mmkv = MMKV.mmkvWithID(storeId);
        Intrinsics.checkNotNullExpressionValue(mmkv, "mmkvWithID(...)");

        // Encoding under the same key replaces any earlier value.
        mmkv.encode(key, images);
    }

    private HistoryImagesStore(){}
}
