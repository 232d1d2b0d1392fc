package com.cytano.gallery.activity;

import android.app.ActivityManager;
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

import k3.feedback.FeedbackPlugin;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

import unnamed.ActionBarCompat;
import unnamed.ActionCallback;
import unnamed.ActivityFeedbackBinding;
import unnamed.Bridge;
import app.album.api.LocalizedActivity;
import unnamed.ClosePageRunnable;
import unnamed.Constants;
import unnamed.ContextUtils;
import unnamed.FeedbackChromeClient;
import unnamed.FeedbackWebViewClient;
import unnamed.IntCallback;
import unnamed.JsBridge;
import unnamed.JsonResult;
import unnamed.NavigationClickListener;
import unnamed.PackageUtils;
import unnamed.PaddingListener;
import unnamed.PermissionAction;
import unnamed.PermissionDialog2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.PrivacyManager;
import unnamed.ProfiledWebView;
import unnamed.ProxyCallback;
import unnamed.ProxyConfig;
import unnamed.ProxyServer;
import unnamed.ProxyState;
import unnamed.RequestContract;
import unnamed.ResultCallback;
import unnamed.ResultLauncher;
import unnamed.ScriptBundle;
import unnamed.StringPrefixUtils;
import unnamed.TaskDescriptionBuilder;
import unnamed.ViewBindings;
import unnamed.ViewInsetsCompat;
import unnamed.WebFeatureFlags;
import unnamed.WebSettingsCompat;
import unnamed.WindowHelper;
import unnamed.AddressFormatter;
import unnamed.CharUtils;
import unnamed.CoroutineLauncher;
import unnamed.EqualityUtil;
import unnamed.LoggerFactory;
import unnamed.DelayHelper;

public final class FeedbackActivity extends LocalizedActivity {
    public static FeedbackActivity instance;
    public String feedbackHost = "";
    public IntCallback pendingAction;
    public ProgressWebView webView;
    public Toolbar toolbar;
    public Uri feedbackUri;
    public Bridge bridge;
    public final ResultLauncher resultLauncher = (ResultLauncher) registerForActivityResult(
        new RequestContract(3),
        new ResultCallback(this, 1)
    );

    public final void onPrepareLayout() {
    }

    public final boolean isNavigationEnabled() {
        return false;
    }

    public FeedbackActivity() {
    }

    /**
     * Fails instead of returning null, so it is valid only after onCreate or onNewIntent has
     * assigned the URI.
     */
    public final Uri getFeedbackUri() {
        Uri uri = feedbackUri;
        if (uri == null) {
            EqualityUtil.throwUninitialized("feedbackUri");
            throw null;
        }
        return uri;
    }

    public final Toolbar getToolbar() {
        Toolbar tb = toolbar;
        if (tb == null) {
            EqualityUtil.throwUninitialized("toolbar");
            throw null;
        }
        return tb;
    }

    public final ProgressWebView getWebView() {
        ProgressWebView view = webView;
        if (view == null) {
            EqualityUtil.throwUninitialized("webview");
            throw null;
        }
        return view;
    }

