/*
 * Callback for tracking a selection of album items, reacting to download task changes and checking
 * a pair of ids.
 */
package app.callback;

import task.AlbumItem;
import task.DownloadTask;

import java.util.List;

public interface SelectionCallback {
    void onAdd(AlbumItem item);

    void onRemove(AlbumItem item);

    List getItems();

    void clear();

    void onChange(DownloadTask downloadTask);

    public boolean checkPair(String firstid, String seccondid);
}
