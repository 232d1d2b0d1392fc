/*
 * Applies per-WebView settings: it turns off the back-forward cache and assigns a named profile,
 * each only when the installed WebView supports that feature.
 */
package app.album.move;

import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

public final class WebViewConfigurer {
    public static final WebViewConfigurer instance = new WebViewConfigurer();

    private WebViewConfigurer() {
    }

    public final void configure(WebView wv, WebSettings st, String profileName) {
        Intrinsics.checkNotNullParameter(wv, "wv");
        Intrinsics.checkNotNullParameter(st, "st");
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        // The feature checks guard the androidx.webkit calls, which throw
        // UnsupportedOperationException on WebView versions lacking the feature.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.BACK_FORWARD_CACHE)) {
            WebSettingsCompat.setBackForwardCacheEnabled(st, false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
            // Without multi-profile support, profileName is ignored and the WebView keeps its
            // current profile.
            WebViewCompat.setProfile(wv, profileName);
        }
    }
}
