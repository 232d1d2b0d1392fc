/*
 * Passes the WebView's progress and fullscreen-video events on to the hosting activity. Entering
 * and leaving fullscreen first update the helper, then tell the activity.
 */
package adblock

import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.adblock.ui.FullscreenVideoHelper

/** Reports page progress and shows a page's fullscreen video over the activity. */
class BrowserChromeClient(private val activity: Activity) : WebChromeClient() {
    private val fullscreen = FullscreenVideoHelper()
    /**
     * The cast runs on every access, so an activity that is not a BrowserCallbacks throws
     * ClassCastException at the first event.
     */
    private val callbacks get() = activity as BrowserCallbacks

    fun customViewHolder(): FullscreenVideoHelper? = fullscreen

    override fun onProgressChanged(view: WebView, newProgress: Int) = callbacks.onPageProgress(newProgress)

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        fullscreen.enterFullscreen(activity, view, callback)
        callbacks.enterFullScreen(view)
    }

    override fun onHideCustomView() {
        fullscreen.exitFullscreen()
        callbacks.onFullScreenExit()
    }
}
