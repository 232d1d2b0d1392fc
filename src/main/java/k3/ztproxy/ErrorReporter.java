package k3.ztproxy;

import java.io.IOException;

/** Outlined `throw new IOException(msg)`: every caller stops here, so it throws even where no IOException is declared. */
final class ErrorReporter {
    static void report(String message) {
        ErrorReporter.<RuntimeException>sneaky(new IOException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable error) throws T {
        throw (T) error;
    }
}
