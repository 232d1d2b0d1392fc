/*
 * Implements TaskListener by persisting a task through the SelectionCallback and then queuing it
 * on a main-looper Handler. The Handler posts overall progress and calls the task's notifyStatus
 * there, whatever thread reported. onError also sets status 6, records the error, logs its stack
 * trace and passes the task to DownloadManager.update.
 */
package backup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import app.callback.SelectionCallback;
import error.BackupError;
import log.Logger;
import manager.DownloadManager;
import task.AlbumItem;
import task.DownloadTask;

public class TaskNotifier implements TaskListener {
    private final DownloadManager store;
    private final SelectionCallback taskDao;
    private final Handler handler;

    public TaskNotifier(DownloadManager store, SelectionCallback taskDao) {
        this.store = store;
        this.taskDao = taskDao;

        // Each message carries the AlbumItem in obj. The progress value posted comes from
        // store.getProgress(), not from the task itself.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AlbumItem task = (AlbumItem) msg.obj;

                long progress = store.getProgress();
                LiveEventBus.get("backup_progress").post(progress);

                // Statuses 1 to 7 all call notifyStatus; any other status value only posts
                // progress.
                switch (task.getStatus()) {
                    case 1: {
                        task.notifyStatus();
                        break;
                    }
                    case 2: {
                        task.notifyStatus();
                        break;
                    }
                    case 3: {
                        task.notifyStatus();
                        break;
                    }
                    case 4: {
                        task.notifyStatus();
                        break;
                    }
                    case 5: {
                        task.notifyStatus();
                        break;
                    }
                    case 6: {
                        task.notifyStatus();
                        break;
                    }
                    case 7: {
                        task.notifyStatus();
                        break;
                    }
                }
            }
        };

    }

    /**
     * Skipped for status 7. Otherwise onRemove is given the task and onChange is given every
     * sub-task, and a null sub-task list is tolerated.
     */
    private void persistTask(AlbumItem task) {
        if (task.getStatus() != 7) {
            taskDao.onRemove(task);
            if (task.getSubTasks() != null) {
                for (DownloadTask sub : (List<DownloadTask>) task.getSubTasks()) {
                    taskDao.onChange(sub);
                }
            }
        }
    }

    @Override
    public void onError(AlbumItem task, BackupError error) {
        task.setStatus(6);
        task.setError(error);
        persistTask(task);
        // The what code is the hash of the task key, so messages for one key share a code.
        Message msg = handler.obtainMessage(task.getKey().hashCode());
        msg.obj = task;
        msg.sendToTarget();
        Logger.INSTANCE.tag("文件上传").log("失败:" + android.util.Log.getStackTraceString(error));
        store.update(task);
    }

    @Override
    public void onProgress(AlbumItem task) {
        persistTask(task);
        Message msg = handler.obtainMessage(task.getKey().hashCode());
        msg.obj = task;
        msg.sendToTarget();
    }
}
