/*
 * Runs AlbumItem transfers as BackupJob instances, at most config.getThreadCount() at once, on a
 * fixed pool of that size. addTask either starts an item (status 1) or parks it as waiting (status
 * 3). When a job calls back through onFinished or onTaskDone, its slot is freed and the first
 * waiting item in list order starts. Status changes go out through the TaskNotifier dispatcher,
 * and getInstance shares one manager.
 */
package app.netdisk;

import android.content.Context;

import app.callback.SelectionCallback;
import app.callback.SelectionStore;
import backup.BackupJob;
import backup.TaskListener;
import backup.TaskNotifier;
import download.DownloadConfig;
import task.AlbumItem;
import manager.DownloadManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadTaskManager implements DownloadManager, BackupJob.FinishCallback {
    private static DownloadTaskManager instance;
    private final SelectionCallback store;
    private final ConcurrentHashMap<String, BackupJob> runningTasks;
    private final ExecutorService executor;
    private final List<AlbumItem> tasks;
    private final TaskListener dispatcher;
    private final Context appContext;
    private final DownloadConfig config;
    private long lastCheckTime;


    /**
     * Statuses 1, 2 and 3 count as active; status 4, set by stopTask, does not.
     */
    private static boolean isRunnable(AlbumItem t) {
        return t.getStatus() == 3 || t.getStatus() == 2 || t.getStatus() == 1;
    }

    /**
     * Marks the item stopped (4), frees its running slot and reports it, then offers the freed
     * slot to the next waiting item.
     */
    private void stopTask(AlbumItem item, boolean blocking) {
        item.setStatus(4);
        runningTasks.remove(item.getId());
        dispatcher.onProgress(item);
        startNextWaiting();
    }

    private void startTask(AlbumItem item) {
        // With a thread count of 2 and two jobs already in runningTasks, a third item is marked
        // waiting (3) instead of started; it runs later when startNextWaiting picks it.
        if (runningTasks.size() >= config.getThreadCount()) {
            item.setStatus(3);
            dispatcher.onProgress(item);
        } else {
            BackupJob job = new BackupJob(executor, dispatcher, item, config, this);
            runningTasks.put(item.getId(), job);
            item.setStatus(1);
            dispatcher.onProgress(item);
            job.start();
        }
    }

    private void startNextWaiting() {
        Iterator iterator = tasks.iterator();
        AlbumItem task = null;
        while (iterator.hasNext()) {
            AlbumItem candidate = (AlbumItem)iterator.next();
            if (candidate.getStatus() == 3) {
                task = candidate;
                break;
            }
        }

        if (task != null) {
            startTask(task);
        }
    }

    private  DownloadTaskManager(Context context, DownloadConfig cfg) {
        super();
        this.appContext = context;
        // A null config falls back to a default DownloadConfig, whose thread count sizes both the
        // running limit and the pool.
        if (cfg == null) {
            this.config = new DownloadConfig();
        } else {
            this.config = cfg;
        }

        SelectionCallback callback;
        if (this.config.getCallback() == null) {
            callback = (SelectionCallback)(new SelectionStore(context, this.config));
        } else {
            callback = this.config.getCallback();

        }

        this.store = callback;
        // The store is cleared every time a manager is constructed.
        this.store.clear();
        // A copy-on-write list lets pauseAll and resumeAll iterate over a snapshot while job
        // callbacks remove finished tasks.
        this.tasks = new CopyOnWriteArrayList();
        this.store.getItems();

        this.runningTasks = new ConcurrentHashMap();
        this.executor = Executors.newFixedThreadPool(this.config.getThreadCount());
        this.dispatcher = (TaskListener)(new TaskNotifier((BackupJob.FinishCallback)this, this.store));
    }

    /**
     * Only the first call's context and config are used; later calls ignore their arguments until
     * destroy clears the instance.
     */
    public static DownloadManager getInstance(Context context, DownloadConfig config) {
        synchronized(DownloadTaskManager.class){
            if (DownloadTaskManager.instance == null) {
                DownloadTaskManager.instance = new DownloadTaskManager(context, config);
            }
            return DownloadTaskManager.instance;
        }
    }

    @Override
    public boolean containsFile(String fileId, String fileName) {
        return this.store.checkPair(fileId, fileName);
    }

    @Override
    public void onFinished(AlbumItem task) {
        this.runningTasks.remove(task.getId());
        this.tasks.remove(task);
        this.store.onAdd(task);
        this.startNextWaiting();
    }

    @Override
    public void pauseAll() {
        // A rejected check skips the whole batch, and nothing is queued to run later.
        boolean refresh = this.shouldRefresh();
        if (refresh) {
            Iterator iterator = this.tasks.iterator();


            while (iterator.hasNext()) {
                AlbumItem task = (AlbumItem)iterator.next();
                this.stopTask(task, true);
            }

        }
    }

    @Override
    public long getActiveCount() {
        // Counts list entries whose status is 1, 2 or 3; distinct drops repeated entries that are
        // equal.
        return this.tasks.stream().filter((t) -> {
            return isRunnable((AlbumItem)t);
        }).distinct().count();
    }

    @Override
    public void destroy() {
        // Shuts down the pool and drops the reference; the next getInstance builds a new manager.
        this.executor.shutdown();
        DownloadTaskManager.instance = null;
    }

    @Override
    public void onTaskDone(AlbumItem task) {
        this.runningTasks.remove(task.getId());
        this.dispatcher.onProgress(task);
        this.startNextWaiting();
    }

    @Override
    public void addTask(AlbumItem task) {
        this.tasks.add(task);
        this.startTask(task);
    }

    @Override
    public void resumeAll() {
        boolean refresh = this.shouldRefresh();
        if (refresh) {
            Iterator iterator = this.tasks.iterator();


            while (iterator.hasNext()) {
                AlbumItem task = (AlbumItem)iterator.next();
                // Items with status 2 are left alone; every other item, stopped ones included, is
                // started again, or queued if the limit is reached.
                if (task.getStatus() != 2) {
                    this.startTask(task);
                }
            }

        }
    }

    // Lets bulk actions through at most once every 500 ms.
    public  boolean shouldRefresh() {
        // lastCheckTime starts at 0, so the first call passes. If a check is accepted at time T, a
        // call at T+300 returns false and one at T+600 returns true.
        long nextTime = System.currentTimeMillis();
        boolean res;

            if (nextTime - this.lastCheckTime > (long)500) {
                this.lastCheckTime = System.currentTimeMillis();
                res = true;

            } else {
                res = false;
            }
        return res;
    }
}
