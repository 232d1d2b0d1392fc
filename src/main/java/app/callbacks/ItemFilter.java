/*
 * Predicate over MediaItem that returns true for each item it accepts.
 */
package app.callbacks;

import app.album.api.MediaItem;

public interface ItemFilter {
    boolean accept(MediaItem item);
}
