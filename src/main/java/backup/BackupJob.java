/*
 * Runs one AlbumItem transfer on an executor by splitting it into ranged DownloadTask chunks, each
 * driven by a SubTaskWorker that is handed this job as its callback. start either resumes the
 * chunks already stored on the task or submits a metadata task whose onContentLength report plans
 * new chunks. throttledUpdate refreshes the summed progress, and onSubTasksDone checks for
 * completion. Both read chunk positions from the shared task, and results flow to the TaskListener
 * and the optional FinishCallback.
 */
package backup;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import download.DownloadConfig;
import task.AlbumItem;
import task.DownloadTask;
import worker.SubTaskWorker;

public class BackupJob implements app.download.DownloadTask.ContentLengthListener, SubTaskWorker.SubTaskCallback {
    public interface FinishCallback {
        void onFinished(AlbumItem task);
    }

    private final ExecutorService executor;
    private final TaskListener listener;
    private final AlbumItem task;
    private final DownloadConfig splitter;
    private final FinishCallback finishCallback;
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Guards throttledUpdate so that a caller arriving while another thread is inside returns at
     * once instead of waiting.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final List workers;

    public BackupJob(ExecutorService executor, TaskListener listener, AlbumItem task, DownloadConfig splitter, FinishCallback finishCallback) {
        this.executor = executor;
        this.listener = listener;
        this.task = task;
        this.splitter = splitter;
        this.finishCallback = finishCallback;
        this.workers = new ArrayList();
    }

    private void failTask() {
        task.setStatus(5);
        listener.onProgress(task);
        if (finishCallback != null) {
            finishCallback.onFinished(task);
        }
    }

    private long uploadedBytes;

    /**
     * Recomputes the total from scratch on each call by adding every chunk's getPosition, so calls
     * depend on no earlier state.
     */
    private void updateProgress() {
        uploadedBytes = 0;
        List<DownloadTask> subTasks = (List<DownloadTask>) task.getSubTasks();
        for (DownloadTask st : subTasks) {
            uploadedBytes += st.getPosition();
        }
        task.setUploaded(uploadedBytes);
    }

    private void createSubTask(int chunkId, long startPos , long endPos, List newSubTasks) {
        DownloadTask subTask = new DownloadTask(chunkId, task.getKey(), task.getTitle(), startPos, endPos);
        newSubTasks.add(subTask);
        SubTaskWorker worker = new SubTaskWorker(subTask, listener, splitter, task, this);
        executor.submit(worker);
        workers.add(worker);
    }

    private void createWholeTask(List newSubTasks) {
        createSubTask(0, 0,task.getTotal(), newSubTasks);
    }

    private void runMetaTask() {
        // The job passes itself as the length listener, so this task's report arrives in
        // onContentLength.
        app.download.DownloadTask metaTask = new app.download.DownloadTask(listener, task, this);
        executor.submit(metaTask);
    }

    @Override
    public synchronized void onSubTasksDone() {
        updateProgress();
        if (task.getUploaded() == task.getTotal()) {
            if (task.getUuid() == null || task.getUuid().length() == 0) {
                failTask();
                return;
            }

            // Reached only when the summed positions equal the total and a uuid exists. In mode 2
            // the task is closed through failTask and then an uploadEvent of type 0 is posted with
            // its uuid and path. Other modes do nothing here.
            if (task.getMode() == 2) {
                failTask();
                LiveEventBus.get("uploadEvent").post(new EventMessage((byte) 0, new BackupFileInfo(task.getUuid(), task.getPath())));
            }
        }
    }

    @Override
    public synchronized void onContentLength(long length, boolean supportsRange) {
        task.setRangeSupported(supportsRange);
        task.setContentLength(length);
        List newSubTasks = new ArrayList();
        // With no uuid the whole size is split afresh. With a uuid, the length is checked and a
        // single chunk is made only in mode 2.
        if (task.getUuid() == null || task.getUuid().length() == 0) {
            if (!supportsRange) {
                createWholeTask(newSubTasks);
            } else {
                // 按线程数分段，最后一段一直取到文件末尾
                long totalLength = task.getTotal();
                // Example: a total of 10 and 3 threads give a segment of 3 and the ranges 0-2, 3-5
                // and 6-9, with the last range absorbing the remainder. A thread count of zero
                // throws ArithmeticException.
                int threadCount = splitter.getThreadCount();
                long segment = totalLength / threadCount;
                for (int j = 0; j < threadCount; j++) {
                    long start = j * segment;
                    long end = (j == threadCount - 1) ? totalLength-1 : start + segment-1;
                    this.createSubTask(j, start,end, newSubTasks);
                }
            }
        } else {
            if (length == 0) {
                task.setStatus(5);
                listener.onProgress(task);
                if (finishCallback != null) {
                    finishCallback.onFinished(task);
                }
                return;
            }
            if (task.getMode() == 2) {
                createWholeTask(newSubTasks);
            }

        }
        // Runs on every path that did not return, so a uuid task outside mode 2 gets an empty
        // chunk list and status 2.
        task.setSubTasks(newSubTasks);
        task.setStatus(2);
        listener.onProgress(task);
    }

    @Override
    public void throttledUpdate() {
        if (running.get()) {
            return;
        }
        synchronized (this) {
            if (running.get()) {
                return;
            }
            running.set(true);
            long currentTime = System.currentTimeMillis();
            // The check is strictly greater than 1000 ms. With the last refresh at t, a call at
            // t+1000 is ignored and one at t+1001 refreshes.
            if (currentTime - lastUpdateTime > 1000) {
                updateProgress();
                listener.onProgress(task);
                lastUpdateTime = currentTime;
            }
            running.set(false);
        }
    }

    public void start() {
        // A total of zero or less sends the job through the metadata task first; otherwise the
        // stored chunks are resubmitted as they are.
        if (task.getTotal() <= 0) {
            runMetaTask();
        } else {
            for (DownloadTask subTask : (List<DownloadTask>) task.getSubTasks()) {
                SubTaskWorker worker = new SubTaskWorker(subTask, listener, splitter, task, this);
                executor.submit(worker);
                workers.add(worker);
            }
            task.setStatus(2);
            listener.onProgress(task);
        }
    }
}
