package com.cytano.gallery.activity;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;
import java.util.Set;

/** The page's "feedbackBridge": messages from pages on the allowed hosts go to the activity's Bridge on the main thread. */
public final class JsBridge {
    private final FeedbackActivity activity;
    private final WebView webView;
    private final Set<String> hosts;

    public JsBridge(FeedbackActivity activity, WebView webView, Set<String> hosts) {
        this.activity = activity;
        this.webView = webView;
        this.hosts = hosts;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        activity.runOnUiThread(() -> {
            String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
            if (host != null && hosts.contains(host.toLowerCase(Locale.ROOT)) && activity.bridge != null) {
                activity.bridge.handleMessage(message);
            }
        });
    }
}
