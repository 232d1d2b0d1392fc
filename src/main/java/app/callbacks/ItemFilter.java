package app.callbacks;

import app.media.MediaItem;

/**
 * Predicate over media items; implementations return true for items that pass.
 */
public interface ItemFilter {
    boolean accept(MediaItem item);
}
