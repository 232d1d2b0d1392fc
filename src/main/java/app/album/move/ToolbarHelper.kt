/*
 * Pads a toolbar, or a fragment's whole root view, below the status bar through a window-insets
 * listener, and can detect double taps on an activity's toolbar. Both setupToolbar overloads end
 * in padStatusBar; setup, initToolbar, attach and apply only forward to them.
 */
package app.album.move

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.cytano.gallery.preview.R

object ToolbarHelper {
    /**
     * Keeps a full-screen fragment's toolbar (or, with fitStatusBar, its whole root view) clear of
     * the status bar by padding its top with the status-bar inset.
     */
    @JvmStatic
    fun setupToolbar(fragment: Fragment, fitStatusBar: Boolean, toolbar: Toolbar?, rootView: View) {
        // A null toolbar without fitStatusBar returns without changing anything.
        padStatusBar((if (fitStatusBar) rootView else toolbar) ?: return)
    }

    private fun padStatusBar(target: View) {
        // The starting top padding is captured once, so each inset pass sets it afresh rather than
        // adding up: 8px padding with a 24px inset stays 32 however often the listener runs.
        val top = target.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(target) { v, insets ->
            v.setPadding(v.paddingLeft, top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            insets
        }
        // Triggers a new inset pass, so the padding applies even if insets were dispatched before
        // the listener was set.
        ViewCompat.requestApplyInsets(target)
    }

    @JvmStatic
    fun setup(fragment: Fragment, fitStatusBar: Boolean, toolbar: Toolbar?, rootView: View) =
        setupToolbar(fragment, fitStatusBar, toolbar, rootView)

    /**
     * An activity's toolbar (its my_toolbar when none is given) is padded clear of the status bar;
     * a double tap on it runs onDoubleTap.
     */
    @JvmStatic
    @JvmOverloads
    fun setupToolbar(activity: Activity, toolbar: Toolbar? = null, onDoubleTap: (() -> Unit)? = null) {
        // If neither toolbar is found, it returns before any padding or gesture setup.
        val bar = toolbar ?: activity.findViewById<Toolbar?>(R.id.my_toolbar) ?: return
        padStatusBar(bar)
        if (onDoubleTap == null) return
        val detector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                onDoubleTap()
                return true
            }
        })
        // Returning false leaves the event unconsumed, so the toolbar's own touch handling still
        // runs while the detector only watches.
        bar.setOnTouchListener { _, e -> detector.onTouchEvent(e); false }
    }

    @JvmStatic @JvmOverloads
    fun initToolbar(activity: Activity, toolbar: Toolbar? = null, onDoubleTap: (() -> Unit)? = null) = setupToolbar(activity, toolbar, onDoubleTap)

    @JvmStatic @JvmOverloads
    fun setup(activity: Activity, toolbar: Toolbar? = null, onDoubleTap: (() -> Unit)? = null) = setupToolbar(activity, toolbar, onDoubleTap)

    @JvmStatic @JvmOverloads
    fun attach(activity: Activity, toolbar: Toolbar? = null, onDoubleTap: (() -> Unit)? = null) = setupToolbar(activity, toolbar, onDoubleTap)

    @JvmStatic @JvmOverloads
    fun apply(activity: Activity, toolbar: Toolbar? = null, onDoubleTap: (() -> Unit)? = null) = setupToolbar(activity, toolbar, onDoubleTap)
}
