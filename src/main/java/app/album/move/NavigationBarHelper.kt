/*
 * Decides whether the device uses full-screen gesture navigation and lays out the view-pager
 * screen to match. isFullScreenGesture reads a Settings.Global integer whose key is chosen by
 * device brand. applyImmersiveLayout uses the answer to hide or size a bottom placeholder, then
 * sets up the status bar through ImmersionBar.
 */
package app.album.move

import android.app.Activity
import android.os.Build
import android.provider.Settings
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.ActivityViewPagerBinding
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.preview.R

object NavigationBarHelper {

    /**
     * Compares Build.BRAND case-insensitively against the listed brands to pick the settings key;
     * an empty or unlisted brand falls back to navigationbar_is_min.
     */
    private fun getNavigationModeKey(): String {
        val manufacturer = Build.BRAND

        System.out.println("手势: 手机品牌:$manufacturer")

        if (android.text.TextUtils.isEmpty(manufacturer)) {
            return "navigationbar_is_min"
        }
        return when {
            manufacturer.equals("HUAWEI", ignoreCase = true) -> "navigationbar_is_min"
            manufacturer.equals("XIAOMI", ignoreCase = true) -> "force_fsg_nav_bar"
            manufacturer.equals("VIVO", ignoreCase = true) ||
                    manufacturer.equals("OPPO", ignoreCase = true) ||
                    manufacturer.equals("realme", ignoreCase = true) -> "navigation_gesture_on"

            else -> "navigationbar_is_min"
        }

    }

    fun applyImmersiveLayout(selfActivity: Activity, binding: ActivityViewPagerBinding) {
        val fullScreen = isFullScreenGesture(selfActivity)
        println("是否开启全面屏手势:$fullScreen")

        // 根据手势模式调整底部占位高度
        if (fullScreen) {
            binding.placeholderVirtualHeight.visibility = View.GONE
        } else {
            val resources = selfActivity.resources
            // Outside gesture mode, the placeholder takes the system navigation_bar_height so the
            // content ends above the bar. If that dimen is missing, getIdentifier returns 0 and
            // getDimensionPixelSize throws.
            val resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            binding.placeholderVirtualHeight.visibility = View.VISIBLE
            // This cast requires the placeholder's parent to be a LinearLayout.
            val layoutParams = binding.placeholderVirtualHeight.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = resources.getDimensionPixelSize(resourceId)
            binding.placeholderVirtualHeight.layoutParams = layoutParams
        }

        // 沉浸式状态栏配置
        ImmersionBar.showStatusBar(selfActivity.window)
        val status: ImmersionBar = ImmersionBar
            .with(selfActivity)
            .statusBarDarkFont(false, 0.2f)
            .statusBarColor(R.color.statusBar)
            .transparentNavigationBar()
        // titleBar pads layoutTop by the status bar height so it sits below the status bar; init
        // applies the whole configuration.
        status.titleBar(binding.layoutTop).init()

    }

    fun isFullScreenGesture(context: Context): Boolean {
        val navigationModeKey = getNavigationModeKey()
        // A missing key reads as the default 0, meaning not gesture mode; any nonzero value, such
        // as 1, counts as gesture mode.
        val deviceInfo1 = Settings.Global.getInt(
            context.contentResolver,
            navigationModeKey,
            0
        )
        println("手势:deviceInfo1:$deviceInfo1")
        return if (deviceInfo1 != 0) {
            true
        } else {
            false
        }
    }
}
