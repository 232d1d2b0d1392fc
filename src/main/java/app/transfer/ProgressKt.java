/*
 * Wraps okio sources and sinks so that a callback receives the running total of bytes moved
 * through them, and attaches progress listeners to request builders. Each wrapper starts its total
 * at a given count and calls the callback with that count as soon as it is built, before any data
 * moves. The five-argument overloads treat bit 0 of defaultsMask as a request to start from zero
 * and ignore their last argument.
 */
package app.transfer;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;

import okio.Buffer;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Sink;
import okio.Source;

public abstract class ProgressKt {
	public static final ForwardingSource wrapSource(
			Source source,
			long byteCount,
			Function1 readCallback) {
		Intrinsics.checkNotNullParameter(source, "<this>");
		Intrinsics.checkNotNullParameter(readCallback, "readCallback");

		return new ForwardingSource(source) {
			// The running total is per wrapper instance, so each wrapped source counts on its own.
			private long totalBytes = byteCount;

			{
				// Runs at construction, so the listener gets an initial report of the starting
				// count, usually 0.
				readCallback.invoke(byteCount);
			}

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				Intrinsics.checkNotNullParameter(sink, "sink");
				long bytesRead = super.read(sink, byteCount);
				// End of stream (-1) and empty reads are not reported; reads of 100 and then 50
				// bytes from a start of 0 report 100 and then 150.
				if (bytesRead > 0)
					readCallback.invoke(totalBytes += bytesRead);
				return bytesRead;
			}
		};
	}

	public static ForwardingSource wrapSource(
			Source source,
			long byteCount,
			Function1 readCallback,
			int defaultsMask,
			Object ignored) {
		// With the bit set, any passed count is replaced by 0; wrapSource(s, 42, cb, 1, null)
		// starts counting from 0.
		if ((defaultsMask & 1) != 0) byteCount = 0;
		return wrapSource(source, byteCount, readCallback);
	}

	public static final ForwardingSink wrapSink(
			Sink sink,
			long byteCount,
			Function1 writeCallback) {
		Intrinsics.checkNotNullParameter(sink, "<this>");
		Intrinsics.checkNotNullParameter(writeCallback, "writeCallback");

		return new ForwardingSink(sink) {
			private long totalBytes = byteCount;

			{
				writeCallback.invoke(byteCount);
			}

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				Intrinsics.checkNotNullParameter(source, "source");
				super.write(source, byteCount);
				// The total grows only after super.write returns, so a write that throws is never
				// counted or reported.
				if (byteCount > 0)
					writeCallback.invoke(totalBytes += byteCount);
			}
		};
	}

	public static ForwardingSink wrapSink(
			Sink sink,
			long byteCount,
			Function1 writeCallback,
			int defaultsMask,
			Object ignored) {
		// Same defaulting rule as the source overload: bit 0 forces the starting count to 0.
		if ((defaultsMask & 1) != 0) byteCount = 0;
		return wrapSink(sink, byteCount, writeCallback);
	}

	/** Attaches the listener to the request being built. */
	public static final Request.Builder withProgressListener(
			Request.Builder requestBuilder,
			ProgressListener progressListener) {
		Intrinsics.checkNotNullParameter(requestBuilder, "<this>");
		// Keying the tag by ProgressListener.class is what lets ProgressInterceptor find this
		// listener on the built request.
		return requestBuilder.tag(ProgressListener.class, progressListener);
	}
}
