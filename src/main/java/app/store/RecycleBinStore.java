package app.store;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import app.core.AppConstants;
import app.event.PhotoListParcel;

/**
 * The recycle bin's list of deleted media, kept in the MMKV store "recycle_bin" under
 * AppConstants.recycleBinKey.
 */
public final class RecycleBinStore {
    public static final RecycleBinStore INSTANCE = new RecycleBinStore();
    private static final String storeId = "recycle_bin";

    private RecycleBinStore() {
    }

    public static MMKV mmkv() {
        return MMKV.mmkvWithID(storeId);
    }

    /** Opens the store before a delete; a store that cannot open is reported as IOException. */
    public static MMKV ensureReady() throws java.io.IOException {
        try {
            return mmkv();
        } catch (IllegalStateException e) {
            throw new java.io.IOException(e);
        }
    }

    /** Never null: an empty list when nothing is stored. */
    public static PhotoListParcel load(MMKV mmkv) {
        PhotoListParcel data = mmkv.decodeParcelable(AppConstants.recycleBinKey, PhotoListParcel.class);
        return data != null ? data : new PhotoListParcel(new ArrayList<>());
    }

    public static void save(MMKV mmkv, PhotoListParcel data) {
        mmkv.encode(AppConstants.recycleBinKey, data);
    }

    /** Deletes the files at these bin paths for good, drops their entries, then runs done. */
    public static void deletePhotos(java.util.List<String> paths, kotlin.jvm.functions.Function0<kotlin.Unit> done) {
        MMKV mmkv = mmkv();
        PhotoListParcel data = load(mmkv);
        java.util.Iterator<app.album.api.MediaItem> it = data.getPhotos().iterator();
        while (it.hasNext()) {
            app.album.api.MediaItem item = it.next();
            if (paths.contains(item.getCurrentPath())) {
                new java.io.File(item.getCurrentPath()).delete();
                it.remove();
            }
        }
        save(mmkv, data);
        done.invoke();
    }
}
