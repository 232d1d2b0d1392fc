package utils

import android.app.Activity
import com.cytano.gallery.preview.R
import com.gyf.immersionbar.ImmersionBar
import databinding.ActivityHistoryImageViewPageBinding

/** Lays the history pager under the status bar: light status text on the bar colour, the toolbar padded below it. */
object InsetsHelper {
    fun apply(activity: Activity, binding: ActivityHistoryImageViewPageBinding) {
        ImmersionBar.showStatusBar(activity.window)
        ImmersionBar.with(activity).statusBarDarkFont(false, 0.2f).statusBarColor(R.color.statusBar)
            .transparentNavigationBar().titleBar(binding.toolbar).init()
    }
}
