/*
 * Static helper that returns a new ActivityManager.TaskDescription.Builder for callers to fill in.
 */
package app.album.api;

import android.app.ActivityManager;

public abstract class TaskDescriptionBuilderFactory {

    public static ActivityManager.TaskDescription.Builder newBuilder() {
        return new ActivityManager.TaskDescription.Builder();
    }
}
