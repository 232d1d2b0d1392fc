/*
 * Determines an AlbumItem's size and whether range requests are supported, then reports both to a
 * ContentLengthListener; it transfers no bytes. An item with a config id takes the local path: the
 * length comes from the file at the item's path and is zeroed when the matching WebDAV config
 * already has that path. Any other item sends a GET with an open-ended Range header and takes the
 * length from the response. Failures reach the TaskListener as BackupErrors, and a cancelled task
 * raises code 7 just before reporting.
 */
package app.download;

import android.os.Process;
import android.text.TextUtils;

import app.netdisk.NetDiskConfigStore;

import app.transfer.WebDavClient;

import backup.TaskListener;

import error.BackupError;

import cloud.UploadItem;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import task.AlbumItem;

public class DownloadTask implements  Runnable{


    private final TaskListener listener;
    private final AlbumItem task;
    private final ContentLengthListener lengthListener;



    public interface ContentLengthListener {

        void onContentLength(long contentLength, boolean supportRange);
    }

    public DownloadTask(TaskListener listener, AlbumItem task, ContentLengthListener lengthListener) {
        this.listener = listener;
        this.task = task;
        this.lengthListener = lengthListener;
    }


    /**
     * Throws instead of returning, so cancellation unwinds through run() into listener.onError
     * with code 7.
     */
    private void checkCancelled() {
        if (this.task.isCancelled()) {
            throw new BackupError(7);
        }
    }


    private void startDownload() throws IOException {


        // A non-empty config id skips the network entirely. The task type chooses the supportRange
        // flag, and a type other than 1, 2 or 3 reports nothing at all.
        if (task.getConfigId()!= null && task.getConfigId().length() > 0) {


            switch (task.getType()) {

                case 1:
                    reportContentLength(null,true);
                    break;
                case 2:
                    reportContentLength(null,false);
                        break;
                case 3:


                    reportContentLength(null,true);

                    break;
            }

            return;
        }
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) new URL(task.getUrl())
                    .openConnection();
            //设置连接超时为10秒
            httpConnection.setConnectTimeout(10000);
            //设置下载超时为10秒
            httpConnection.setReadTimeout(10000);
            //设置请求类型为Get类型
            httpConnection.setRequestMethod("GET");
            // Requesting bytes 0- lets the server show whether it supports ranges: 206 means it
            // does, and 200 means the whole body comes without range support.
            httpConnection.setRequestProperty("Range", "bytes=" + 0 + "-");
            int code = httpConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reportContentLength(httpConnection, false);
            } else if (code == HttpURLConnection.HTTP_PARTIAL) {
                reportContentLength(httpConnection, true);
            } else {
                throw new BackupError(3, "UnSupported response code:" + code);
            }

        } catch (BackupError e) {
            // BackupError is rethrown before the broader clauses below, so a code-3 error is not
            // rewrapped as code 5.
            throw e;
        } catch (MalformedURLException e) {
            throw new BackupError(2, "Bad url.", e);
        } catch (ProtocolException e) {
            throw new BackupError(4, "Protocol error", e);
        } catch (IOException e) {
            // MalformedURLException and ProtocolException are IOException subclasses, so they are
            // caught above this clause to keep codes 2 and 4.
            throw new BackupError(5, "IO error", e);
        } catch (Exception e) {
            throw new BackupError(5, "Unknown error", e);
        } finally {
            // The connection is disconnected on every path, including after a successful length
            // report.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    private void reportContentLength(HttpURLConnection conn, boolean supportRange) throws IOException {
        long contentLength;
        if (conn == null) {

            String path =  task.getPath();

            File file = new File(path);
            // File.length() returns 0 for a path that does not exist, so a missing local file
            // reports zero length.
            contentLength = file.length();

            // Searches the configs linearly for a uuid equal to the task's config id. item is
            // reset to null on each miss, so it is non-null after the loop only when a match broke
            // out.
            Iterator iterator = NetDiskConfigStore.instance.getConfigs().getItems().iterator();

            UploadItem item = null;

            while (iterator.hasNext()) {

                item = (UploadItem) iterator.next();
                if (item.getUuid().equals(task.getConfigId()))
                    break;
                else
                    item = null;
            }

            // A file that already exists on the matching remote reports zero length
            if (item !=null) {

                boolean  bexist  = WebDavClient.INSTANCE.fileExists(item.getServerUrl(),item.getUsername(), item.getPassword(),task.getPath());

                if (bexist)
                    contentLength = 0;

            }
        } else {
            String contentLengthHeader = conn.getHeaderField("Content-Length");
            // A missing, "0" or "-1" header falls back to getContentLength(), which yields -1 when
            // no length is known.
            if (TextUtils.isEmpty(contentLengthHeader) || contentLengthHeader.equals("0") || contentLengthHeader.equals("-1")) {
                //使用HTTP分块编码(chunked transfer encoding)时，也会出现没有Content-Length的情况
                contentLength = conn.getContentLength();
            } else {
                //通常情况下的的代码
                contentLength = Long.parseLong(contentLengthHeader);
            }
        }
        // Cancellation is checked after the possibly slow size lookup, so a cancelled task never
        // reaches the length listener.
        checkCancelled();
        lengthListener.onContentLength(contentLength, supportRange);
    }

    @Override
    public void run() {
        // Background priority keeps this work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            startDownload();
        } catch (BackupError e) {
            this.listener.onError(task, e);
        } catch (Exception ex) {
            // Anything that is not already a BackupError is wrapped with code 9. For example, an
            // IOException from the config-id path lands here, because that path runs outside
            // startDownload's try.
            this.listener.onError(task, new BackupError(9, ex));
        }
    }

}
