/*
 * Shows a URL from the launching intent in a ProgressWebView under a toolbar. onCreate binds the
 * layout and configures web settings, plus optional features gated by WebFeatureFlags. It wires
 * the clients, long-click and download handlers and window insets. Then it either installs a local
 * SOCKS proxy and hands loading to a runnable, or loads the URL directly on a fresh start. The
 * toolbar and webView fields are set in onCreate and read through getters that throw while still
 * null, so every other method depends on onCreate having run. The WebView's state is saved and
 * restored in the bundle under KEY_WEB_VIEW.
 */
package k3.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.cytano.gallery.preview.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarHelper;
import unnamed.ApkInstallRunnable;
import unnamed.AddressFormatter;
import unnamed.BackClickListener;
import unnamed.BaseActivity2;
import unnamed.ChangeLogBinding;
import unnamed.ClickHandler;
import unnamed.ContextUtils;
import unnamed.DialogBuilder;
import unnamed.DownloadHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.EqualityUtil;
import unnamed.FieldIterator;
import unnamed.InsetsHelper;
import unnamed.JsonResult;
import unnamed.LogBuilder;
import unnamed.MediaSessionBridge;
import unnamed.PackageUtils;
import unnamed.PermissionUtils;
import unnamed.ProxyBypassConfig;
import unnamed.ProxyListener;
import unnamed.ProxyRule;
import unnamed.ProxySettings;
import unnamed.RangeUtils;
import unnamed.ShortcutIntentFactory;
import unnamed.ThemeConstants;
import unnamed.ViewBindings;
import unnamed.WebChromeClientImpl;
import unnamed.WebFeatureFlags;
import unnamed.WebSettingsCompat;
import unnamed.WebViewClientImpl;
import unnamed.WindowHelper;
import unnamed.WindowInsetsListener;

public final class ChangeLogActivity extends BaseActivity2 {
    public static final int defaultFlags = 0;
    public Toolbar toolbar;
    public ProgressWebView webView;

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void initViews() {
    }

