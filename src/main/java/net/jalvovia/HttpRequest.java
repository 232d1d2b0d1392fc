/*
 * Performs one HTTP or HTTPS request per send call over HttpURLConnection, following redirects
 * itself, and keeps the outcome in instance fields for later reads. sendWithBody merges default
 * and pending headers and hands them to executeWithRedirects, which opens one connection per hop
 * through openConnection and gathers Set-Cookie values into the instance's cookie map. It then
 * reads the whole response body, undoing gzip or deflate encoding. The charset comes from the
 * Content-Type header or, for text types, from detectCharset, and the getters then serve the
 * decoded text, status, headers and charset. StringCursor does the small amount of cookie string
 * parsing.
 */
package net.jalvovia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpRequest {
    /**
     * Used when no charset can be parsed or detected, and as the charset named in the default form
     * Content-Type.
     */
    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    /**
     * Applied before any pending headers; Accept-Encoding advertises only the two encodings that
     * sendWithBody can undo.
     */
    private static final String[][] DEFAULT_HEADERS = {
        {"User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36"},
        {"Accept-Encoding", "gzip, deflate"}
    };
    /**
     * Matches XML media types such as application/xml or application/atom+xml, with any parameters
     * after them; the match is case-sensitive.
     */
    private static final Pattern XML_CONTENT_PATTERN = Pattern.compile("(application|text)/\\w*\\+?xml.*");
    /**
     * Sixty-four characters, so each boundary character is picked uniformly from them.
     */
    private static final char[] BOUNDARY_ALPHABET = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final Proxy proxy;
    private HttpURLConnection connection;
    private Charset charset;
    /**
     * Maps a cookie name to the whole Set-Cookie line it came from; kept across sends on the same
     * instance, so later requests to the original host carry them.
     */
    private Map cookies;
    private byte[] body;
    private List redirectChain;
    private String[][] headers;
    /**
     * Consumed once by mergeHeaders, which then clears it.
     */
    private String[][] pendingHeaders;
    private Map responseHeaders;
    private int responseCode;
    private String text;
    private URL url;
    private final String urlString;
    /**
     * Starts from HttpURLConnection's global default; when true a send follows at most ten
     * redirects, otherwise none.
     */
    private boolean followRedirects = HttpURLConnection.getFollowRedirects();
    /**
     * Milliseconds, used separately for the connect timeout and the read timeout.
     */
    private int timeout = 5000;

    /**
     * bodyAllowed decides whether the connection is opened for output and whether a Content-Type
     * is set up before sending.
     */
    public enum HttpMethod {
        GET(false),
        POST(true),
        HEAD(false),
        OPTIONS(false),
        PUT(true),
        DELETE(false),
        PATCH(true),
        TRACE(false);
        private final boolean bodyAllowed;
        private HttpMethod(boolean bodyAllowed) {
            this.bodyAllowed = bodyAllowed;
        }
        public final boolean isBodyAllowed() {
            return bodyAllowed;
        }
    }

    public abstract static class RequestBody {
    }

    /**
     * Returns a itself when b is null or empty; otherwise a new array holding a's elements and
     * then b's, e.g. two default headers plus one pending header give three entries in that order.
     * a must not be null.
     */
    public static Object[] concat(Object[] a, Object[] b) {
        if(b != null && b.length > 0) {
            Object[] c = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, c, a.length, b.length);
            return c;
        }
        return a;
    }

    /**
     * Opens but does not connect. Built-in redirect following is turned off because
     * executeWithRedirects handles each hop, and a Cookie header is added only for a non-empty
     * map.
     */
    private static HttpURLConnection openConnection(URL url, Proxy proxy, HttpMethod method, int timeout, Map cookies) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)(proxy != null ? url.openConnection(proxy) : url.openConnection());
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(method.isBodyAllowed());
        if(cookies != null && cookies.size() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader(cookies));
        }

        return connection;
    }

    /**
     * Reads in 16 KiB chunks until end of stream; neither stream is closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        int bytesRead;
        while((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }

    }

    public HttpRequest(String urlString) {
        this(urlString, (Proxy)null);
    }

    /**
     * Keys each Set-Cookie line by the trimmed text before its first '=' and keeps the whole line
     * as the value, so "sid=abc; Path=/" is stored under "sid". A later line with the same name
     * replaces an earlier one, lines without a name are dropped, and a null or empty list gives
     * null rather than an empty map.
     */
    public static Map parseCookies(List setCookieValues) {
        if(setCookieValues != null && setCookieValues.size() > 0) {
            Map cookies = new HashMap();
            Iterator iterator = setCookieValues.iterator();
            while(true) {
                while(iterator.hasNext()) {
                    String cookie = (String)iterator.next();
                    if(cookie != null) {
                        StringCursor cursor = new StringCursor(cookie);
                        String cookieName = cursor.readUntilSkip("=").trim();
                        if(cookieName.length() > 0) {
                            cookies.put(cookieName, cookie);
                        }
                    }
                }
                return cookies;
            }
        } else {
            return null;
        }
    }

    public static Charset parseCharset(String contentType) {
        if(contentType != null) {
            // Lower-cased first, so "Charset=UTF-8" matches; an unknown or illegal name gives
            // null.
            String[] attr = contentType.toLowerCase(Locale.ENGLISH).split(";");
            for(int index = 0; index < attr.length; ++index) {
                String part = attr[index];
                part = part.trim();
                // Only the first charset parameter is used; a quoted value such as "utf-8" loses
                // its quotes before the lookup.
                if(part.startsWith("charset=")) {
                    String name = part.substring("charset=".length()).trim();
                    if(name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                        name = name.substring(1, name.length() - 1);
                    }
                    try {
                        return Charset.forName(name);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pending headers are appended after the defaults, so applying them in order lets a pending
     * header replace a default of the same name. The result is cached in headers, and when nothing
     * is pending the cached array, or the defaults, is reused.
     */
    private String[][] mergeHeaders() {
        if(pendingHeaders == null) {
            if(headers == null) {
                headers = DEFAULT_HEADERS;
            }
            return headers;
        } else {
            headers = (String[][])concat(DEFAULT_HEADERS, pendingHeaders);
            pendingHeaders = null;
            return headers;
        }
    }

    // Decodes the bytes with several charsets in parallel and picks the first usable one.
    public static Charset detectCharset(byte[] input) {
        if(input != null && input.length != 0) {
            // The latch counts three while four threads run: it opens as soon as any thread
            // succeeds, since a success drains it, or once three threads have failed.
            CountDownLatch latch = new CountDownLatch(3);
            CharsetCheckThread[] threads = new CharsetCheckThread[]{new CharsetCheckThread(StandardCharsets.UTF_8, input, latch), new CharsetCheckThread(StandardCharsets.ISO_8859_1, input, latch), new CharsetCheckThread(StandardCharsets.US_ASCII, input, latch), new CharsetCheckThread(Charset.forName("GBK"), input, latch)};

            int i;
            for(i = 0; i < 4; ++i) {
                threads[i].start();
            }

            try {
                latch.await();
                i = 0;

                // Scans in the fixed order UTF-8, ISO-8859-1, US-ASCII, GBK and returns the first
                // thread that succeeded or has not finished yet; a thread that failed is skipped.
                while(true) {
                    if(i >= 4) {
                        break;
                    }

                    if(threads[i].result == 1) {
                        return threads[i].charset;
                    }

                    if(threads[i].result == 2) {
                        return threads[i].charset;
                    }

                    ++i;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // Reached when every scanned thread reported failure or the wait was interrupted; a
            // null or empty input gets the default below.
            return DEFAULT_CHARSET;
        }
        return DEFAULT_CHARSET;
    }

    /**
     * True for any text/ type and for XML types matched by XML_CONTENT_PATTERN; null gives false.
     */
    public static boolean isTextContent(String contentType) {
        return contentType != null && (contentType.startsWith("text/") || XML_CONTENT_PATTERN.matcher(contentType).matches());
    }

    public HttpRequest(String urlString, Proxy proxy) {
        this.urlString = urlString;
        this.proxy = proxy;
    }

    /**
     * Builds a 32-character multipart boundary from BOUNDARY_ALPHABET.
     */
    private static String randomBoundary() {
        StringBuilder boundary = new StringBuilder();
		Random rng = new Random();
		for (int i = 0; i < 32; i++) {
			boundary.append(BOUNDARY_ALPHABET[rng.nextInt(BOUNDARY_ALPHABET.length)]);
		}
		return boundary.toString();
	}
	
	private static HttpURLConnection executeWithRedirects(URL url, Proxy proxy, HttpRequest.HttpMethod method, int timeout, int redirects, String[][] headers, HttpRequest.RequestBody body, Map cookies, List redirectChain) throws IOException {
		String proto = url.getProtocol();
		// Any other protocol is rejected before a connection is opened.
		if (!proto.equals("http") && !proto.equals("https")) {
			throw new MalformedURLException("Only http & https protocols supported");
		} else {
			boolean hasHeaders = headers != null && headers.length > 0;
			URL url0 = url;

			HttpRequest.HttpMethod method0 = method;
			int redirect = 0;
			while (true) {
				boolean doOutput = method0.isBodyAllowed();
				// Cookies go only to hops whose host equals the first URL's host, ignoring case,
				// so a redirect to another host is sent without them.
				HttpURLConnection connection = openConnection(url0, proxy, method0, timeout, url0.getHost().equalsIgnoreCase(url.getHost()) ? cookies : null);
				// Each hop's URL is recorded before its request is sent, so the chain ends with
				// the URL that produced the returned response.
				redirectChain.add(url0.toString());
				// Headers are set after openConnection, so a header named Cookie here replaces the
				// one built from the cookie map.
				if (hasHeaders) {
					for (int index = 0; index < headers.length; ++index) {
						String[] header = headers[index];
						connection.setRequestProperty(header[0], header[1]);
					}
				}

				String boundary = null;
				// Runs after the headers are applied, so a caller's Content-Type is seen and kept.
				if (doOutput) {
					boundary = setupContentType(connection);
				}
				connection.connect();
				if (connection.getDoOutput()) {
					writeBody(body, connection.getOutputStream(), boundary);
				}
				// Set-Cookie values from every hop, redirects included, are merged into the shared
				// map.
				List setCookies = (List)connection.getHeaderFields().get("Set-Cookie");
				if (setCookies != null) {
					cookies.putAll(parseCookies(setCookies));
				}
				int status = connection.getResponseCode();
				// Returns when redirects are disabled or the status is outside 300 to 307, or is
				// 304 or 306; so 300, 301, 302, 303, 305 and 307 are followed.
				if (redirects <= 0 || status < 300 || status > 307 || status == 306 || status == 304) {
					return connection;
				}
				// Location is resolved against the connection's URL, so a relative value like
				// /next keeps the current scheme and host.
				url0 = connection.getURL();
				String location = connection.getHeaderField("Location");
				if (location != null) {
					url0 = new URL(url0, location);
				} else {
					url0 = null;
				}

				// The connection is dropped before moving on; a redirect without Location then
				// ends in a SecurityException.
				connection.disconnect();
				if (url0 == null) {
					throw new SecurityException("Illegal URL redirect");
				}

				// Only 307 keeps the method; every other followed status switches to GET, which
				// also turns off output for the next hop.
				if (status != 307) {
					method0 = HttpRequest.HttpMethod.GET;
				}
				// With a limit of ten, the eleventh redirect makes redirect 11, which exceeds the
				// limit and throws.
				++redirect;
				if (redirect <= redirects) {
					continue;
				}
				throw new ProtocolException("Server redirected too many times (" + redirect + ")");
			}
		}
	}

    /**
     * With no Content-Type, sets a URL-encoded form type with the default charset. A
     * multipart/form-data type without a boundary is replaced by one with a fresh boundary, which
     * is returned for writeBody; in every other case null is returned.
     */
    private static String setupContentType(HttpURLConnection connection) {
        String boundary = null;
        String contentType = connection.getRequestProperty("Content-Type");
        if(contentType != null) {
            if(contentType.contains("multipart/form-data") && !contentType.contains("boundary")) {
                boundary = randomBoundary();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            }
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET.name());
        }
        return boundary;
    }

    /**
     * Rebuilds each value from the stored Set-Cookie line, taking the part after the first '=' up
     * to the first ';', so key "sid" with "sid=abc; Path=/" yields sid=abc. Pairs are joined with
     * "; " in the map's iteration order.
     */
    private static String cookieHeader(Map cookies) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        Iterator iterator = cookies.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // i only marks that the first pair has been written, so a separator goes before every
            // later pair.
            if(i == 0) {
                i = 1;
            } else {
                builder.append("; ");
            }

            String setCookie = (String)entry.getValue();
            StringCursor cursor = new StringCursor(setCookie);
            cursor.readUntilSkip("=");
            String value = cursor.readTo(";").trim();
            builder.append((String)entry.getKey());
            builder.append('=');
            builder.append(value);
        }

        return builder.toString();
    }

    private static void writeBody(RequestBody body, OutputStream out, String boundary) {
	}

    public HttpRequest send(HttpMethod method) throws IOException {
        return this.sendWithBody(method, (RequestBody)null);
    }

    public HttpRequest sendWithBody(HttpMethod method, RequestBody body) throws IOException {
        // The URL is parsed again on every send, so a malformed string fails here with
        // MalformedURLException before any network activity.
        this.url = new URL(this.urlString);
        // Created lazily and then reused, so cookies from earlier sends are carried forward.
        if(this.cookies == null) {
            this.cookies = new HashMap<>();
        }

        ArrayList redirectChain = new ArrayList();
        // mergeHeaders runs here and consumes any pending headers for this and later sends.
        this.connection = executeWithRedirects(this.url, this.proxy, method, this.timeout, this.followRedirects ? 10 : 0, this.mergeHeaders(), body, this.cookies, redirectChain);
        // After redirects, url points at the final hop.
        this.url = this.connection.getURL();
        this.redirectChain = Collections.unmodifiableList(redirectChain);
        this.responseCode = this.connection.getResponseCode();
        this.responseHeaders = this.connection.getHeaderFields();
        // The error stream is non-null only for error responses, so its body is read instead of
        // throwing; an error response without a body reads as empty.
        InputStream errorStream = this.connection.getErrorStream();
        InputStream in = errorStream != null ? errorStream : (this.responseCode >= 400 ? new ByteArrayInputStream(new byte[0]) : this.connection.getInputStream());
        try {
            // Matched against the whole header value ignoring case, so "gzip, br" is not decoded.
            // The default inflater expects zlib-wrapped deflate data.
            if(this.hasHeaderValue("Content-Encoding", "gzip")) {
                in = new GZIPInputStream((InputStream)in);
            } else if(this.hasHeaderValue("Content-Encoding", "deflate")) {
                in = new InflaterInputStream((InputStream)in);
            }

            // The whole decoded body is held in memory.
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            copy((InputStream)in, temp);
            this.body = temp.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Disconnects before rethrowing; the finally block still closes the stream.
            this.connection.disconnect();
            throw e;
        } finally {
            in.close();
        }
        String contentType = this.connection.getContentType();
        this.charset = parseCharset(contentType);
        // Sniffing is tried only for text or XML types without a charset parameter; other types
        // keep a null charset and get no text.
        if(this.charset == null && isTextContent(contentType)) {
            this.charset = detectCharset(this.body);
        }

        // An empty body leaves text null, so getText returns an empty string.
        if(this.charset != null && this.body.length > 0) {
            this.text = new String(this.body, 0, this.body.length, this.charset.name());
        }

        this.connection.disconnect();
        return this;
    }

    /**
     * Same as send with HttpMethod.GET.
     */
    public HttpRequest get2() throws IOException {
        return this.sendWithBody(HttpMethod.GET, (RequestBody)null);
    }

    public String getText() {
        return this.hasText()?this.text:"";
    }

    /**
     * Returns the stored array itself, or null before a send has completed.
     */
    public byte[] getBody() {
		byte[] body0;
		if (this.body != null) {
			body0 = this.body;
			
		} else {
			body0 = null;
			
		}
		return body0;
	}

    public Charset getCharset() {
        return this.charset;
    }

    public List getHeaders(String name) {
        return this.responseHeaders == null?null:(List)this.responseHeaders.get(name);
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Each value of the header is compared whole with value, ignoring case; a missing header gives
     * false, and value must not be null.
     */
    public boolean hasHeaderValue(String name, String value) {
        List headers = this.getHeaders(name);
        if(headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                String headerValue = (String)iterator.next();
                if(value.equalsIgnoreCase(headerValue)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasText() {
        return this.text != null;
    }

    /**
     * Anything below 200 or at 400 and above counts as an error, including the 0 held before any
     * send.
     */
    public boolean isError() {
        return this.responseCode < 200 || this.responseCode >= 400;
    }

    /**
     * Takes effect on the next send; returns this for chaining.
     */
    public HttpRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Walks forward through one string; position only grows, from 0 up to the string's length.
     */
    static class StringCursor {
        private int position = 0;
        private final String text;

        public StringCursor(String text) {
            this.text = text;
        }

        /**
         * Reads up to the delimiter and then steps over it: for "sid=abc; Path=/" and "=" it
         * returns "sid" and leaves the cursor at 4, just after the '='.
         */
        public String readUntilSkip(String delimiter) {
            String result = this.readTo(delimiter);
            this.skipIfMatches(delimiter);
            return result;
        }

        /**
         * Finds the delimiter case-sensitively and leaves the cursor on it; when the delimiter is
         * absent it returns the rest and moves to the end.
         */
        public String readTo(String delimiter) {
            int index = this.text.indexOf(delimiter, this.position);
            if(index != -1) {
                String s = this.text.substring(this.position, index);
                this.position += s.length();
                return s;
            } else {
                return this.readRest();
            }
        }

        /**
         * Matches ignoring case at the current position and advances only on a match.
         */
        public boolean skipIfMatches(String s) {
            if(this.startsWithIgnoreCase(s)) {
                this.position += s.length();
                return true;
            } else {
                return false;
            }
        }

        public boolean startsWithIgnoreCase(String s) {
            return this.text.regionMatches(true, this.position, s, 0, s.length());
        }

        public String readRest() {
            String rest = this.text.substring(this.position);
            this.position = this.text.length();
            return rest;
        }

        /**
         * Shows the unread remainder without moving the cursor.
         */
        @Override
        public String toString() {
            return this.text.substring(this.position);
        }
    }
}
