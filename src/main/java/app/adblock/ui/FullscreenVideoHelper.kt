/*
 * Shows a WebView custom video view fullscreen over the hosting Activity and restores the screen
 * afterwards. enterFullscreen finds the Activity behind the context, keeps the screen on, hides
 * the system bars, adds the view on top of the content and locks to sensor landscape.
 * exitFullscreen undoes these steps and notifies the stored callback. The weakly held view and the
 * callback are the shared state: a live view reference means fullscreen is active.
 */
package app.adblock.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import java.lang.ref.WeakReference

class FullscreenVideoHelper {

    /**
     * Held weakly so this helper does not keep the video view alive. A non-null target marks
     * fullscreen as active.
     */
    private var viewRef: WeakReference<View>? = null

    private var callback: WebChromeClient.CustomViewCallback? = null

    fun getViewRef() = viewRef

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, returning null if the
     * chain ends without one.
     */
    private fun findActivity(context: Context?): Activity? {
        if (context == null) return null
        return when (context) {
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }
    }

    /**
     * Read-modify-write, so other visibility flags are preserved. Clearing ANDs with the inverted
     * mask, removing only these six bits.
     */
    private fun setFullscreenFlags(activity: Activity, fullscreen: Boolean) {
        val uiOptions = activity.window.decorView.systemUiVisibility
        // Sets/Clears the fullscreen flags
        val newUiOptions = if (fullscreen) {
            uiOptions or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        } else {
            uiOptions and
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION).inv()
        }
        activity.window.decorView.systemUiVisibility = newUiOptions
    }

    fun enterFullscreen(context: Context, view: View, callback: WebChromeClient.CustomViewCallback) {
        // While a view is already shown, a second request is refused by telling its callback at
        // once that the view is hidden.
        if (viewRef?.get() != null) {
            callback.onCustomViewHidden()
            return
        }
        // Without an Activity the method returns before storing anything, and the callback is not
        // invoked.
        val activity = findActivity(context) ?: return
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewRef = WeakReference(view)
        this.callback = callback
        setFullscreenFlags(activity, true)
        view.setBackgroundColor(Color.BLACK)
        // addContentView layers the video above the existing content instead of replacing it.
        activity.addContentView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun exitFullscreen() {
        // Does nothing when no fullscreen view is recorded or it has already been collected.
        val videoView = viewRef?.get() ?: return
        val activity = findActivity(videoView.context) ?: return
        // Hands orientation choice back to the system after the landscape lock.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Shows the status and navigation bars again.
        setFullscreenFlags(activity, false)
        (videoView.parent as ViewGroup).removeView(videoView)
        // Hide the custom view
        // The callback is null only after being called onCustomViewHidden already
        callback?.onCustomViewHidden()
        // Clearing both fields lets the next enterFullscreen call proceed.
        callback = null
        viewRef = null
    }
}
