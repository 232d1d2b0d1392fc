/*
 * Hosts the in-app feedback web page in a ProgressWebView and links it to native code. onCreate
 * sets up the toolbar and gets the page address from the launching intent through
 * resolveFeedbackUri. It then configures the WebView, creates the Bridge and JsBridge that page
 * scripts call into, and injects the bridge script at document start. Last, it calls
 * loadInitialUrl, which may route the feedback host through a local SOCKS proxy before loading.
 * onNewIntent repeats the address lookup and load for a reused activity, and speech input goes
 * through runWhenGranted, which stores a one-shot callback in pendingAction that deliverSpeech
 * later completes.
 */
package com.cytano.gallery.activity;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import app.ui.binding.WebviewActivityLayoutBinding;
import k3.activity.setting.plugin.Bridge;
import app.album.api.LocalizedActivity;
import com.blankj.utilcode.util.ClipboardUtils;
import androidx.core.util.Consumer;
import androidx.webkit.WebViewCompat;
import android.Manifest;
import app.album.move.PermissionHelper;
import com.hjq.permissions.XXPermissions;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.activity.result.contract.ActivityResultContracts;
import android.speech.RecognizerIntent;
import androidx.activity.result.ActivityResultLauncher;
import com.blankj.utilcode.util.AppUtils;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.webkit.WebViewFeature;
import androidx.webkit.WebSettingsCompat;
import app.album.move.ToolbarHelper;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.Utils;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import java.util.Collections;

