package state;

/**
 * Set by the main screen after it reloads the media store: how the photos were loaded and that
 * the list changed.
 */
public final class RefreshFlags {
    private static volatile int loadMode;
    private static volatile int changed;

    private RefreshFlags() {}

    public static void setLoadMode(int mode) { loadMode = mode; }

    public static void setChanged(int flag) { changed = flag; }
}
