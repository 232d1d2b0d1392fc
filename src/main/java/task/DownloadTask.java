/*
 * Serializable record of one download piece, holding an index and title, a URL, a start-to-end
 * span and a progress position.
 */
package task;

import java.io.Serializable;

public class DownloadTask implements Serializable {
    private int key;
    private int index;
    private long position;
    private String title;
    private String url;
    private long start;
    private long end;

    public DownloadTask(int index, String title, String url, long start, long end) {
        // The key is title.hashCode() plus index, so a null title throws here, and setting the
        // title or index later does not recompute it.
        this.key = title.hashCode() + index;
        this.index = index;
        this.title = title;
        this.url = url;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return this.title;
    }

    public long getEnd() {
        return this.end;
    }

    public int getKey() {
        return this.key;
    }

    public long getPosition() {
        return this.position;
    }

    public long getStart() {
        return this.start;
    }

    public int getIndex() {
        return this.index;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isComplete() {
        // Position is measured from start: with start 100 and end 600 the task is complete once
        // position reaches 500.
        return this.position >= this.end - this.start;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves every field at its default, with the numbers at 0 and title and URL null, so
     * isComplete is true at once (0 >= 0).
     */
    public DownloadTask() {
    }
}
