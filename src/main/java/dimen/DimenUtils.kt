package dimen

import android.content.res.Resources

object DimenUtils {
    @JvmStatic fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    @JvmStatic fun dp2px(dp: Float): Int = dpToPx(dp)
}
