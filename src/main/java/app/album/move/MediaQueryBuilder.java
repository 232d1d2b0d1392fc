/*
 * Builds and runs a MediaStore query from a MediaFilter. queryCursor collects SQL clauses and
 * their arguments in two parallel lists, each argument in the same order as the placeholder it
 * fills. query2 then joins the clauses with "and" and sends the query through the app's
 * ContentResolver against the lazily built external Files URI. placeholders produces the
 * comma-separated question marks used in the IN lists.
 */
package app.album.move;

import android.database.Cursor;
import android.net.Uri;

import kotlin.collections.CollectionsKt;

import com.cytano.gallery.MyApplication;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

public final class MediaQueryBuilder {
    public static final MediaQueryBuilder INSTANCE = new MediaQueryBuilder();
    /**
     * Built on the first getContentUri call through ExternalFilesUri and reused afterwards;
     * Kotlin's default lazy is synchronized.
     */
    private static final Lazy uriLazy = LazyKt.lazy(ExternalFilesUri.instance);

    private MediaQueryBuilder() {
    }

    private static final String mapBucketId(Function1 mapper, Object o) {
        return (String) mapper.invoke(o);
    }

    private static final String mapId(Function1 mapper, Object o) {
        return (String) mapper.invoke(o);
    }

    public final Uri getContentUri() {
        Object uri = uriLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(uri, "getValue(...)");
        return (Uri) uri;
    }

    public final Cursor queryCursor(MediaFilter cond) {
        Intrinsics.checkNotNullParameter(cond, "cond");
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // In MediaStore, media_type 1 is images and 3 is video. A type clause is always added, so
        // the selection is never empty.
        if (cond.isImageOnly()) {
            arrayList.add(" media_type in (?) ");
            arrayList2.add(String.valueOf(1));
        } else {
            arrayList.add(" media_type in (" + INSTANCE.placeholders(2) + " ) ");
            CollectionsKt.addAll(arrayList2, new String[]{String.valueOf(1), String.valueOf(3)});
        }
        if (cond.getPath() != null && cond.getPath().length() > 0) {
            arrayList.add(" _data = ? ");
            arrayList2.add(cond.getPath());
        }
        if (cond.getStartDate() > 0) {
            // Each date clause uses its bound twice, once per column, so two identical arguments
            // are added.
            arrayList.add("( date_modified > ? or date_added > ?) ");
            arrayList2.add(String.valueOf(cond.getStartDate()));
            arrayList2.add(String.valueOf(cond.getStartDate()));
        }
        if (cond.getEndDate() > 0) {
            arrayList.add("( date_modified <= ? or date_added <= ?) ");
            arrayList2.add(String.valueOf(cond.getEndDate()));
            arrayList2.add(String.valueOf(cond.getEndDate()));
        }
        if (cond.getBucketIds().size() > 0) {
            arrayList.add("bucket_id in (" + INSTANCE.placeholders(cond.getBucketIds().size()) + " )");
            List mutableListOf = cond.getBucketIds();
            Function1 bucketMapper = BucketIdMapper.instance;
            // Example: bucket ids [5, 7] add "bucket_id in (?,? )" with arguments "5" and "7",
            // placed after any type, path and date arguments.
            arrayList2.addAll((Collection) mutableListOf.stream().map(o -> mapBucketId(bucketMapper, o)).collect(Collectors.toList()));
        }
        if (cond.getIds().size() > 0) {
            arrayList.add("_id in (" + INSTANCE.placeholders(cond.getIds().size()) + " )");
            List mutableListOf2 = cond.getIds();
            Function1 idMapper = IdMapper.instance;
            arrayList2.addAll((Collection) mutableListOf2.stream().map(o -> mapId(idMapper, o)).collect(Collectors.toList()));
        }
        // Example: with imageOnly false, startDate 100 and no other criteria, the clauses are "
        // media_type in (?,? ) " and "( date_modified > ? or date_added > ?) ", with arguments 1,
        // 3, 100, 100.
        return INSTANCE.query2(getContentUri(), cond.getProjection(), arrayList, arrayList2);
    }

    public final String placeholders(int count) {
        String str = "";
        if (count == 0) {
            return "";
        }
        if (count == 1) {
            return "?";
        }
        // A negative count skips the loop and reaches substring(0, -1), which throws.
        int i = 1;
        if (1 <= count) {
            while (true) {
                str = str + "?,";
                if (i == count) {
                    break;
                }
                i++;
            }
        }
        // Example: count 3 builds "?,?,?," and cutting the trailing comma gives "?,?,?".
        String substring = str.substring(0, str.length() - 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    public final Cursor query2(Uri uri, ArrayList customProjection, ArrayList selection, ArrayList selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(customProjection, "customProjection");
        Intrinsics.checkNotNullParameter(selection, "selection");
        Intrinsics.checkNotNullParameter(selectionArgs, "selectionArg");
        ArrayList args = selectionArgs;
        // A single clause is used as is; several clauses are ANDed, so every criterion must match.
        String joinToString = String.join(selection.size() > 1 ? " and " : " ", selection);
        try {
            // Rows come back sorted by _id ascending. The projection list is copied into a String
            // array, so it must hold only strings.
            return MyApplication.getApp().getContentResolver().query(uri, (String[]) customProjection.toArray(new String[0]), joinToString, (String[]) args.toArray(new String[0]), "_id ASC ");
        } catch (Exception e) {
            // Any query error is reported as a null cursor, the same as a provider returning null.
            // Callers must check for null and close any non-null cursor.
            return null;
        }
    }
}
