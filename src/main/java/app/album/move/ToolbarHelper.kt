package app.album.move

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

object ToolbarHelper {
    /**
     * Keeps a full-screen fragment's toolbar (or, with fitStatusBar, its whole root view) clear of
     * the status bar by padding its top with the status-bar inset.
     */
    fun setupToolbar(fragment: Fragment, fitStatusBar: Boolean, toolbar: Toolbar?, rootView: View) {
        val target: View = (if (fitStatusBar) rootView else toolbar) ?: return
        val top = target.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(target) { v, insets ->
            v.setPadding(v.paddingLeft, top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.requestApplyInsets(target)
    }
}
