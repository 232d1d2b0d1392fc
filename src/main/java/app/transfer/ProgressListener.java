package app.transfer;

/**
 * bytesRead is a running total; totalBytes is the content length, -1 when unknown.
 */
public interface ProgressListener {
	/** Triggered on every increment of transferred bytes. */
	void onProgress(long bytesRead, long totalBytes);
}
