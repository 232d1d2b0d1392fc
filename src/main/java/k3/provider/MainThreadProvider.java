package k3.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import unnamed.ActivityHolder;
import unnamed.EqualityUtil;

public final class MainThreadProvider extends ContentProvider {

    public static final int DEFAULT_CODE = 0;

    /**
     * Answers the task id of the current activity when asked with action "current_activity_taskId";
     * returns null otherwise or on any failure.
     */
    @Override
    public final String getType(Uri uri) {
        String str;
        // Runs before the try block, so a null uri throws to the caller instead of returning null.
        uri.getClass();
        try {
            if (EqualityUtil.areEqual(uri.getQueryParameter("action"), "current_activity_taskId")) {
                // The task id goes back as decimal text, e.g. task 42 gives "42"; any exception
                // while reading it ends as null.
                str = String.valueOf(ActivityHolder.getCurrent().getTaskId());
            } else {
                str = null;
            }
        } catch (Exception unused) {
            str = null;
        }
        return str;
    }

    @Override
    public final boolean onCreate() {
        // Nothing is set up here; every answer comes from static state at call time.
        return false;
    }


    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null uri throws; no rows are ever served.
        uri.getClass();
        return null;
    }


    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        uri.getClass();
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        uri.getClass();
        return 0;
    }


    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uri.getClass();
        return 0;
    }


    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) {
        uri.getClass();
        mode.getClass();
        return null;
    }
}
