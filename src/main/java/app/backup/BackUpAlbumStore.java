package app.backup;

import com.tencent.mmkv.MMKV;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import vb.Function1;

import wb.Intrinsics;
import wb.Lambda;

public final class BackUpAlbumStore {
    public static final BackUpAlbumStore INSTANCE = new BackUpAlbumStore();
    private static MMKV mmkv;

    private BackUpAlbumStore() {
    }

    public final void addIds(List removeids) {
        Intrinsics.g(removeids, "removeids");
        // An absent key starts from an empty set, and duplicate ids collapse into one entry.
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.d(stringSet);
        stringSet.addAll(removeids);
        mmkv.putStringSet("ids", stringSet);
    }

    public final List getIds() {
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.d(stringSet);
        Stream stream = stringSet.stream();
        final IdToLongMapper idToLongMapper = IdToLongMapper.INSTANCE;
        // Each stored id must parse as a long; one non-numeric entry throws NumberFormatException
        // and fails the whole call.
        Object collect = stream.map(obj -> toLong(idToLongMapper, obj)).collect(Collectors.toList());
        Intrinsics.f(collect, "collect(...)");
        return (List) collect;
    }

    private static final Long toLong(Function1 function1, Object obj) {
        Intrinsics.g(function1, "$tmp0");
        return (Long) function1.invoke(obj);
    }

    public final void removeIds(List removeids) {
        Intrinsics.g(removeids, "removeids");
        Set stringSet = mmkv.getStringSet("ids", new LinkedHashSet());
        Intrinsics.d(stringSet);
        // Matching uses equals, so ids must be strings in the stored form; "42" removes the entry
        // but Long 42 does not.
        stringSet.removeAll(removeids);
        mmkv.putStringSet("ids", stringSet);
    }

    static final class IdToLongMapper extends Lambda implements Function1 {
        public static final IdToLongMapper INSTANCE = new IdToLongMapper();

        IdToLongMapper() {
            super(1);
        }

        public final Long invoke(String id) {
            Intrinsics.d(id);
            return Long.valueOf(Long.parseLong(id));
        }

        @Override
        public Object invoke(Object obj) {
            return invoke((String) obj);
        }
    }

    static {
        // One store is opened when the class loads and shared by all methods, with every id under
        // the key "ids".
        MMKV t = MMKV.mmkvWithID("backUpAlbum", 2);
        Intrinsics.f(t, "mmkvWithID(...)");
        mmkv = t;
    }
}
