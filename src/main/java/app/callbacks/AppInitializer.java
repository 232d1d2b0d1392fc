/*
 * Callback contract receiving the Application in setup and single MediaItem nodes in attach.
 */
package app.callbacks;

import android.app.Application;

import app.album.api.MediaItem;

public interface AppInitializer {
    void setup(Application application);
    void attach(MediaItem node);
}
