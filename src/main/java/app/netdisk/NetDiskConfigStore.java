/*
 * Persists an UploadPlan of UploadItem entries and per-uuid FlagMap records in two MMKV stores
 * opened when the class loads. The plan lives in one store under a single key from AccountKeys,
 * and the FlagMaps live in the other, one per uuid. Reads return empty objects rather than null
 * when nothing is stored. The current uuid is kept only in a static field and is not persisted.
 */
package app.netdisk;

import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import cloud.UploadItem;
import cloud.UploadPlan;
import download.AccountKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NetDiskConfigStore {
    public static String currentId;
    private static final MMKV configStore;
    private static final String configStoreId = "NetDiskConfig";
    private static final MMKV fileStore;
    private static final String fileStoreId = "fileOnCloud";
    public static final NetDiskConfigStore instance = new NetDiskConfigStore();

    private NetDiskConfigStore() {
    }

    public final synchronized void removeData(String uuid) {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        // Deletes the FlagMap stored for this uuid; a later getData then returns an empty map.
        fileStore.remove(uuid);
    }

    /**
     * Returns the default item (the account the user chose), or null when none is the default.
     */
    public final UploadItem getFirstEnabled() {
        // Each call decodes the plan again through getConfigs, so every item it returns has
        // connected set to false.
        List items = getConfigs().getItems();
        Iterator res = items.iterator();
        UploadItem item = null;
        while (res.hasNext()) {

            UploadItem t = (UploadItem)res.next();
            if (t.isDefault()) {
                item = t;
                break;
            }
        }
       return item;
    }

    public final String getCurrentUuid() {
        return currentId;
    }

    public static void setCurrentUuid(String uuid) {
        currentId = uuid;
    }

    public final FlagMap getData(String uuid) {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        FlagMap stored = (FlagMap)fileStore.decodeParcelable(uuid, FlagMap.class);
        // A missing entry yields a new empty FlagMap, which is not stored until saveData is
        // called.
        FlagMap res = stored == null?new FlagMap(new LinkedHashMap()):stored;
        return res;
    }

    public final UploadPlan getConfigs() {
        UploadPlan configs = (UploadPlan)configStore.decodeParcelable(AccountKeys.INSTANCE.getAccountConfigListKey(), UploadPlan.class);
        List itemList = null;
        if(configs!=null){
            itemList=configs.getItems();
        }
        Iterator it = null;

       if(itemList!=null) {
           it=itemList.iterator();

       }
        while(it != null && it.hasNext()) {
            UploadItem config = (UploadItem)it.next();
            // Every loaded item comes back not connected; the live connection check sets it.
            config.setConnected(false);
        }
       // When nothing is stored, callers get an empty plan that exists only in memory until
       // saveConfigs writes it.
       UploadPlan res = (UploadPlan)(configs == (UploadPlan)null ? new UploadPlan((List) (new ArrayList())) : configs);
        return res;
    }

    public final synchronized void saveData(String uuid, FlagMap data) {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(data, "data");
        // Writes are synchronized on this object; reads are not.
        fileStore.encode(uuid, (Parcelable)data);
    }

    public final synchronized void saveConfigs(UploadPlan datas) {
        Intrinsics.checkNotNullParameter(datas, "datas");
        configStore.encode(AccountKeys.INSTANCE.getAccountConfigListKey(), (Parcelable)datas);
    }

    static {
        // mmkvWithID needs MMKV to have been initialized first, so this class must not load before
        // that happens.
        MMKV configMmkv = MMKV.mmkvWithID("NetDiskConfig");
        Intrinsics.checkNotNullExpressionValue(configMmkv, "mmkvWithID(...)");
        configStore = configMmkv;
        MMKV fileMmkv = MMKV.mmkvWithID("fileOnCloud");
        Intrinsics.checkNotNullExpressionValue(fileMmkv, "mmkvWithID(...)");
        fileStore = fileMmkv;
    }
}
