/*
 * Static helpers for media URIs. One reads a display name, either from a file URI's last path
 * segment or from the content resolver's _display_name column. The other picks the MediaStore
 * images or video collection.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Objects;

public final class MediaUtil {

    public static final MediaUtil instance = new MediaUtil();
    public static final MediaUtil INSTANCE = instance;

    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (Objects.equals(uri.getScheme(), "file")) {
            name = uri.getLastPathSegment();
        } else {
            String[] projection = new String[]{"_display_name"};
            Cursor cursor = context.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
            // The result stays null when the query returns no cursor or no rows. The cursor is
            // closed in every case.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                        name = cursor.getString(nameIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return name;
    }

    public static Uri getMediaUri(byte mediaType) {
        // A media type of 1 selects images, and any other value selects videos.
        Uri uri2 = mediaType == ((byte)1) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return uri2;
    }

    private MediaUtil() {}

}
