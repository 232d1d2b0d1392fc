package app.album.move;

import android.webkit.WebSettings;
import android.webkit.WebView;

import runtime.Intrinsics;

import webcompat.FeatureFlags;
import webcompat.WebProfileHelper;
import webcompat.WebSettingsHelper;

public final class WebViewConfigurer {
    public static final WebViewConfigurer instance = new WebViewConfigurer();

    private WebViewConfigurer() {
    }

    /**
     * Each setting is applied only when FeatureFlags reports that feature enabled; otherwise that
     * step is skipped.
     */
    public final void configure(WebView wv, WebSettings st, String profileName) {
        Intrinsics.checkNotNullParameter(wv, "wv");
        Intrinsics.checkNotNullParameter(st, "st");
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        if (FeatureFlags.isEnabled("BACK_FORWARD_CACHE")) {
            // The back/forward cache is switched off for these settings.
            WebSettingsHelper.setBackForwardCache(st, false);
        }
        if (FeatureFlags.isEnabled("MULTI_PROFILE")) {
            // Binds the WebView to the profile named by profileName.
            WebProfileHelper.setProfile(wv, profileName);
        }
    }
}