public final class FeedbackActivity extends LocalizedActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it gives other code a static handle to the live
     * activity and is null once that activity is destroyed.
     */
    public static FeedbackActivity instance;
    /**
     * Host of feedbackUri as text, refreshed in onCreate and onNewIntent; a missing host becomes
     * the text "null" through String.valueOf. onCreate reads it once to build the JsBridge host
     * set.
     */
    public String feedbackHost = "";
    /**
     * One-shot callback for the current speech request; it receives either the recognized String
     * or an exception describing why none came.
     */
    public Consumer<Object> pendingAction;
    public ProgressWebView webView;
    public Toolbar toolbar;
    public Uri feedbackUri;
    public Bridge bridge;
    /**
     * A reply other than RESULT_OK with data is passed on as null, so deliverSpeech reports a
     * failure instead of a result.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> deliverSpeech(result.getResultCode() == RESULT_OK && result.getData() != null
            ? result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null)
    );

    /**
     * Takes pendingAction and clears it before invoking it, so a repeated delivery does nothing
     * and a callback that starts a new request is not wiped out afterwards. A null or empty list
     * becomes an IllegalStateException; otherwise only the first entry is passed.
     */
    private void deliverSpeech(ArrayList<String> texts) {
        Consumer<Object> action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.accept(texts == null || texts.isEmpty() ? new IllegalStateException("no speech result") : texts.get(0));
        }
    }

    public final void onPrepareLayout() {
    }

    public final boolean isNavigationEnabled() {
        return false;
    }

    public FeedbackActivity() {
    }

    /**
     * This accessor and the two below throw if their field is still null, so they must not be
     * called before onCreate assigns feedbackUri, toolbar and webView.
     */
    public final Uri getFeedbackUri() {
        Uri uri = feedbackUri;
        if (uri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("feedbackUri");
            throw null;
        }
        return uri;
    }

    public final Toolbar getToolbar() {
        Toolbar tb = toolbar;
        if (tb == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        return tb;
    }

    public final ProgressWebView getWebView() {
        ProgressWebView view = webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webview");
            throw null;
        }
        return view;
    }

    /**
     * The task id is fetched before this activity is torn down. A non-null answer is parsed as an
     * int and that task is brought to the front; a null answer sends the user to the launcher home
     * screen instead.
     */
    public final void closeOrReturnToApp(boolean finishSelf) {
        // The provider answers with the task id of the app's current activity, if there is one
        Uri query = Uri.parse("content://com.cytano.gallery.preview.mainprovider/activity/?action=current_activity_taskId");
        String tid = getContentResolver().getType(query);
        // With finishSelf the WebView is destroyed before the task is removed; onBackPressed
        // passes false, so this activity and its page survive while the user is moved elsewhere.
        if (finishSelf) {
            getWebView().destroy();
            finishAndRemoveTask();
        }
        if (tid != null) {
            Object actMgr = getSystemService("activity");
            ((ActivityManager) actMgr).moveTaskToFront(Integer.parseInt(tid), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        } else {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(268435456);
            Utils.getApp().startActivity(homeIntent);
        }
    }

    /**
     * A non-null state means onRestoreInstanceState will refill the WebView from the saved bundle,
     * so nothing is loaded here; onNewIntent passes null to force a fresh load.
     */
    public final void loadInitialUrl(Bundle state) {
        if (state != null) {
            return;
        }
        var feedbackUri = getFeedbackUri();
        var host = feedbackUri.getHost();
        String path;
        // The host is compared after lower-casing; a missing host becomes an empty string and so
        // takes the plain loadUrl path at the end.
        if (host != null) {
            Locale locale = Locale.ROOT;
            var result = host.toLowerCase(locale);
            path = result;
        } else {
            path = null;
        }
        if (path == null) {
            path = "";
        }
        // Only the exact feedback host, and only when the WebView supports proxy override, goes
        // through the proxy setup; subdomains and other hosts load directly.
        if (path.equals("feedback.sample-app.example") && WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            var state2 = ProxyState.INSTANCE;
            int port = state2.getPort();
            // With no positive port there is no proxy to route through, so the page loads directly
            // and no override is installed.
            if (port <= 0) {
                getWebView().loadUrl(getFeedbackUri().toString());
                return;
            }
            // proxyList and bypassRulesList are the same builder, so the proxy rule and the three
            // host rules all end up in one config.
            ProxyConfig.Builder proxyList = new ProxyConfig.Builder();
            ProxyConfig.Builder bypassRulesList = proxyList;
            String portStr = "socks://127.0.0.1:" + port;
            proxyList.addProxyRule(portStr);
            bypassRulesList.addBypassRule("*.sample-app.example");
            bypassRulesList.addBypassRule("feedback.sample-app.example");
            bypassRulesList.addBypassRule("<local>");
            // Reverse bypass: only the listed hosts go through the local SOCKS proxy
            var proxyConfig = proxyList.setReverseBypassEnabled(true).build();
            ProxyController.getInstance().setProxyOverride(proxyConfig, this::runOnUiThread, () -> getWebView().loadUrl(getFeedbackUri().toString()));
        } else {
            getWebView().loadUrl(getFeedbackUri().toString());
        }
    }

    /**
     * Starts speech recognition once RECORD_AUDIO is held and asks for it first when it is
     * missing. callback receives the recognized String through deliverSpeech, an
     * ActivityNotFoundException when no recognizer can be started, or a SecurityException on
     * denial. A second call before a result arrives replaces pendingAction, and the earlier
     * callback is never invoked.
     */
    public final void runWhenGranted(Consumer<Object> callback) {
        Runnable action = () -> {
            pendingAction = callback;
            try {
                resultLauncher.launch(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
            } catch (ActivityNotFoundException e) {
                // Clears the stored callback so a late result cannot call it a second time after
                // the failure has been reported.
                pendingAction = null;
                callback.accept(e);
            }
        };
        if (XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            action.run();
        } else {
            XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionHelper()).request(new com.hjq.permissions.OnPermissionCallback() {
                // When only part of the request is granted (all is false), this handler starts
                // nothing; only onDenied reports back to callback.
                public void onGranted(java.util.List<String> permissions, boolean all) { if (all) action.run(); }
                public void onDenied(java.util.List<String> permissions, boolean never) { callback.accept(new SecurityException("record audio denied")); }
            });
        }
    }

    @Override
    public final void onBackPressed() {
        // Back walks the page history first. Only when that history is empty does the user leave,
        // and then this activity is kept while the app task or home screen comes forward.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
            return;
        }
        closeOrReturnToApp(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.setWebContentsDebuggingEnabled(AppUtils.isAppDebug());
        // Published before the rest of setup, so the static handle exists even while the views are
        // still being built.
        instance = this;
        String title = getResources().getString(R.string.app_feedback);
        ActivityManager.TaskDescription task;
        // Task label and icon use the builder on API 33 and up, the resource-id constructor on 28
        // to 32, and the label alone below 28.
        if (Build.VERSION.SDK_INT >= 33) {
            var task2 = new ActivityManager.TaskDescription.Builder();
            task2.setIcon(R.mipmap.ic_icon_circle);
            task2.setLabel(title);
            var task3 = task2.build();
            task = task3;
        } else if (Build.VERSION.SDK_INT >= 28) {
            task = new ActivityManager.TaskDescription(title, R.mipmap.ic_icon_circle);
        } else {
            task = new ActivityManager.TaskDescription(title);
        }
        setTaskDescription(task);
        var bindingObj = WebviewActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView((FrameLayout) bindingObj.getRoot());
        // Must be assigned before getToolbar is used on the next line.
        toolbar = (Toolbar) bindingObj.toolbar;
        setSupportActionBar(getToolbar());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar ab2 = getSupportActionBar();
        if (ab2 != null) {
            ab2.setHomeButtonEnabled(true);
        }
        // Toolbar navigation reuses the back handling, so it steps back through page history
        // before leaving.
        getToolbar().setNavigationOnClickListener(v -> onBackPressed());
        setTitle(title);
        webView = (ProgressWebView) bindingObj.webview;
        {
            Intent intent = getIntent();
            // feedbackUri has to be set here before the getFeedbackUri call below;
            // resolveFeedbackUri always returns a parsed Uri.
            feedbackUri = resolveFeedbackUri(intent);
        }
        var uri = getFeedbackUri();
        feedbackHost = String.valueOf(uri.getHost());
        if (Build.VERSION.SDK_INT >= 26) {
            // Keeps the renderer at important priority, and the false argument keeps it there
            // while the view is not visible.
            getWebView().setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
        var settings = getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(2);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setOffscreenPreRaster(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        var wv = getWebView();
        // Optional WebView features are applied only where the installed WebView reports support;
        // otherwise they are skipped.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.BACK_FORWARD_CACHE)) {
            WebSettingsCompat.setBackForwardCacheEnabled(settings, true);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
            // A WebView profile of its own keeps this page's cookies and storage apart from other
            // WebViews in the app.
            WebViewCompat.setProfile(wv, "feedback");
        }
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                getWebView().getProgressBar().setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                getWebView().getProgressBar().setVisibility(newProgress >= 100 ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        });
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Pages off the feedback site open outside the app.
                if (isFeedbackSiteUri(request.getUrl())) return false;
                // Returning true after handing the link off keeps the WebView on its current page;
                // if no app can open the link, the failure is only logged.
                try { startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl())); } catch (Exception e) { Timber.w(e); }
                return true;
            }
        });
        var feedbackUri2 = getFeedbackUri();
        var rawPath = feedbackUri2.buildUpon()
                .path(null)
                .fragment(null)
                .clearQuery()
                .build()
                .toString();
        var exportPath = StringsKt.trimEnd(rawPath, new char[]{'/'});
        var localPlugins = new ArrayList<Class<?>>();
        var pluginList = new ArrayList<k3.activity.setting.plugin.BasePlugin>();
        new HashSet();
        var bridgeObj = getWebView();
        // FeedbackPlugin is the only local plugin class given to the Bridge; the explicit plugin
        // instance list stays empty.
        localPlugins.add(FeedbackPlugin.class);
        {
            var schemes = Collections.singleton(exportPath);
            var bridgeResult = new Bridge(this, bridgeObj, localPlugins, pluginList, schemes);
            bridge = bridgeResult;
        }
        JsBridge jsBridge;
        var opt = getWebView();
        var host = feedbackHost;
        {
            String lowerHost = host.toLowerCase(Locale.ROOT);
            var proxies = Collections.singleton(lowerHost);
            // JsBridge is limited to the lower-cased feedback host and is exposed to page scripts
            // under the name feedbackBridge.
            jsBridge = new JsBridge(this, opt, proxies);
        }
        opt.addJavascriptInterface(jsBridge, "feedbackBridge");
        var script = bridge;
        if (script == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bridge");
            throw null;
        }
        String[] bundleJs;
        // Joins the bridge asset with the generated plugin script. If either step throws, the
        // error is logged and bundleJs stays null, so no start script is injected and the page
        // runs without the native bridge.
        try {
            {
                String buildJs = Bridge.readAsset(script.context, "native-bridge.js");
                String pluginJs = Bridge.pluginsJs(script.plugins.values());
                bundleJs = new String[] {buildJs, pluginJs};
            }
        } catch (Exception e) {
            String msg = "Unable to export Capacitor JS. App will not function!" + Log.getStackTraceString(e);
            Object[] nothing = new Object[0];
            Timber.e(msg, nothing);
            bundleJs = null;
        }
        // Added as a document-start script for the exportPath origin only, so both parts run
        // before page scripts on each matching page. An IllegalArgumentException from the origin
        // rule is caught and nothing is injected.
        if (bundleJs != null && WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            try {
                {
                    var contents = getWebView();
                    {
                        String buildJs = bundleJs[0] + "\n\n" + bundleJs[1];
                        var schemes = Collections.singleton(exportPath);
                        WebViewCompat.addDocumentStartJavaScript(contents, buildJs, schemes);
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        }
        Toolbar tb = getToolbar();
        ToolbarHelper.setupToolbar(this, tb);
        // Padding is captured once, outside the listener, so each inset pass adds to the original
        // values rather than to earlier results. Example: left padding 16 and a 48-pixel side
        // inset give 64 on every pass.
        int initWebPadL = getWebView().getPaddingLeft();
        int initWebPadR = getWebView().getPaddingRight();
        int initTbPadL = getToolbar().getPaddingLeft();
        int initTbPadR = getToolbar().getPaddingRight();
        ProgressWebView insetsTarget = getWebView();
        // Side system-bar insets pad the page and the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(insetsTarget, (v, insets) -> {
            var side = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(initWebPadL + side.left, v.getPaddingTop(), initWebPadR + side.right, v.getPaddingBottom());
            getToolbar().setPadding(initTbPadL + side.left, getToolbar().getPaddingTop(), initTbPadR + side.right, getToolbar().getPaddingBottom());
            return insets;
        });
        // Loading comes last, after the clients, bridges and start script are in place.
        loadInitialUrl(savedInstanceState);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_browser_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the static handle before the WebView is destroyed.
        instance = null;
        getWebView().destroy();
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Stores the new intent so later getIntent calls see it, then resolves the address again
        // and reloads unconditionally by passing a null state.
        setIntent(newIntent);
        Uri resolved = resolveFeedbackUri(newIntent);
        feedbackUri = resolved;
        feedbackHost = String.valueOf(getFeedbackUri().getHost());
        loadInitialUrl(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // close removes the whole task, while home only finishes this activity.
        if (id == R.id.close) {
            finishAndRemoveTask();
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.go_back) {
            if (getWebView().canGoBack()) {
                getWebView().goBack();
            }
        } else if (id == R.id.go_forward) {
            if (getWebView().canGoForward()) {
                getWebView().goForward();
            }
        } else if (id == R.id.refresh) {
            getWebView().reload();
        } else if (id == R.id.share_url) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // The share text is the page's current URL, with the toolbar title as the subject.
            intent.putExtra("android.intent.extra.SUBJECT", getToolbar().getTitle());
            intent.putExtra("android.intent.extra.TEXT", getWebView().getUrl());
            intent.setFlags(268435456);
            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.share));
            startActivity(chooser);
        } else if (id == R.id.copy_url) {
            String url = getWebView().getUrl();
            // Copies nothing when no page has loaded yet and the URL is null.
            if (url != null) {
                ClipboardUtils.copyText(url);
            }
        }
        // Every item, handled here or not, is also passed to the superclass, and its return value
        // is used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The WebView restores its pages and history from the nested bundle saved under
        // KEY_WEB_VIEW; onCreate already skipped loading because the state was non-null.
        var webOutState = savedInstanceState.getBundle("KEY_WEB_VIEW");
        if (webOutState != null) {
            getWebView().restoreState(webOutState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        var webOutState = new Bundle();
        getWebView().saveState(webOutState);
        outState.putBundle("KEY_WEB_VIEW", webOutState);
        // The WebView state is stored as its own bundle so onRestoreInstanceState can hand it back
        // intact.
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the page to open in three steps. A non-blank feedback_url extra is used when
     * isFeedbackSiteUri accepts it, and otherwise it falls through. Next, a custom-scheme link
     * with host feedback and path /open becomes the site root with an entry query parameter.
     * Anything else opens the site root. Example: entry=help gives the root plus ?entry=help,
     * while a missing or blank entry gives entry=settings.
     */
    public static Uri resolveFeedbackUri(Intent intent) {
        String derivedEntry;
        String uri = intent.getStringExtra("feedback_url");
        String result = null;
        // A blank extra is treated as absent.
        if (uri != null && StringsKt.isBlank(uri)) {
            uri = null;
        }
        if (uri != null) {
            Uri uri2 = Uri.parse(uri);
            if (isFeedbackSiteUri(uri2)) {
                return uri2;
            }
        }
        Uri u = intent.getData();
        // Scheme, host and path must match exactly as given; a host in different case or a path
        // with a trailing slash falls through to the default.
        if (u != null && Intrinsics.areEqual(u.getScheme(), "relaxpic") && Intrinsics.areEqual(u.getHost(), "feedback") &&
                Intrinsics.areEqual(u.getPath(), "/open")) {
            String entry = u.getQueryParameter("entry");
            if (entry != null) {
                derivedEntry = entry;
                CharSequence charSequence = entry;
                if (!(StringsKt.isBlank(charSequence))) {
                    result = derivedEntry;
                }
                if (result != null) {
                    derivedEntry = result;
                } else {
                    derivedEntry = "settings";
                }
            } else {
                derivedEntry = "settings";
            }
            String feedbackPath2 = "https://feedback.sample-app.example/";
            String feedbackUrl = feedbackPath2;
            Uri result2 = Uri.parse(feedbackUrl).buildUpon()
                    .appendQueryParameter("entry", derivedEntry)
                    .build();
            {
                return result2;
            }
        }
        Uri defaultUri = Uri.parse("https://feedback.sample-app.example/");
        return defaultUri;
    }

    /**
     * Accepts only the https scheme with a host that, once lower-cased, equals the feedback host
     * or ends in the domain suffix. Other schemes and URIs without a host are rejected, and the
     * leading dot in the suffix keeps hosts that merely end in the same letters from matching.
     */
    private static boolean isFeedbackSiteUri(Uri uri) {
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals("feedback.sample-app.example") || lowerHost.endsWith(".sample-app.example");
    }
}
