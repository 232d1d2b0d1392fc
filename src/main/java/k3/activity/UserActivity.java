/*
 * Hosts an account page in a WebView, with a toolbar, a progress bar and an error view around it.
 * onCreate inflates the layout, checks each required child and throws naming the first one absent,
 * then binds the fields, configures the WebView's settings, clients and two JavaScript bridges,
 * and loads the start page only on a fresh launch. Back presses and the toolbar's navigation step
 * back through the page history before leaving, and the logout item clears the page's local
 * storage and reloads. The WebView's history survives recreation through a nested bundle, and the
 * view fields are read through getters that throw until onCreate has bound them.
 */
package k3.activity;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.util.LinkedHashSet;
import java.util.Set;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;
import kotlin.jvm.internal.Intrinsics;

public final class UserActivity extends LocalizedActivity {

    public static final int NO_FLAGS;
    /**
     * The view fields stay null until onCreate binds them, so read them through the getters below,
     * which throw instead of returning null.
     */
    public WebView webView;
    public LinearLayout errorView;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public FrameLayout flFullVideo;
    public LinearLayout contentLayout;


    public final LinkedHashSet trustedHosts = new LinkedHashSet();
    public final LinkedHashSet pendingHosts = new LinkedHashSet();

    static {
        NO_FLAGS = 0;
    }

    public UserActivity() {
    }

    public final void initData() {
    }

