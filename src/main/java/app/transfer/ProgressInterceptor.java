/*
 * Wraps each request and response body so that listeners attached to the request as tags hear
 * about transfer progress. intercept reads a ProgressListener tag and a ResponseListener tag from
 * the outgoing request, wraps the request body with the first before passing it down the chain,
 * and wraps the returned response body with the second. Either side stays untouched when its body
 * or its listener is absent.
 */
package app.transfer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An interceptor that wraps request and response bodies so that listeners
 * attached to the request as tags are told about transfer progress.
 */
public final class ProgressInterceptor implements Interceptor {
	/**
	 * The constructor is private, so the shared INSTANCE is the only interceptor and it keeps no
	 * per-call state.
	 */
	private ProgressInterceptor() {
	}

	public static final ProgressInterceptor INSTANCE = new ProgressInterceptor();

	private Request wrapRequest(Request request, ProgressListener listener) {
		RequestBody body = request.body();
		// A request with no body, such as a GET, or with no listener passes through unchanged;
		// otherwise it is rebuilt with the same method and a counting body.
		return (body == null || listener == null) ? request :
				request.newBuilder()
						.method(request.method(),
								new ProgressRequestBody(body, listener)
						)
						.build();
	}

	private Response wrapResponse(Response response, ResponseListener listener) {
		ResponseBody body = response.body();
		// The response keeps its status and headers; only the body is replaced by one that reports
		// reads.
		return (body == null || listener == null) ? response
				: response.newBuilder()
				.body(new ProgressResponseBody(body, listener))
				.build();
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		// Tags are looked up by class key, matching the key that ProgressKt.withProgressListener
		// uses when it attaches a listener.
		ProgressListener listener = (ProgressListener) request.tag(ProgressListener.class);
		ResponseListener responseListener = (ResponseListener) request.tag(ResponseListener.class);
		// Both listeners come from the original request, and the response is wrapped only after
		// the rest of the chain has returned it.
		return wrapResponse(chain.proceed(wrapRequest(request, listener)), responseListener);
	}
}
