/*
 * Mutable holder pairing an int index and a text with a list of media items that starts empty.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class IndexedText {
    public int index;
    /**
     * 文本
     */
    public String text;
    public List<app.album.api.MediaItem> items = new ArrayList<>();

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }

}
