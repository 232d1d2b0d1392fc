/*
 * Download settings with fixed defaults: a database file name, two tasks, a pool size and thread
 * count of two, 10000 for both timeouts, and one retry.
 */
package download;

import app.callback.SelectionCallback;

public class DownloadConfig {
    /**
     * Has no initializer, so it starts as null.
     */
    private SelectionCallback callback;
    private final String requestMethod = "GET";
    private String databaseName = "download_info.db";
    private int maxTasks = 2;
    private int poolSize = 2;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private int retryCount = 1;
    private int threadCount = 2;

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public int getMaxTasks() {
        return this.maxTasks;
    }

    public SelectionCallback getCallback() {
        return this.callback;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    /**
     * Returns the literal rather than the field, although both hold GET.
     */
    public String getRequestMethod() {
        return "GET";
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }
}
