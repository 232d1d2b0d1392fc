/*
 * Shows a web page in a WebView under a toolbar. onCreate inflates the layout, configures the
 * WebView and toolbar, optionally allows algorithmic darkening, and loads the URL from the
 * launching intent unless state is being restored. A WebChromeClient drives the progress bar and
 * the toolbar title. It answers new-window requests with a throwaway WebView whose
 * ChangeLogUrlOverrideClient sends the target URL back into this activity's webview. Back walks
 * the WebView history first, and the history survives recreation through a nested bundle.
 */
package com.cytano.gallery.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import app.album.api.LocalizedActivity
import app.album.move.ToolbarHelper
import app.album.move.WebViewConfigurer
import app.album.move.startActivitySafely
import app.core.AppConstants
import app.ui.binding.WebviewActivityLayoutBinding

import com.google.android.material.snackbar.Snackbar
import com.cytano.gallery.preview.R
import com.shuyu.gsyvideoplayer.utils.NetworkUtils

class ChangeLogActivity : LocalizedActivity() {

    /**
     * Both fields are assigned in onCreate before initWebView and initToolbar read them; touching
     * either earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var webview: ProgressWebView

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    private fun initWebView() {
        // With waivedWhenNotVisible set to false, the renderer keeps its important priority even
        // while the activity is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.setRendererPriorityPolicy(
                WebView.RENDERER_PRIORITY_IMPORTANT,
                false
            )
        }
        val settings = webview.settings
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        settings.javaScriptCanOpenWindowsAutomatically = true

        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(false)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true  //将图片调整到适合webview大小
        settings.setSupportMultipleWindows(true)  //support multiple windows
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.databaseEnabled = true
        settings.offscreenPreRaster = true
        settings.loadWithOverviewMode = true

        // When the network is available, the normal cache rules apply. When it is not, cached
        // copies are used even if stale, and the network is tried only when nothing is cached.
        if (NetworkUtils.isAvailable(this)) {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        WebViewConfigurer.instance.configure(webview, settings, "changelog")

        /*
      handle target = _blank
   */
        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // This handles target=_blank and window.open. The new WebView is handed back
                // through the transport message and is never attached to the layout, because its
                // client loads each requested URL in the main webview instead.
                val context = view.context
                val newWebView = WebView(context)
                newWebView.webViewClient = ChangeLogUrlOverrideClient(this@ChangeLogActivity)
                val transport: WebView.WebViewTransport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar hides. Any lower value shows the bar again if it was hidden and
                // updates its progress, so a new navigation after a finished one brings the bar
                // back.
                if (newProgress == 100) {

                    webview.progressBar.visibility = View.GONE
                } else {
                    if (webview.progressBar.visibility == View.GONE) {
                        webview.progressBar.visibility = View.VISIBLE
                    }
                    webview.progressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }


            // The toolbar title follows the page title, which is also used as the subject when
            // sharing.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                toolbar.title = title
            }

        })

        webview.webViewClient = PageFinishedWebViewClient()
    }


    override fun finish() {
        super.finish()
        webview.destroy()
    }

    override fun onBackPressed() {
        // Back steps through the page history first; the activity closes only when no earlier page
        // is left.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isNightMode = intent.getBooleanExtra(AppConstants.nightModeKey, false)
        val rootLayout = WebviewActivityLayoutBinding.inflate(
            layoutInflater
        )
        setContentView(rootLayout.root)

        toolbar = rootLayout.toolbar
        toolbar.setNavigationOnClickListener {
            finish()
        }

        webview = rootLayout.webview


        initWebView()
        initToolbar()
        ToolbarHelper.attach(this, toolbar)

        // Darkening is allowed only when the launcher asked for night mode and the installed
        // WebView supports ALGORITHMIC_DARKENING.
        if (isNightMode && WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webview.settings, true)
        }

        val url = getIntent().getStringExtra(AppConstants.openUrlKey);

        // On recreation the URL is not loaded again; onRestoreInstanceState puts back the
        // WebView's saved history instead.
        if (savedInstanceState == null) {
            webview.loadUrl(url.toString())
        }

    }

    /**
     * Copy, open and share are hidden, so only the other items of browser_menu remain shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.browser_menu, menu)
        val item_open_in_browser = menu?.findItem(R.id.open_in_browser)
        item_open_in_browser?.setVisible(false)
        val item_share_url = menu?.findItem(R.id.share_url)
        item_share_url?.setVisible(false)
        val item_copy_url = menu?.findItem(R.id.copy_url)
        item_copy_url?.setVisible(false)
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        webview.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.copy_url -> {
                val cmb =
                    this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The current page URL is copied as plain text with an empty clip label.
                val clipData = ClipData.newPlainText("", webview.url)
                cmb.setPrimaryClip(clipData)
                Snackbar.make(
                    this,
                    webview,
                    getResources().getString(R.string.copied),
                    Snackbar.LENGTH_SHORT
                ).show()
            }

            R.id.open_in_browser -> {
                // When at least one activity resolves the view intent, a chooser is shown;
                // otherwise the bare intent is passed to startActivitySafely.
                val intent_view = Intent(Intent.ACTION_VIEW, Uri.parse(webview.url))
                intent_view.putExtra(Intent.EXTRA_TEXT, webview.url)
                intent_view.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val pm: PackageManager = this.packageManager
                val resolveInfoList: List<ResolveInfo> =
                    pm.queryIntentActivities(intent_view, PackageManager.MATCH_ALL)
                if (resolveInfoList.size > 0) {
                    val chooser = Intent.createChooser(intent_view, this.title)
                    startActivitySafely(chooser)
                } else {
                    startActivitySafely(intent_view)
                }
            }

            R.id.share_url -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, toolbar.title)
                shareIntent.putExtra(Intent.EXTRA_TEXT, webview.url)
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        getResources().getString(R.string.share)
                    )
                )
            }

            R.id.refresh -> {
                webview.reload()

            }

            android.R.id.home -> {
                finish()
            }

        }
        // Every branch falls through to here, so the return value is whatever the base class
        // reports for the item.
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // This reads the bundle written by onSaveInstanceState. When it is null, the WebView stays
        // empty, because onCreate skips loading whenever savedInstanceState is non-null.
        val bundle = savedInstanceState.getBundle("KEY_WEB_VIEW")
        if (null != bundle) {
            webview.restoreState(bundle)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val bundle = Bundle()
        // The WebView writes its back and forward history into a separate bundle, which is nested
        // under KEY_WEB_VIEW.
        webview.saveState(bundle)
        outState.putBundle("KEY_WEB_VIEW", bundle)
        super.onSaveInstanceState(outState)
    }
}