    /**
     * Returns the toolbar set in onCreate. Before that, throwNotInitialized reports the missing
     * field, and throw null ends the method with a NullPointerException should that call return.
     */
    public final Toolbar getToolbar() {
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            return toolbar;
        }
        EqualityUtil.throwNotInitialized("toolbar");
        throw null;
    }

    /**
     * Same guard as getToolbar, reported under the name "webview".
     */
    public final ProgressWebView getWebView() {
        ProgressWebView progressWebView = this.webView;
        if (progressWebView != null) {
            return progressWebView;
        }
        EqualityUtil.throwNotInitialized("webview");
        throw null;
    }

    // Reaches the Chromium WebContents behind the WebView by reflection and logs its MediaSession.
    public final void printMediaSessionInfo() {
        try {
            getWebView();
            // mProvider is looked up only on ProgressWebView's direct superclass. A
            // NoSuchFieldException there, or any later reflection failure, lands in the catch
            // below.
            Class<?> cls = ProgressWebView.class.getSuperclass();
            Field mProviderField = cls.getDeclaredField("mProvider");
            mProviderField.setAccessible(true);
            Object providerInstance = mProviderField.get(getWebView());
            Field[] fieldsInner = providerInstance.getClass().getDeclaredFields();
            FieldIterator field = ActionBarHelper.iteratorOf(fieldsInner);
            Field field2 = null;
            Object objInner = null;
            while (true) {
                if (!field.hasNext()) {
                    break;
                }
                Field field3 = (Field) field.next();
                // Fields are matched by the text of their generic type, so only a field declared
                // with exactly that class matches, and the first match wins.
                if (EqualityUtil.areEqual(field3.getGenericType().toString(), "class org.chromium.android_webview.AwContents")) {
                    field3.setAccessible(true);
                    objInner = field3.get(providerInstance);
                    break;
                }
            }
            Object awContents = objInner;
            // If the provider has no such field, field2 stays null and nothing more is read.
            if (awContents != null) {
                Field[] fieldsInner2 = awContents.getClass().getDeclaredFields();
                FieldIterator it2 = ActionBarHelper.iteratorOf(fieldsInner2);
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Field field4 = (Field) it2.next();
                    if (EqualityUtil.areEqual(field4.getGenericType().toString(), "interface org.chromium.content_public.browser.WebContents")) {
                        field2 = field4;
                        break;
                    }
                }
                if (field2 != null) {
                    field2.setAccessible(true);
                }
            }
            Object webContentse = field2 != null ? field2.get(awContents) : null;
            if (webContentse != null) {
                // Both classes are loaded through WebView.getWebViewClassLoader, the loader for
                // the WebView provider's classes.
                Class<?> clazz = WebView.getWebViewClassLoader().loadClass("org.chromium.content_public.browser.MediaSession");
                Method method = clazz.getDeclaredMethod("fromWebContents", WebView.getWebViewClassLoader().loadClass("org.chromium.content_public.browser.WebContents"));
                method.setAccessible(true);
                // fromWebContents is invoked as a static method, so the receiver is null and only
                // the WebContents object is passed.
                Object obj = method.invoke(null, webContentse);
                System.out.println((Object) ("MediaSessionImpl instance: " + obj));
            }
        } catch (Exception e) {
            String build = LogBuilder.build("Exception occurred: ", e.getMessage());
            System.out.println((Object) build);
            e.printStackTrace();
        }
    }

    /**
     * Destroys the WebView as soon as finishing starts, before onDestroy runs.
     */
    @Override
    public final void finish() {
        super.finish();
        getWebView().destroy();
    }

    @Override
    public final void onBackPressed() {
        // Back first steps through the page history, and leaves the screen only when no earlier
        // page is left.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle outState) {
        ChangeLogBinding changeLogBinding;
        super.onCreate(outState);
        EdgeToEdgeHelper.enable(this);
        Intent intent = getIntent();
        // The nightMode extra defaults to false and later decides whether algorithmic darkening is
        // requested.
        boolean isNightMode = intent.getBooleanExtra("nightMode", false);
        changeLogBinding = ChangeLogBinding.inflate(getLayoutInflater());
        setContentView((FrameLayout) changeLogBinding.root);
        this.toolbar = (Toolbar) changeLogBinding.toolbar;
        getToolbar().setNavigationOnClickListener(new BackClickListener(this));
        this.webView = (ProgressWebView) changeLogBinding.webView;
        // When ViewBindings.isDebug() is true and the hyperlink context-menu flag is off, a dialog
        // with the debug title, message and an OK button is shown.
        if (ViewBindings.isDebug()) {
            if (!WebFeatureFlags.isEnabled("HYPERLINK_CONTEXT_MENU_ITEMS")) {
                DialogBuilder createDialog = new DialogBuilder(this, ThemeConstants.THEME_DIALOG);
                String debugWebHyperlinkUnsupportedTitle = getString(R.string.debug_web_hyperlink_unsupported_title);
                DialogBuilder.setTitle(createDialog, null, debugWebHyperlinkUnsupportedTitle, 1);
                String debugWebHyperlinkUnsupportedMessage = getString(R.string.debug_web_hyperlink_unsupported_message);
                DialogBuilder.setMessage(createDialog, null, debugWebHyperlinkUnsupportedMessage, 5);
                int cnt = android.R.string.ok;
                DialogBuilder.setPositiveButton(createDialog, cnt, null, null, 6);
                createDialog.show();
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // setRendererPriorityPolicy exists only from API 26. 2 is RENDERER_PRIORITY_IMPORTANT,
            // and false keeps that priority while the view is hidden.
            getWebView().setRendererPriorityPolicy(2, false);
        }
        WebSettings settings = getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        // 2 is MIXED_CONTENT_COMPATIBILITY_MODE.
        settings.setMixedContentMode(2);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        WebSettings.LayoutAlgorithm lAlgol = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        WebSettings.LayoutAlgorithm layoutAlgorithm = lAlgol;
        settings.setLayoutAlgorithm(layoutAlgorithm);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setOffscreenPreRaster(true);
        settings.setLoadWithOverviewMode(true);
        // Each gated feature below throws WebFeatureFlags.unsupportedException when its flag is on
        // but the running WebView lacks support, which aborts onCreate.
        if (WebFeatureFlags.isEnabled("HYPERLINK_CONTEXT_MENU_ITEMS")) {
            if (WebFeatureFlags.HYPERLINK_FEATURE.isSupported()) {
                WebSettingsCompat.forSettings(settings).enableHyperlinkMenu();
            } else {
                throw WebFeatureFlags.unsupportedException();
            }
        }
        // When RangeUtils.isOfflineMode returns true, cached pages are preferred (1 is
        // LOAD_CACHE_ELSE_NETWORK); otherwise -1 is LOAD_DEFAULT.
        if (!RangeUtils.isOfflineMode(this)) {
            settings.setCacheMode(-1);
        } else {
            settings.setCacheMode(1);
        }
        if (WebFeatureFlags.isEnabled("BACK_FORWARD_CACHE")) {
            if (WebFeatureFlags.BACK_FORWARD_FEATURE.isSupported()) {
                WebSettingsCompat.forSettings(settings).enableBackForwardCache();
            } else {
                throw WebFeatureFlags.unsupportedException();
            }
        }
        if (WebFeatureFlags.isEnabled("MULTI_PROFILE")) {
            if (WebFeatureFlags.MULTI_PROFILE_FEATURE.isSupported()) {
                // Puts this WebView in a separate profile named "changelog", so its cookies and
                // storage are kept apart from the default profile.
                PackageUtils.forView(getWebView()).provider.setProfile("changelog");
            } else {
                throw WebFeatureFlags.unsupportedException();
            }
        }
        ProgressWebView progressWebView = getWebView();
        progressWebView.setWebChromeClient(new WebChromeClientImpl(this));
        getWebView().setWebViewClient(new WebViewClientImpl(this));
        getWebView().setOnLongClickListener(new ClickHandler(this, 2));
        getToolbar().setPopupTheme(R.style.AppTheme);
        setSupportActionBar(getToolbar());
        ActionBarHelper actionBarHelper = getSupportActionBar();
        if (actionBarHelper != null) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
        }
        ActionBarHelper actionBarHelper2 = getSupportActionBar();
        if (actionBarHelper2 != null) {
            actionBarHelper2.hideTitle();
        }
        WindowHelper.setupWindow$default(this, getToolbar(), null, 0, null, 30);
        // Captures the start and end paddings of the web view and the toolbar once. It then passes
        // them, with this activity, to the insets listener applied to the web view.
        int paddingLeft = getWebView().getPaddingLeft();
        int webViewStartPadding = paddingLeft;
        paddingLeft = getWebView().getPaddingRight();
        int webViewEndPadding = paddingLeft;
        paddingLeft = getToolbar().getPaddingLeft();
        int toolbarStartPadding = paddingLeft;
        paddingLeft = getToolbar().getPaddingRight();
        int toolbarEndPadding = paddingLeft;
        WindowInsetsListener webViewInsetsApplier = new WindowInsetsListener(webViewStartPadding, webViewEndPadding, this, toolbarStartPadding, toolbarEndPadding, 1);
        ProgressWebView progressWebView3 = getWebView();
        InsetsHelper.apply(progressWebView3, webViewInsetsApplier);
        // Darkening is requested only when the intent asked for night mode and the flag is
        // enabled.
        if (isNightMode && WebFeatureFlags.isEnabled("ALGORITHMIC_DARKENING")) {
            WebSettingsCompat.setAlgorithmicDarkening(getWebView().getSettings(), true);
        }
        String url = intent.getStringExtra("open_url_key");
        if (WebFeatureFlags.isEnabled("PROXY_OVERRIDE")) {
            // Route the WebView through the local SOCKS proxy, bypassing local addresses.
            int port = ProxySettings.INSTANCE.getPort();
            ArrayList rulesList = new ArrayList();
            ArrayList listList = new ArrayList();
            String address = AddressFormatter.format(port, "socks://127.0.0.1:");
            rulesList.add(new ProxyRule(address));
            listList.add("<local>");
            ProxyListener listener = new ProxyListener(2);
            rulesList.add(new ProxyRule("direct://"));
            ProxyBypassConfig proxyConfig = new ProxyBypassConfig(rulesList, listList, false);
            JsonResult.prepare();
            // Loading is deferred to ApkInstallRunnable, which gets the saved state, this activity
            // and the URL and is passed to setProxy along with the listener.
            ApkInstallRunnable runnable = new ApkInstallRunnable(outState, this, url, 10);
            PermissionUtils.INSTANCE.setProxy(proxyConfig, listener, runnable);
        } else if (outState == null) {
            getWebView().loadUrl(String.valueOf(url));
        }
        // Debug builds expose a MediaSessionBridge to page scripts under the name media_session.
        if (ViewBindings.isDebug()) {
            ProgressWebView webView = getWebView();
            MediaSessionBridge bridge = new MediaSessionBridge();
            bridge.activity = this;
            webView.addJavascriptInterface(bridge, "media_session");
        }
        getWebView().setDownloadListener(new DownloadHandler(this, 0));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        // Hides the open-in-browser, share and copy entries of the shared browser menu; each
        // lookup tolerates a missing item.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.open_in_browser);
            if (item != null) {
                item.setVisible(false);
            }
        }
        if (menu != null) {
            MenuItem item2 = menu.findItem(R.id.share_url);
            if (item2 != null) {
                item2.setVisible(false);
            }
        }
        if (menu != null) {
            MenuItem item3 = menu.findItem(R.id.copy_url);
            if (item3 != null) {
                item3.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        System.out.println((Object) "调用Destroy 崩溃");
        super.onDestroy();
        // The child views are removed before destroy, and both run after super.onDestroy.
        getWebView().removeAllViews();
        getWebView().destroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.refresh) {
            getWebView().reload();
        } else if (itemId == R.id.share_url) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", getToolbar().getTitle());
            shareIntent.putExtra("android.intent.extra.TEXT", getWebView().getUrl());
            // 268435456 is FLAG_ACTIVITY_NEW_TASK.
            shareIntent.setFlags(268435456);
            Intent shareIntent2 = Intent.createChooser(shareIntent, getResources().getString(R.string.share));
            startActivity(shareIntent2);
        } else if (itemId == R.id.copy_url) {
            String url = getWebView().getUrl();
            if (url != null) {
                ContextUtils.copyToClipboard(this, url);
            }
        } else {
            if (itemId == R.id.open_in_browser) {
                Uri uriParsed = Uri.parse(getWebView().getUrl());
                Intent intent = new Intent("android.intent.action.VIEW", uriParsed);
                intent.putExtra("android.intent.extra.TEXT", getWebView().getUrl());
                intent.setFlags(268435456);
                PackageManager packageManager = getPackageManager();
                // 131072 is MATCH_ALL. With at least one matching handler, a chooser titled with
                // the activity title is launched; otherwise the bare intent goes to
                // ShortcutIntentFactory.launch.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 131072);
                if (list.size() > 0) {
                    Intent builtIntent = Intent.createChooser(intent, getTitle());
                    ShortcutIntentFactory.launch(this, builtIntent);
                } else {
                    ShortcutIntentFactory.launch(this, intent);
                }
            }
        }
        // Every branch, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Brings back the page history written by onSaveInstanceState before the superclass
        // restores its views; a missing bundle is skipped.
        Bundle restoredWebViewInstanceState = savedInstanceState.getBundle("KEY_WEB_VIEW");
        if (restoredWebViewInstanceState != null) {
            Object obj = getWebView().restoreState(restoredWebViewInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The WebView writes its back and forward list into a separate bundle, which is nested in
        // outState.
        Bundle webViewState = new Bundle();
        Object obj = getWebView().saveState(webViewState);
        outState.putBundle("KEY_WEB_VIEW", webViewState);
        super.onSaveInstanceState(outState);
    }
}