    /**
     * Closes the screen and brings the app's task forward, or shows the home screen when the
     * provider reports no task. With finishSelf false the page stays alive behind the other task.
     */
    public final void closeOrReturnToApp(boolean finishSelf) {
        // The provider answers with the task id of the app's current activity, if there is one
        Uri query = Uri.parse("content://com.example.app.mainprovider/activity/?action=current_activity_taskId");
        // The type string is used as the task id. A non-numeric value makes parseInt throw.
        String tid = getContentResolver().getType(query);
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
            // FLAG_ACTIVITY_NEW_TASK, required because the start goes through an application
            // context rather than this activity.
            homeIntent.setFlags(268435456);
            CoroutineLauncher.getAppContext().startActivity(homeIntent);
        }
    }

    /**
     * Does nothing when state is restored, because onRestoreInstanceState later restores the
     * WebView history. Loading here would only be replaced by that.
     */
    public final void loadInitialUrl(Bundle state) {
        if (state != null) {
            return;
        }
        var feedbackUri = getFeedbackUri();
        var host = feedbackUri.getHost();
        String path;
        if (host != null) {
            // Locale.ROOT keeps the lowercasing independent of the device language.
            Locale locale = Locale.ROOT;
            var result = host.toLowerCase(locale);
            path = result;
        } else {
            path = null;
        }
        if (path == null) {
            path = "";
        }
        if (path.equals("feedback.sample-app.example") && WebFeatureFlags.isFeatureSupported("PROXY_OVERRIDE")) {
            var state2 = ProxyState.INSTANCE;
            int port = state2.getPort();
            // No local proxy port means the page loads directly without any override.
            if (port <= 0) {
                getWebView().loadUrl(getFeedbackUri().toString());
                return;
            }
            ArrayList proxyList = new ArrayList();
            ArrayList bypassRulesList = new ArrayList();
            String portStr = AddressFormatter.concat(port, "socks://127.0.0.1:");
            proxyList.add(new ProxyServer(portStr));
            bypassRulesList.add("*.sample-app.example");
            bypassRulesList.add("feedback.sample-app.example");
            // "<local>" covers plain host names and loopback addresses.
            bypassRulesList.add("<local>");
            // Reverse bypass: only the listed hosts go through the local SOCKS proxy
            var proxyConfig = new ProxyConfig(proxyList, bypassRulesList, true);
            JsonResult.prepare();
            // This branch never calls loadUrl itself. Any load after the override is left to the
            // callbacks passed here.
            PermissionUtils.instance.setProxyOverride(proxyConfig, new ProxyCallback(2), new ClosePageRunnable(this, 0));
        } else {
            getWebView().loadUrl(getFeedbackUri().toString());
        }
    }

    /**
     * Runs the callback through a PermissionAction right away when the permission is already
     * granted. Otherwise a dialog is shown first and is given both the action and the callback.
     */
    public final void runWhenGranted(IntCallback callback) {
        PermissionAction action;
        PermissionDialog2 dialog;
        PermissionRequest perm = PrivacyManager.getPermission();
        action = new PermissionAction(15, this, callback);
        if (perm.isGranted(this, true)) {
            action.invoke();
        } else {
            dialog = new PermissionDialog2(this);
            dialog.setPermission(perm);
            dialog.showThen(new ActionCallback(7, action, callback));
        }
    }

    @Override
    public final void onBackPressed() {
        // Page history is used up first. Only with no history left does the task switch away, and
        // this activity is not finished.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
            return;
        }
        closeOrReturnToApp(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.setWebContentsDebuggingEnabled(ViewBindings.isDebuggable());
        // Static reference, cleared again in onDestroy.
        instance = this;
        String title = getResources().getString(R.string.app_feedback);
        ActivityManager.TaskDescription task;
        // API 33 and up uses the builder. API 28 adds the constructor with an icon resource id.
        // Older versions get only the label.
        if (Build.VERSION.SDK_INT >= 33) {
            var task2 = TaskDescriptionBuilder.newBuilder();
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
        var bindingObj = ActivityFeedbackBinding.inflate(getLayoutInflater());
        setContentView((FrameLayout) bindingObj.root);
        toolbar = (Toolbar) bindingObj.toolbar;
        setSupportActionBar(getToolbar());
        ActionBarCompat ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        ActionBarCompat ab2 = getSupportActionBar();
        if (ab2 != null) {
            ab2.applyHomeIndicator();
        }
        getToolbar().setNavigationOnClickListener(new NavigationClickListener(this));
        getToolbar().setTitle(title);
        webView = (ProgressWebView) bindingObj.webView;
        {
            Intent intent = getIntent();
            feedbackUri = resolveFeedbackUri(intent);
        }
        var uri = getFeedbackUri();
        // String.valueOf turns a missing host into the text "null", so a host-less URI never
        // matches the feedback host.
        feedbackHost = String.valueOf(uri.getHost());
        if (Build.VERSION.SDK_INT >= 26) {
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
        if (WebFeatureFlags.isFeatureSupported("BACK_FORWARD_CACHE")) {
            if (!WebFeatureFlags.backForwardCache.isSupportedByWebView()) {
                throw WebFeatureFlags.unsupportedOperation();
            }
            WebSettingsCompat.getAdapter(settings).enableBackForwardCache();
        }
        if (WebFeatureFlags.isFeatureSupported("MULTI_PROFILE")) {
            if (!WebFeatureFlags.multiProfile.isSupportedByWebView()) {
                throw WebFeatureFlags.unsupportedOperation();
            }
            // The separate "feedback" profile is set before the clients are installed and before
            // any page is loaded.
            PackageUtils.getProvider(wv).delegate.setProfile("feedback");
        }
        getWebView().setWebChromeClient(new FeedbackChromeClient(this));
        getWebView().setWebViewClient(new FeedbackWebViewClient(this, 1));
        var feedbackUri2 = getFeedbackUri();
        var rawPath = feedbackUri2.buildUpon()
                .path(null)
                .fragment(null)
                .clearQuery()
                .build()
                .toString();
        var exportPath = CharUtils.trimEnd(rawPath, '/');
        var localPlugins = new ArrayList();
        var pluginList = new ArrayList();
        new HashSet();
        var bridgeObj = getWebView();
        localPlugins.add(FeedbackPlugin.class);
        {
            // The bridge is limited to that single origin.
            var schemes = DelayHelper.setOf(exportPath);
            var bridgeResult = new Bridge(this, bridgeObj, localPlugins, pluginList, schemes);
            bridge = bridgeResult;
        }
        JsBridge jsBridge;
        var opt = getWebView();
        var host = feedbackHost;
        {
            // The JS interface gets the lowercased host of the resolved URI, as a one-element set.
            String lowerHost = host.toLowerCase(Locale.ROOT);
            var proxies = DelayHelper.setOf(lowerHost);
            jsBridge = new JsBridge(this, opt, proxies);
        }
        opt.addJavascriptInterface(jsBridge, "feedbackBridge");
        var script = bridge;
        if (script == null) {
            EqualityUtil.throwUninitialized("bridge");
            throw null;
        }
        ScriptBundle bundleJs;
        try {
            {
                String buildJs = CoroutineLauncher.readAsset(script.context, "native-bridge.js");
                String pluginJs = CoroutineLauncher.buildPluginsJs(script.plugins.values());
                bundleJs = new ScriptBundle(0, buildJs, pluginJs);
            }
        } catch (Exception e) {
            String msg = "Unable to export Capacitor JS. App will not function!" + Log.getStackTraceString(e);
            Object[] nothing = new Object[0];
            LoggerFactory.logger.error(msg, nothing);
            bundleJs = null;
        }
        if (bundleJs != null && WebFeatureFlags.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            try {
                {
                    var contents = getWebView();
                    {
                        String buildJs = bundleJs.nativeJs + "\n\n" + bundleJs.pluginsJs;
                        var schemes = DelayHelper.setOf(exportPath);
                        // Throws when the flag check passed but the installed WebView does not
                        // implement the feature.
                        if (!WebFeatureFlags.documentStartScript.isSupportedByWebView()) {
                            throw WebFeatureFlags.unsupportedOperation();
                        }
                        ProfiledWebView profiledWebView = PackageUtils.getProvider(contents);
                        var schemesArr = (String[]) schemes.toArray(new String[0]);
                        ScriptHandlerBoundaryInterface handler = (ScriptHandlerBoundaryInterface) CoroutineLauncher.castToBoundary(
                                ScriptHandlerBoundaryInterface.class,
                                profiledWebView.delegate.addDocumentStartJavaScript(buildJs, schemesArr));
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        }
        Toolbar tb = getToolbar();
        WindowHelper.applyInsets(this, tb, null, 0, null, 30);
        // Original paddings are captured once, so the insets listener can work from them instead
        // of from padding it has already changed.
        int initWebPadL = getWebView().getPaddingLeft();
        int initWebPadR = getWebView().getPaddingRight();
        int initTbPadL = getToolbar().getPaddingLeft();
        int initTbPadR = getToolbar().getPaddingRight();
        ProgressWebView insetsTarget = getWebView();
        var listener = new PaddingListener(initWebPadL, initWebPadR, this, initTbPadL, initTbPadR, 2);
        ViewInsetsCompat.setOnApplyWindowInsetsListener(insetsTarget, listener);
        // Runs last, so the first page load already has the clients, the bridge and the injected
        // script in place.
        loadInitialUrl(savedInstanceState);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getWebView().goForward();
        getMenuInflater().inflate(R.menu.feedback_browser_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
        getWebView().destroy();
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Keeps getIntent() in step with the URI now shown.
        setIntent(newIntent);
        Uri resolved = resolveFeedbackUri(newIntent);
        feedbackUri = resolved;
        feedbackHost = String.valueOf(getFeedbackUri().getHost());
        // Null state forces a fresh load even though the activity already exists.
        loadInitialUrl(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
            intent.putExtra("android.intent.extra.SUBJECT", getToolbar().getTitle());
            intent.putExtra("android.intent.extra.TEXT", getWebView().getUrl());
            intent.setFlags(268435456);
            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.share));
            startActivity(chooser);
        } else if (id == R.id.copy_url) {
            String url = getWebView().getUrl();
            if (url != null) {
                ContextUtils.copyToClipboard(this, url);
            }
        }
        // Every item, handled or not, still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The key must match the one written in onSaveInstanceState.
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
        super.onSaveInstanceState(outState);
    }

    public static Uri resolveFeedbackUri(Intent intent) {
        String derivedEntry;
        String uri = intent.getStringExtra(Constants.FEEDBACK_URL_EXTRA);
        String result = null;
        // A blank extra counts as absent.
        if (uri != null && CharUtils.isBlank(uri)) {
            uri = null;
        }
        if (uri != null) {
            Uri uri2 = Uri.parse(uri);
            if (isFeedbackSiteUri(uri2)) {
                return uri2;
            }
        }
        Uri u = intent.getData();
        if (u != null && StringPrefixUtils.areEqual(u.getScheme(), "relaxpic") && StringPrefixUtils.areEqual(u.getHost(), "feedback") &&
                StringPrefixUtils.areEqual(u.getPath(), "/open")) {
            String entry = u.getQueryParameter("entry");
            if (entry != null) {
                derivedEntry = entry;
                CharSequence charSequence = entry;
                if (!(CharUtils.isBlank(charSequence))) {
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
     * Accepts only https and the feedback host or its subdomains. The scheme is compared ignoring
     * case.
     */
    private static boolean isFeedbackSiteUri(Uri uri) {
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        // The leading dot is required, so a host such as xsample-app.example does not match.
        return lowerHost.equals("feedback.sample-app.example") || lowerHost.endsWith(".sample-app.example");
    }
}
