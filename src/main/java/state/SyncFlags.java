package state;

/**
 * Set when a cloud upload and sync round starts.
 */
public final class SyncFlags {
    private static volatile int uploadFlag;
    private static volatile int syncFlag;

    private SyncFlags() {}

    public static void setUploadFlag(int flag) { uploadFlag = flag; }

    public static void setSyncFlag(int flag) { syncFlag = flag; }
}
