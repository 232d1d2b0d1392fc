/*
 * Looks up a readable file name for a content URI through the ContentResolver. It prefers the
 * display-name column and falls back to a name derived from the stored file path.
 */
package app.album.move;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class FileNameResolver {
    public static final FileNameResolver instance = new FileNameResolver();

    private FileNameResolver() {
    }

    public final String getDisplayName(ContentResolver contentResolver, Uri uri) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Cursor cursor = null;
        try {
            // Exceptions thrown by the query are not caught here and reach the caller.
            Cursor query = contentResolver.query(uri, new String[]{"_display_name", "_data"}, null, null, null);
            cursor = query;
            // Only the first row is read, and a null cursor or an empty result ends in null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_display_name");
                // getColumnIndex returns -1 when the provider lacks the column, which is handled
                // like a null value.
                String string = columnIndex != -1 ? cursor.getString(columnIndex) : null;
                if (string == null) {
                    // Fall back to the file name taken from the stored path
                    int columnIndex2 = cursor.getColumnIndex("_data");
                    if (columnIndex2 != -1) {
                        String string2 = cursor.getString(columnIndex2);
                        // A null _data value yields null.
                        string = string2 != null ? AlbumHelper.fileNameOf(string2) : null;
                    } else {
                        string = null;
                    }
                }
                return string;
            }
        } finally {
            // The cursor is closed on every path, including the early return with a name and any
            // exception thrown after the query.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
