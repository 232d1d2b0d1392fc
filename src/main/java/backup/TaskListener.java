/*
 * Receives error and progress reports for an AlbumItem task.
 */
package backup;

import error.BackupError;
import task.AlbumItem;

public interface TaskListener {
    void onError(AlbumItem task, BackupError error);
    void onProgress(AlbumItem task);
}
