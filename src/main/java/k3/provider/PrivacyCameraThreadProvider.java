package k3.provider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import k3.activity.camera.PrivacyCameraActivity;

import unnamed.EqualityUtil;
import unnamed.LogBuilder;
import unnamed.Logger;
import unnamed.LoggerFactory;

public final class PrivacyCameraThreadProvider extends ContentProvider {
    public static final int DEFAULT_CODE = 0;
    public final String tag = "PrivacyCameraThreadProvider";

    /**
     * Answers the task id of the running camera activity when asked with action "PrivacyCameraActivity";
     * returns null otherwise or on any failure.
     */
    @Override
    public final String getType(Uri uri) {
        // Runs outside the try block, so a null uri throws to the caller unlogged.
        uri.getClass();
        try {
            if (EqualityUtil.areEqual(uri.getQueryParameter("action"), "PrivacyCameraActivity")) {
                // Read the static field once so the null check and getTaskId use the same
                // reference.
                Activity activity = PrivacyCameraActivity.instance;
                if (activity != null) {
                    return String.valueOf(activity.getTaskId());
                }
            }
            return null;
        } catch (Exception e) {
            Logger logger = LoggerFactory.logger;
            // The tag is set right before each error so the entry carries this provider's name.
            logger.setTag(this.tag);
            logger.error(LogBuilder.build("\u67e5\u8be2\u72b6\u6001\u9519\u8bef", e.getMessage()));
            return null;
        }
    }

    @Override
    public final boolean onCreate() {
        // Nothing is set up here; answers come from the static instance at call time.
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
