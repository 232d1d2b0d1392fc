/*
 * Installs a TLS socket factory, built from the given key managers and a single trust manager, on
 * an OkHttp builder and returns that same builder for chaining.
 */
package app.album.move;

import okhttp3.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

public abstract class SslSocketUtil {
    public static final OkHttpClient.Builder applySslSocketFactory(OkHttpClient.Builder httpClientBuilder, X509TrustManager x509TrustManagerFinal, KeyManager[] keyManager) {
        Intrinsics.checkNotNullParameter(httpClientBuilder, "<this>");
        Intrinsics.checkNotNullParameter(x509TrustManagerFinal, "trustManagerFinal");
        try {
            SSLContext instance = SSLContext.getInstance("TLS");
            // keyManager may be null and is passed straight to init; a null SecureRandom selects
            // the default source.
            instance.init(keyManager, new TrustManager[]{x509TrustManagerFinal}, null);
            SSLSocketFactory socketFactory = instance.getSocketFactory();
            Intrinsics.checkNotNullExpressionValue(socketFactory, "getSocketFactory(...)");
            // OkHttp receives the same trust manager the context uses, so its certificate checks
            // match the socket factory's.
            httpClientBuilder.sslSocketFactory(socketFactory, x509TrustManagerFinal);
            return httpClientBuilder;
        } catch (NoSuchAlgorithmException e) {
            // Checked setup failures are rethrown as AssertionError, so callers see an Error
            // rather than a declared exception.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }
}
