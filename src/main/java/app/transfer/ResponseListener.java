package app.transfer;

/** Told the running total of bytes read from a response body; totalBytes is -1 when unknown. */
public interface ResponseListener {
	void onProgress(long bytesRead, long totalBytes);
}
