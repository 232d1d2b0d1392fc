/*
 * Shows a web page whose address arrives as an intent extra, in a WebView under a toolbar that
 * tracks the page's title and host. onCreate inflates the layout and stores the toolbar and
 * webview fields. It then configures the WebView and the action bar before loading the URL, so
 * both fields must be set before configureWebView runs. A page that opens a new window gets a
 * second WebView whose RedirectingWebViewClient sends its navigation back into this activity's
 * webview. The options menu opens, shares, reloads or copies the current URL, and back steps
 * through page history before leaving.
 */
package com.cytano.gallery.activity

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import app.album.api.LocalizedActivity

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.snackbar.Snackbar
import com.cytano.gallery.preview.R

import app.core.AppConstants

import app.ui.binding.WebviewActivityLayoutBinding

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.album.move.ToolbarHelper

class ExternalLinkActivity : LocalizedActivity() {
    /**
     * Also read by RedirectingWebViewClient, which loads new-window navigations into it; being
     * lateinit, any access before onCreate assigns it throws.
     */
    lateinit var webview: ProgressWebView
    lateinit var toolbar: Toolbar

    private fun setupActionBar() {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    private fun configureWebView() {
        webview.settings.run {
            javaScriptEnabled = true
            // Compatibility mode lets an HTTPS page load some insecure subresources instead of
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            //不开启zoom
            setSupportZoom(false)
            //开启内置zoom
            builtInZoomControls = true
            useWideViewPort = true
            // With multiple windows enabled, WebView calls onCreateWindow below for pages that
            // open a new window, rather than loading them in place.
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            // Every load goes to the network instead of using cached content.
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadWithOverviewMode = true
        }

        webview.run {
            //配置WebViewChromeClient
            webChromeClient = object: WebChromeClient() {
                //同意「新窗口」允许通过
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    //同样覆盖WebViewClient
                    val newWebView = WebView(view!!.context).apply {
                        webViewClient = RedirectingWebViewClient(this@ExternalLinkActivity)
                    }
                    // The new WebView goes back through the transport carried in resultMsg;
                    // sending the message makes WebView attach the new window to it, and returning
                    // true reports that a window was created.
                    val transport = resultMsg!!.obj as WebView.WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()

                    return true
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // 100 means loading has finished, so the bar hides; any lower value shows a
                    // hidden bar and sets its progress, e.g. 40 makes it visible at 40.
                    if (newProgress == 100) {
                        progressBar.visibility = View.GONE
                    } else {
                        if ( progressBar.visibility == View.GONE) {
                            progressBar.visibility = View.VISIBLE
                        }
                        progressBar.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }

                //根据收到的网页标题设置到ActionBar
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    toolbar.title = title
                }
            }

            //配置WebViewClient
            webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    val uri = Uri.parse(url)
                    // Only the host part of the finished page's URL is shown.
                    toolbar.subtitle = uri.host
                }
            }
        }
    }

    /**
     * The home menu item and the delayed finish in onBackPressed both end here, so the WebView is
     * destroyed on those paths.
     */
    override fun finish() {
        super.finish()
        webview.destroy()
    }

    //在有上级页面时按返回键不退出当前页，而是显示上级页面
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            // With no page history left, looks for some other activity in ActivityUtils' list to
            // return to.
            val runningActivities = ActivityUtils.getActivityList()
            if (runningActivities.size >= 2) {
                // Takes the first entry that isn't this activity; if there is none, back does
                // nothing.
                val previousActivity = runningActivities.firstOrNull {
                    it != this
                } ?: return

                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // Brings that activity's task to the front, then finishes this one after 100 ms
                // from a new main-thread coroutine scope.
                am.moveTaskToFront(previousActivity.taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
                MainScope().launch {
                    delay(100)
                    finish()
                }
            } else {
                // When fewer than two activities are listed, the user is sent to the home screen
                // and this activity is not finished.
                with(Intent(Intent.ACTION_MAIN)) {
                    addCategory(Intent.CATEGORY_HOME)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = WebviewActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar
        ToolbarHelper.setupToolbar(this, toolbar)

        webview = binding.webview

        configureWebView()
        setupActionBar()

        // getStringExtra gives null for a missing extra, and toString turns that into the text
        // null, which is then loaded.
        val url = intent.getStringExtra(AppConstants.openUrlKey)
        webview.loadUrl(url.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.browser_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()

            R.id.open_in_browser -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webview.url)).apply {
                    putExtra(Intent.EXTRA_TEXT, webview.url)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // MATCH_ALL lists every activity that can view the URL; if any exist, a chooser
                // titled with the activity's title is shown.
                val pkgAppsList = packageManager.queryIntentActivities(
                    intent, PackageManager.MATCH_ALL)

                if (pkgAppsList.isNotEmpty()) {
                    val chooser = Intent.createChooser(intent, title)
                    startActivity(chooser)
                } else {
                    // With no match, a direct start is still tried and ActivityNotFoundException
                    // is caught, so the item then does nothing.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // no app available to open the link
                    }
                }
            }

            R.id.share_url -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The subject is the page title last received in onReceivedTitle.
                    putExtra(Intent.EXTRA_SUBJECT, toolbar.title)
                    putExtra(Intent.EXTRA_TEXT, webview.url)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
            }

            R.id.refresh -> {
                webview.reload()
            }

            R.id.copy_url -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clip has an empty label and holds only the current URL.
                val clip = ClipData.newPlainText("", webview.url)
                clipboard.setPrimaryClip(clip)
                Snackbar.make(
                    this, webview,
                    resources.getString(R.string.copied), Snackbar.LENGTH_LONG
                ).show()
            }
        }

        // Every branch ends here and returns the superclass result instead of true.
        return super.onOptionsItemSelected(item)
    }
}