    /**
     * The WebView is destroyed right after finishing is requested; the home menu item ends here.
     */
    @Override
    public final void finish() {
        super.finish();
        this.getWebView().destroy();
    }

    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public final void onBackPressed() {
        // While the WebView is hidden, back presses are swallowed and the activity stays open.
        if (this.getWebView().getVisibility() == View.VISIBLE) {
            // canGoBack consults the WebView's own history, so a back press steps back one page
            // and only leaves the activity when no earlier page is left.
            if (this.getWebView().canGoBack()) {
                this.getWebView().goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = this.getResources().getString(R.string.my_account);
        int sdkInt = Build.VERSION.SDK_INT;
        ActivityManager.TaskDescription description;
        // TaskDescription.Builder needs API 33 and the constructor taking an icon resource id
        // needs API 28, so older devices get a label-only description.
        if (sdkInt >= 33) {
            description = new ActivityManager.TaskDescription.Builder().setIcon(R.mipmap.ic_icon_circle).setLabel(title)
                    .build();
        } else if (sdkInt >= 28) {
            description = new ActivityManager.TaskDescription(title, R.mipmap.ic_icon_circle);
        } else {
            description = new ActivityManager.TaskDescription(title);
        }
        this.setTaskDescription(description);
        // The layout is inflated without a parent and not attached, so the required children can
        // be checked before anything is shown.
        View root = this.getLayoutInflater().inflate(R.layout.userinfo_activity_layout, null, false);
        // id of the required child view that is reported when it is missing from the layout
        int missingId = R.id.appBarLayout;
        // Each required child is checked in turn, and missingId is moved to the next ID before its
        // lookup, so the exception at the end names the first child found missing; for example,
        // with no toolbar the chain stops while missingId holds my_toolbar.
        if ((AppBarLayout) ViewBindings.findChildViewById(root, R.id.appBarLayout) != null) {
            // The layout root must be a LinearLayout, or this cast throws ClassCastException.
            LinearLayout rootLayout = (LinearLayout) root;
            if ((FrameLayout) ViewBindings.findChildViewById(root, R.id.fl_full_video) != null) {
                missingId = R.id.my_toolbar;
                Toolbar boundToolbar = (Toolbar) ViewBindings.findChildViewById(root, R.id.my_toolbar);
                if (boundToolbar != null) {
                    if ((ProgressBar) ViewBindings.findChildViewById(root, R.id.progress_bar) != null) {
                        missingId = R.id.useractivity_content;
                        LinearLayout boundContent = (LinearLayout) ViewBindings.findChildViewById(root,
                                R.id.useractivity_content);
                        if (boundContent != null) {
                            missingId = R.id.webview;
                            WebView boundWebView = (WebView) ViewBindings.findChildViewById(root, R.id.webview);
                            if (boundWebView != null) {
                                missingId = R.id.webview_error_view;
                                LinearLayout boundErrorView = (LinearLayout) ViewBindings.findChildViewById(root,
                                        R.id.webview_error_view);
                                if (boundErrorView != null) {
                                    this.setContentView(rootLayout);
                                    // After setContentView the full-video container is looked up
                                    // again through the activity rather than reusing the checked
                                    // result.
                                    View fullVideo = this.findViewById(R.id.fl_full_video);
                                    this.flFullVideo = (FrameLayout) fullVideo;
                                    this.toolbar = boundToolbar;
                                    this.contentLayout = boundContent;
                                    // The toolbar must be installed as the support action bar
                                    // before getSupportActionBar is asked, and the null checks
                                    // cover the case where no action bar results.
                                    this.setSupportActionBar(this.getToolbar());
                                    this.getToolbar().getSubtitle();
                                    ActionBar actionBar = this.getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                    }

                                    ActionBar actionBar2 = this.getSupportActionBar();
                                    if (actionBar2 != null) {
                                        actionBar2.setDisplayShowTitleEnabled(false);
                                    }

                                    // The navigation arrow reuses the back handling, so it also
                                    // steps back through page history first.
                                    this.getToolbar().setNavigationOnClickListener(v -> onBackPressed());
                                    this.getToolbar().setTitle(title);
                                    ToolbarHelper.setup(this, this.getToolbar());
                                    this.webView = boundWebView;
                                    // The progress bar is looked up under the content layout, not
                                    // the root.
                                    View progress = boundContent.findViewById(R.id.progress_bar);
                                    this.progressBar = (ProgressBar) progress;
                                    this.errorView = boundErrorView;
                                    this.getErrorView().setClickable(false);
                                    // Registering a click listener makes a View clickable again,
                                    // so the error view does respond to taps after this call.
                                    this.getErrorView().setOnClickListener(new UserPageClients.ErrorRetryListener(this));
                                    if (sdkInt >= 26) {
                                        // Policy 2 is RENDERER_PRIORITY_IMPORTANT, and passing
                                        // false keeps that priority even while the WebView is not
                                        // visible; the call needs API 26.
                                        this.getWebView().setRendererPriorityPolicy(2, false);
                                    }

                                    WebSettings settings = this.getWebView().getSettings();
                                    // getClass() serves only as a null check and throws
                                    // NullPointerException if settings is null.
                                    settings.getClass();
                                    settings.setJavaScriptEnabled(true);
                                    // An https page may never load http subresources.
                                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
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
                                    settings.setLoadWithOverviewMode(true);
                                    // Online the cache mode is LOAD_DEFAULT (-1); offline it is
                                    // LOAD_CACHE_ELSE_NETWORK (1), so cached copies are used even
                                    // when stale rather than failing at once.
                                    boolean connected = UserPageClients.isNetworkConnected(this);
                                    int cacheMode = -1;
                                    if (connected) {
                                        cacheMode = -1;
                                    } else {
                                        cacheMode = 1;
                                    }

                                    settings.setCacheMode(cacheMode);
                                    WebView profileView = this.getWebView();

                                    // Each androidx.webkit call is guarded by its feature check,
                                    // because calling an unsupported feature throws
                                    // UnsupportedOperationException.
                                    if (WebViewFeature.isFeatureSupported(WebViewFeature.BACK_FORWARD_CACHE)) {
                                            WebSettingsCompat.setBackForwardCacheEnabled(settings, true);
                                    }

                                    // A named profile keeps this page's cookies and storage apart
                                    // from other WebViews; it is set before the first page load.
                                    if (WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
                                        WebViewCompat.setProfile(profileView, "user_center");
                                    }

                                    this.getWebView().setHorizontalScrollBarEnabled(false);
                                    this.getWebView().setWebChromeClient(new UserPageClients.UserWebChromeClient(this));
                                    this.getWebView().setWebViewClient(new UserPageClients.UserWebViewClient(this));
                                    // The bridges appear to page scripts as the global objects
                                    // device and vipinfo; they are added before the first loadUrl,
                                    // since an interface only shows up in pages loaded after it is
                                    // added.
                                    this.getWebView().addJavascriptInterface(new UserPageClients.DeviceBridge(this), "device");
                                    this.getWebView().addJavascriptInterface(new UserPageClients.VipInfoBridge(), "vipinfo");

                                    // Masking uiMode with 48 (UI_MODE_NIGHT_MASK) and comparing
                                    // with 32 (UI_MODE_NIGHT_YES) allows algorithmic darkening
                                    // only while the system is in night mode.
                                    if ((this.getResources().getConfiguration().uiMode & 48) == 32
                                            && WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(this.getWebView().getSettings(), true);
                                    }

                                    // The X-Requested-With header is then sent only to origins
                                    // matching these patterns; each pattern covers every
                                    // subdomain, and each domain is listed for both http and
                                    // https.
                                    if (WebViewFeature.isFeatureSupported(WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST)) {
                                        Set requestedHeaderAllowList = (new LinkedHashSet<>());
                                        requestedHeaderAllowList.add("http://*.appdist.example");
                                        requestedHeaderAllowList.add("https://*.appdist.example");
                                        requestedHeaderAllowList.add("http://*.photoviewer.example");
                                        requestedHeaderAllowList.add("https://*.photoviewer.example");
                                        requestedHeaderAllowList.add("http://*.mirrorsite.example");
                                        requestedHeaderAllowList.add("https://*.mirrorsite.example");
                                        WebSettingsCompat.setRequestedWithHeaderOriginAllowList(this.getWebView().getSettings(), requestedHeaderAllowList);
                                    }

                                    // With saved state, onRestoreInstanceState brings back the
                                    // page history from KEY_WEB_VIEW instead, so the start page is
                                    // loaded only on a fresh launch.
                                    if (savedInstanceState == null) {
                                        WebView startView = this.getWebView();
                                        startView.loadUrl("https://vip.photoviewer.example/");
                                    }
                                    return;
                                }
                            }
                        }
                    } else {
                        missingId = R.id.progress_bar;
                    }
                }
            } else {
                missingId = R.id.fl_full_video;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.user_activity_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.getWebView().destroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        // Home finishes the activity, and both cases then fall through to the superclass's
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.logout:
                // The script returns whether a token was stored, but the callback reloads the page
                // whatever the result is.
                getWebView().evaluateJavascript("(function() { var hasToken = (localStorage.getItem('token') !== null); if (hasToken) { localStorage.clear(); } return hasToken; })();",  value -> getWebView().reload());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.getClass();
        // The key must match the one written in onSaveInstanceState, and the history is restored
        // before the superclass restores the rest.
        Bundle webViewState = savedInstanceState.getBundle("KEY_WEB_VIEW");
        if (webViewState != null) {
            this.getWebView().restoreState(webViewState);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        // The WebView state goes into its own nested bundle so that it does not mix with the
        // activity's other saved keys.
        Bundle webViewState = new Bundle();
        this.getWebView().saveState(webViewState);
        outState.putBundle("KEY_WEB_VIEW", webViewState);
        super.onSaveInstanceState(outState);
    }

    public final LinearLayout getErrorView() {
        LinearLayout value = this.errorView;
        if (value != null) {
            return value;
        } else {
            // This helper always throws, so the throw after it is never reached and only satisfies
            // the compiler; the other getters follow the same pattern.
            Intrinsics.throwUninitializedPropertyAccessException("errorView");
            throw null;
        }
    }


    public final FrameLayout getFlFullVideo() {
        FrameLayout value = this.flFullVideo;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("flFullVideo");
            throw null;
        }
    }


    public final ProgressBar getProgressBar() {
        ProgressBar value = this.progressBar;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }



    public final Toolbar getToolbar() {
        Toolbar value = this.toolbar;

        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
    }


    public final WebView getWebView() {
        WebView value = this.webView;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webview");
            throw null;
        }
    }
}
