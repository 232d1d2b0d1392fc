/*
 * Keeps a persistent set of numeric ids as strings under the single key "ids" in an MMKV instance
 * opened once when the class loads. addIds and removeIds read the whole stored set, change it in
 * memory and write it back, while getIds parses each stored string into a Long. Elements passed to
 * addIds and removeIds are matched against the stored strings, so ids should be passed as strings.
 */
package app.backup;

import com.tencent.mmkv.MMKV;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BackUpAlbumStore {
    public static final BackUpAlbumStore INSTANCE = new BackUpAlbumStore();
    private static MMKV mmkv;

    private BackUpAlbumStore() {
    }

    public final void addIds(List removeids) {
        Intrinsics.checkNotNullParameter(removeids, "removeids");
        // When nothing is stored yet, the fresh empty LinkedHashSet is the starting point, so the
        // first call simply stores the given ids.
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.checkNotNull(stringSet);
        // Duplicates are ignored because the target is a set.
        stringSet.addAll(removeids);
        mmkv.putStringSet("ids", stringSet);
    }

    public final List getIds() {
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.checkNotNull(stringSet);
        Stream stream = stringSet.stream();
        final IdToLongMapper idToLongMapper = IdToLongMapper.INSTANCE;
        // Result order follows the stored set's iteration order. A stored entry that is not a
        // valid long throws NumberFormatException and fails the whole read.
        Object collect = stream.map(obj -> toLong(idToLongMapper, obj)).collect(Collectors.toList());
        Intrinsics.checkNotNullExpressionValue(collect, "collect(...)");
        return (List) collect;
    }

    private static final Long toLong(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Long) function1.invoke(obj);
    }

    public final void removeIds(List removeids) {
        Intrinsics.checkNotNullParameter(removeids, "removeids");
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.checkNotNull(stringSet);
        // Ids that are not stored are ignored, and an empty list writes the set back unchanged.
        stringSet.removeAll(removeids);
        mmkv.putStringSet("ids", stringSet);
    }

    /**
     * One-argument function used by getIds that turns a stored id string into a Long.
     */
    static final class IdToLongMapper extends Lambda implements Function1 {
        public static final IdToLongMapper INSTANCE = new IdToLongMapper();

        IdToLongMapper() {
            super(1);
        }

        public final Long invoke(String id) {
            Intrinsics.checkNotNull(id);
            return Long.valueOf(Long.parseLong(id));
        }

        @Override
        public Object invoke(Object obj) {
            return invoke((String) obj);
        }
    }

    static {
        // Runs at class load, before any store method can use the field, so the MMKV library must
        // already be initialized by then.
        MMKV t = MMKV.mmkvWithID("backUpAlbum", 2);
        Intrinsics.checkNotNullExpressionValue(t, "mmkvWithID(...)");
        mmkv = t;
    }
}
