package task;

import error.BackupError;

import java.util.List;

/**
 * One backup task: a file to upload to the account configId (or a url to fetch), split into
 * sub tasks. Status: 1 running, 2 started, 3 waiting, 4 stopped, 5 done, 6 error, 7 skip.
 */
public class AlbumItem {
    private final String id;
    private final String key;
    private final String title;
    private final String url;
    private final String path;
    private final String configId;
    private final String uuid;
    private final int type;
    private final int mode;
    private volatile int status;
    private long total;
    private long uploaded;
    private boolean rangeSupported;
    private BackupError error;
    private List<DownloadTask> subTasks;

    public AlbumItem(String id, String key, String title, String url, String path, String configId, String uuid, int type, int mode) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.url = url;
        this.path = path;
        this.configId = configId;
        this.uuid = uuid;
        this.type = type;
        this.mode = mode;
    }

    public String getId() { return id; }
    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getPath() { return path; }
    public String getConfigId() { return configId; }
    public String getUuid() { return uuid; }
    public int getType() { return type; }
    public int getMode() { return mode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** A stopped task is cancelled: its running probe or sub tasks give up. */
    public boolean isCancelled() { return status == 4; }
    public long getTotal() { return total; }
    public void setContentLength(long length) { this.total = length; }
    public long getUploaded() { return uploaded; }
    public void setUploaded(long uploaded) { this.uploaded = uploaded; }
    public void setRangeSupported(boolean supported) { this.rangeSupported = supported; }
    public void setError(BackupError error) { this.error = error; }
    public List<DownloadTask> getSubTasks() { return subTasks; }
    public void setSubTasks(List<DownloadTask> subTasks) { this.subTasks = subTasks; }

    /** Wakes threads waiting on this task for a status change. */
    public synchronized void notifyStatus() { notifyAll(); }
}
