package manager;

import task.AlbumItem;

/**
 * The backup task queue: runs album items, pauses and resumes them and reports overall progress.
 */
public interface DownloadManager {
    void addTask(AlbumItem task);

    void pauseAll();

    void resumeAll();

    long getActiveCount();

    void destroy();

    boolean containsFile(String fileId, String fileName);

    void onTaskDone(AlbumItem task);

    long getProgress();

    void update(AlbumItem task);
}
