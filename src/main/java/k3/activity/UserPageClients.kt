/*
 * WebView helpers for UserActivity's account page: a connectivity check, a retry click handler,
 * chrome and view clients, and two objects whose methods the page calls from JavaScript. The
 * clients and the retry listener share the activity's views and switch between the WebView, the
 * error view, the progress bar and a full-screen video container. A page start or a retry tap
 * hides the error view, and a main-frame error shows it, so errorView and webView always end up
 * with opposite visibility.
 */
package k3.activity

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.AppConfig
import org.json.JSONObject

/** The account page's WebView parts: clients, retry, and the objects the page reads. */
object UserPageClients {
    @JvmStatic fun isNetworkConnected(ctx: Context): Boolean {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
        // No active network gives null capabilities, which counts as offline; the check only asks
        // for the internet capability, not whether it was validated.
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** Tap on the error view: hide it and load the page again. */
    class ErrorRetryListener(private val a: UserActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            a.errorView.visibility = View.GONE
            a.webView.visibility = View.VISIBLE
            // reload loads the last URL again, and onPageStarted then keeps the error view hidden.
            a.webView.reload()
        }
    }

    /** Progress in the bar; full-screen video goes into fl_full_video. */
    class UserWebChromeClient(private val a: UserActivity) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            a.progressBar.progress = newProgress
            // The bar hides at 100 and shows again when the next load reports lower progress.
            a.progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            a.flFullVideo.addView(view)
            a.flFullVideo.visibility = View.VISIBLE
            // The player view covers the screen while the normal content is hidden.
            a.contentLayout.visibility = View.GONE
        }

        override fun onHideCustomView() {
            // Removes the player view added in onShowCustomView.
            a.flFullVideo.removeAllViews()
            a.flFullVideo.visibility = View.GONE
            a.contentLayout.visibility = View.VISIBLE
        }
    }

    /** A failed main page shows the error view instead of the WebView. */
    class UserWebViewClient(private val a: UserActivity) : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            a.errorView.visibility = View.GONE
            view.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed sub-resources such as images are ignored; only a failed main document
            // switches to the error view.
            if (!request.isForMainFrame) return
            view.visibility = View.GONE
            a.errorView.visibility = View.VISIBLE
        }
    }

    /** window.device */
    class DeviceBridge(private val ctx: Context) {
        /**
         * The page receives a JSON string with brand, model, sdk and the app's versionName, and
         * must parse it itself.
         */
        @JavascriptInterface fun getDeviceInfo(): String = JSONObject()
            .put("brand", Build.BRAND).put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT)
            .put("version", ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName).toString()
    }

    /** window.vipinfo: the stored VIP state, as it is. */
    class VipInfoBridge {
        @JavascriptInterface fun getVipInfo(): String = AppConfig.config.vipInfo.let {
            // The config is read on every call, so the page sees the current VIP state without the
            // bridge being replaced.
            JSONObject().put("foreverSub", it.foreverSub).put("expireTimeStamp", it.expireTimeStamp).toString()
        }
    }
}
