package app.exception;

import error.BackupError;

/** Thrown when a transfer stops because the user paused it (code 7). */
public class PauseException extends BackupError {
    public PauseException(int code, String message) {
        super(code, message);
    }
}
