/*
 * Groups MediaFile items under a title and an index; items starts as an empty mutable list.
 */
package app.album.api;

import java.util.ArrayList;
import java.util.List;

public class Section {
    public String title;
    public int index;
    public List<MediaFile> items = new ArrayList<>();

    public Section(int index, String title) {
        this.index = index;
        this.title = title;
    }
}
