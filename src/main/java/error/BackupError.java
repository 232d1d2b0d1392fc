package error;

/**
 * A backup or upload failure with a code: 2 bad url, 3 bad response, 4 protocol, 5 IO,
 * 7 cancelled, 9 failed, 10 login failed.
 */
public class BackupError extends RuntimeException {
    private final int code;

    public BackupError(int code) { this(code, null, null); }

    public BackupError(int code, String message) { this(code, message, null); }

    public BackupError(int code, Throwable cause) { this(code, null, cause); }

    public BackupError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() { return code; }
}
