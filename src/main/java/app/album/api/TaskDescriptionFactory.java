/*
 * Static helper that builds an ActivityManager.TaskDescription from a label and an icon resource
 * id.
 */
package app.album.api;

import android.app.ActivityManager;

public abstract class TaskDescriptionFactory {

    public static ActivityManager.TaskDescription newTaskDescription(String label, int iconRes) {
        return new ActivityManager.TaskDescription(label, iconRes);
    }
}
