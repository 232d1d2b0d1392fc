/*
 * Decorates a request body so that each write of its bytes reports a cumulative total to a
 * ProgressListener. writeTo wraps the destination sink in a counting sink, buffers it, lets the
 * wrapped body write into that buffer and then flushes it. Length and content type come straight
 * from the wrapped body.
 */
package app.transfer;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * A wrapper for request body that calls provided {@code ProgressListener} next
 * time data is written.
 */

public final class ProgressRequestBody extends RequestBody {
	private final RequestBody requestBody;
	private final ProgressListener listener;

	public ProgressRequestBody(RequestBody body, ProgressListener listener) {
		Intrinsics.checkNotNullParameter(body, "body");
		Intrinsics.checkNotNullParameter(listener, "listener");

		requestBody = body;
		this.listener = listener;
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Intrinsics.checkNotNullParameter(sink, "sink");

		// Read once before writing, so every progress call for this write gets the same total.
		long contentLength = contentLength();

		final class WriteCallback extends Lambda implements Function1 {
			WriteCallback() {
				super(1);
			}

			public final void reportProgress(long total) {
				// Pairs the running byte count with the fixed length; a 2000-byte body sent in two
				// 1000-byte writes reports (0, 2000), (1000, 2000) and (2000, 2000).
				listener.onProgress(total, contentLength);
			}

			@Override
			public Object invoke(Object o) {
				reportProgress((Long) o);
				return Unit.INSTANCE;
			}
		}

		BufferedSink bufferedSink = Okio.buffer(
				ProgressKt.wrapSink(sink, 0L, new WriteCallback(), 1, null));
		requestBody.writeTo(bufferedSink);
		// The buffer holds written bytes until flushed, so without this the last bytes would not
		// reach the counting sink or the final progress report.
		bufferedSink.flush();
	}

	@Override
	public String toString() {
		return "ProgressRequestBody:" + requestBody;
	}
}
