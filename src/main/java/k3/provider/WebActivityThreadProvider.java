package k3.provider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import k3.activity.FeedbackActivity;
import k3.activity.setting.FileHelperActivity;

import unnamed.EqualityUtil;

public final class WebActivityThreadProvider extends ContentProvider {
    public static final int DEFAULT_CODE = 0;

    /**
     * Answers the task id of the running activity named by the "action" query parameter;
     * returns null when it is unknown, not running, or on any failure.
     */
    @Override
    public final String getType(Uri uri) {
        // Starts as null so an unknown action, or a FileHelperActivity that is not running, falls
        // through to null.
        String str = null;
        String strValueOf;
        // Outside the try block, so a null uri throws to the caller.
        uri.getClass();
        try {
            String queryParameter = uri.getQueryParameter("action");
            if (EqualityUtil.areEqual(queryParameter, "FeedbackActivity")) {
                // Copied into a local so the null check and getTaskId see the same instance.
                Activity feedbackActivity = FeedbackActivity.instance;
                if (feedbackActivity != null) {
                    strValueOf = String.valueOf(feedbackActivity.getTaskId());
                } else {
                    strValueOf = null;
                }
                str = strValueOf;
            } else if (EqualityUtil.areEqual(queryParameter, "FileHelperActivity")) {
                // Same single read of the static field as above.
                Activity fileHelperActivity = FileHelperActivity.instance;
                if (fileHelperActivity != null) {
                    str = String.valueOf(fileHelperActivity.getTaskId());
                }
            }
            return str;
        } catch (Exception e) {
            // Logs the full stack trace, then answers null like every other failure.
            Log.e("\u62a5\u9519\u4e86", Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public final boolean onCreate() {
        return false;
    }


    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null uri throws; no data is served, so callers always get null or 0.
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
