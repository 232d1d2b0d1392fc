/*
 * Single callback for objects that can reload their content on request.
 */
package app.album.api;

public interface Refreshable {
    void refresh();
}
