/*
 * Decorates a response body so that reading it reports a cumulative byte total to a
 * ResponseListener. The constructor captures the wrapped body's length and builds one buffered,
 * counting source over its stream, and source() always returns that same source.
 */
package app.transfer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * A wrapper for response body that watches how much data is read from it.
 */
public final class ProgressResponseBody extends ResponseBody {
	private final ResponseBody responseBody;
	private final BufferedSource source;
	/**
	 * Captured from the wrapped body at construction and reported unchanged with every progress
	 * call.
	 */
	private final long contentLength;
	private final ResponseListener listener;

	public ProgressResponseBody(ResponseBody body, ResponseListener listener) {
		Intrinsics.checkNotNullParameter(body, "body");
		Intrinsics.checkNotNullParameter(listener, "listener");

		this.responseBody = body;
		this.listener = listener;
		contentLength = body.contentLength();

		final class ReadCallback extends Lambda implements Function1 {
			ReadCallback() {
				super(1);
			}

			public final void reportProgress(long totalBytesRead) {
				// If the underlying source returns 512 and then 488 bytes of a 1000-byte body, the
				// listener sees (0, 1000), (512, 1000) and (1000, 1000).
				listener.onProgress(totalBytesRead, contentLength);
			}

			@Override
			public Object invoke(Object o) {
				reportProgress((Long) o);
				return Unit.INSTANCE;
			}
		}

		// Built once here, so the initial zero report fires when the interceptor wraps the
		// response, and repeated source() calls share one running total.
		source = Okio.buffer(
				ProgressKt.wrapSource(body.source(), 0L, new ReadCallback(), 1, null));
	}

	@Override
	public long contentLength() {
		return contentLength;
	}

	@Override
	public MediaType contentType() {
		return responseBody.contentType();
	}

	@Override
	public BufferedSource source() {
		return source;
	}

	@Override
	public String toString() {
		return "ProgressResponseBody:" + responseBody;
	}
}
