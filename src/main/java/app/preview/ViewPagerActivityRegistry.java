/*
 * Static map from file id to the open ViewPagerActivity, so callers can check whether a file's
 * pager is still alive and bring its task to the front. Entries are keyed by getFileId, so
 * registering a second activity with the same id replaces the first.
 */
package app.preview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.cytano.gallery.pagerview.ViewPagerActivity;

import java.util.HashMap;

public class ViewPagerActivityRegistry {
    private static final HashMap activities = new HashMap<>();
    public static ViewPagerActivityRegistry instance = new ViewPagerActivityRegistry();

    public static void register(ViewPagerActivity activity) {
        if (activity != null) {
            String fileId = activity.getFileId();
            activities.put(fileId, activity);
        }
    }

    public static void unregister(Activity activity) {
        try {
            if (activity instanceof ViewPagerActivity) {
                String fileId = ((ViewPagerActivity) activity).getFileId();

                activities.remove(fileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A finishing or destroyed entry is removed during the check, so this returns false and later
     * lookups miss it.
     */
    public static boolean isActive(String fileId) {
        Activity activity = (ViewPagerActivity) activities.get(fileId);

        if (activity != null) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            } else {
                activities.remove(fileId);
            }
        }
        return false;
    }

    public static void bringToFront(String fileId) {
        ViewPagerActivity activity = (ViewPagerActivity) activities.get(fileId);

        // Falls to the logging branch for an unknown id as well as for a finishing or destroyed
        // activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            int taskId = activity.getTaskId();
            // Moves the whole task containing the activity to the front, not just the activity.
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
        } else {
            System.out.println("找不到activity ");
        }
    }
}
