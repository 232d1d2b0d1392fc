/*
 * Immutable uuid and path pair that BackupJob posts on "uploadEvent", wrapped in an EventMessage,
 * when a mode 2 task completes.
 */
package backup;

public final class BackupFileInfo {
    private final String uuid;
    private final String path;

    public BackupFileInfo(String uuid, String path) {
        this.uuid = uuid;
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getUuid() {
        return this.uuid;
    }
}
