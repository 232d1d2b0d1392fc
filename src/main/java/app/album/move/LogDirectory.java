/*
 * Names the "logs" folder inside the app's internal files directory; it does not create the
 * folder.
 */
package app.album.move;

import com.cytano.gallery.MyApplication;

import java.io.File;

public final class LogDirectory {
    public static final LogDirectory instance = new LogDirectory();

    private LogDirectory() {
    }

    public final File getLogDir() {
        return new File(MyApplication.getApp().getFilesDir(), "logs");
    }
}
