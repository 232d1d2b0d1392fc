/*
 * Reads the display's full pixel size and toggles an Activity's status bar. Showing and hiding
 * mirror each other: each adjusts the status bar by API level, sets the no-limits layout flag and
 * orientation, then applies ImmersionBar last.
 */
package app.album.move

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

/** 屏幕尺寸获取与状态栏显示/隐藏 */
object SystemBarHelper {

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // getRealSize reports the whole display, system bars included, so the result is not
        // reduced by status or navigation bars.
        wm.defaultDisplay.getRealSize(size)
        return size.y
    }

    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getRealSize(size)
        return size.x
    }

    fun showStatusBar(act: Activity) {
        val decorView = act.window
        // On API 30 and above the insets controller is used; if it is null this step does nothing
        // and only the later steps apply.
        if (Build.VERSION.SDK_INT >= 30) {
            val w = decorView
            w.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            decorView.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        decorView.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Unspecified orientation hands rotation back to the system, undoing the sensor
        // orientation set by hideStatusBar.
        act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        decorView.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        ImmersionBar.with(act).hideBar(BarHide.FLAG_SHOW_BAR).init()
    }

    fun hideStatusBar(act: Activity) {
        val decorView = act.window
        if (Build.VERSION.SDK_INT >= 30) {
            decorView.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            decorView.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        decorView.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Sensor orientation lets the screen follow the device's rotation while the bar is hidden.
        act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        ImmersionBar.with(act).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }
}
