/*
 * A pass-through screen that routes its launching intent, then finishes at once without a
 * transition. An "action" extra selects camera or file-helper handling. When ActivityHolder tracks
 * more than one activity, a content provider's getType is asked for a task id; if it returns one,
 * that task is moved to the front, and otherwise the target is started fresh. Without an action,
 * the fileId extra is looked up in ActivityRegistry so a live ViewPagerActivity can be brought
 * forward. Failing that, a stale entry is dropped and a new viewer starts with the intent's extras
 * copied over.
 */
package k3.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import k3.activity.camera.PrivacyCameraActivity;
import k3.activity.setting.FileHelperActivity;
import k3.pagerview.ViewPagerActivity;
import k3.work.WorkService;

import unnamed.ActivityHolder;
import unnamed.ActivityRegistry;
import unnamed.AppPrefs;
import unnamed.BaseActivity2;
import unnamed.CompatUtils;
import unnamed.Constants;
import unnamed.PrefUtils;
import unnamed.StorageHelper;
import unnamed.WorkServiceConnection;

public final class ActivityIntentHandlerActivity extends BaseActivity2 {
    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void initViews() {
    }

    /**
     * Prepares storage first: it requests access when CompatUtils is not ready, and otherwise
     * binds WorkService (flag 1 is BIND_AUTO_CREATE). It then opens FileHelperActivity with a
     * basic-auth value from the stored user and password, a night-mode flag and a URL on the local
     * loopback port.
     */
    public final void openFileHelper(ActivityIntentHandlerActivity context) {
        if (!CompatUtils.isReady()) {
            StorageHelper.requestStorage(this);
        } else {
            WorkServiceConnection connection = new WorkServiceConnection();
            getApplicationContext().bindService(new Intent(this, WorkService.class), connection, 1);
        }
        Intent intent = new Intent(context, FileHelperActivity.class);
        String auth = PrefUtils.basicAuth(AppPrefs.getUser(), AppPrefs.getPassword());
        intent.putExtra("Authorization", auth);
        // uiMode & 48 isolates UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so night mode is on
        // if the system is dark or themeMode is 1.
        intent.putExtra(Constants.KEY_NIGHT_MODE, (context.getResources().getConfiguration().uiMode & 48) == 32 || AppPrefs.settings.themeMode == 1);
        // 268468224 is FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TASK, needed because the
        // given context may not be an activity task; 524288 is FLAG_ACTIVITY_NEW_DOCUMENT.
        intent.setFlags(268468224);
        intent.addFlags(524288);
        intent.putExtra(Constants.KEY_URL, "http://127.0.0.1:" + AppPrefs.getPort());
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle outState) {
        super.onCreate(outState);
        String action = getIntent().getStringExtra("action");
        if (action != null) {
            if (action.equals(Constants.ACTION_CAMERA)) {
                // With exactly one tracked activity, no provider lookup is made and the camera is
                // started directly.
                if (ActivityHolder.INSTANCE.activities.size() == 1) {
                    startPrivacyCamera();
                } else {
                    // The provider reports the task id of the already running camera activity, if any.
                    Uri uri = Uri.parse("content://privacy_camera_provider.gallery.example/activity?action=PrivacyCameraActivity");
                    String resultIds = getContentResolver().getType(uri);
                    if (resultIds != null) {
                        ActivityManager activityM = (ActivityManager) getSystemService("activity");
                        // parseInt throws NumberFormatException if the provider returns
                        // non-numeric text; flag 2 is MOVE_TASK_NO_USER_ACTION.
                        activityM.moveTaskToFront(Integer.parseInt(resultIds), 2);
                    } else {
                        startPrivacyCamera();
                    }
                }
            } else if (action.equals(Constants.ACTION_FILE_HELPER)) {
                if (ActivityHolder.INSTANCE.activities.size() == 1) {
                    openFileHelper(this);
                } else {
                    Uri uri2 = Uri.parse("content://subthreadprovider.gallery.example/activity?action=".concat("FileHelperActivity"));
                    String resultIds2 = getContentResolver().getType(uri2);
                    if (resultIds2 != null) {
                        Object systemService = getSystemService("activity");
                        ((ActivityManager) systemService).moveTaskToFront(Integer.parseInt(resultIds2), 2);
                    } else {
                        openFileHelper(this);
                    }
                }
            }
            // Every action value ends here, including an unrecognised one that did nothing: no
            // exit animation, and this activity finishes.
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        String fileId = getIntent().getStringExtra("fileId");
        ActivityRegistry item = ActivityRegistry.INSTANCE;
        ViewPagerActivity activity = (ViewPagerActivity) item.activities.get(fileId);
        if (activity != null) {
            // Only a live entry is reused; the lookup is repeated before the task is moved.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                ActivityRegistry item2 = ActivityRegistry.INSTANCE;
                ViewPagerActivity activity2 = (ViewPagerActivity) item2.activities.get(fileId);
                if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
                    System.out.println("找不到activity ");
                } else {
                    ActivityManager activityManager5 = (ActivityManager) activity2.getSystemService("activity");
                    activityManager5.moveTaskToFront(activity2.getTaskId(), 2);
                }
                overridePendingTransition(0, 0);
                finish();
                return;
            }
            // A finishing or destroyed entry is removed so it cannot be matched again, and a new
            // viewer is started below.
            item.activities.remove(fileId);
        }
        Intent intent = new Intent(this, ViewPagerActivity.class);
        // 524288 is FLAG_ACTIVITY_NEW_DOCUMENT and 134217728 is FLAG_ACTIVITY_MULTIPLE_TASK, so
        // each viewer gets its own task.
        intent.addFlags(524288);
        intent.addFlags(134217728);
        intent.putExtra("title", getIntent().getStringExtra("title"));
        intent.putExtra("fileId", getIntent().getStringExtra("fileId"));
        // imageId becomes -1 when the launching intent lacks it.
        intent.putExtra("imageId", getIntent().getLongExtra("imageId", -1L));
        intent.putExtra(Constants.KEY_EXTRA, getIntent().getStringExtra(Constants.KEY_EXTRA));
        intent.putExtra("isShortCut", getIntent().getStringExtra("isShortCut"));
        intent.putExtra("isPhoto", getIntent().getStringExtra("isPhoto"));
        // 65536 is FLAG_ACTIVITY_NO_ANIMATION, which matches the zero transition used when this
        // activity finishes.
        intent.addFlags(65536);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Starts the camera as a new document in its own task, with no animation and marked as a
     * shortcut launch. When the KEY_FLAG preference is true it also adds 8388608, which is
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. Both branches start it from this same activity.
     */
    public final void startPrivacyCamera() {
        ActivityIntentHandlerActivity activitySelfReference;
        Intent intent = new Intent(this, PrivacyCameraActivity.class);
        ActivityIntentHandlerActivity context = this;
        Intent intentWithFlags = intent;
        intentWithFlags.addFlags(524288);
        if (AppPrefs.prefs.getBoolean(AppPrefs.KEY_FLAG, false)) {
            activitySelfReference = context;
            intentWithFlags.addFlags(8388608);
        } else {
            activitySelfReference = context;
        }
        intentWithFlags.addFlags(134217728);
        intentWithFlags.putExtra("isShortCut", true);
        intentWithFlags.addFlags(65536);
        activitySelfReference.startActivity(intentWithFlags);
    }
}
