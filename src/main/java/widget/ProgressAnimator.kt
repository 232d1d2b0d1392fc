package widget

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ProgressBar
import androidx.core.animation.doOnEnd

/** Moves a page-load bar smoothly to each new progress and hides it when the page is done. */
class ProgressAnimator(private val bar: ProgressBar) {
    private var animator: ObjectAnimator? = null

    fun setProgress(progress: Int) {
        animator?.cancel()
        bar.visibility = View.VISIBLE
        animator = ObjectAnimator.ofInt(bar, "progress", minOf(bar.progress, progress), progress).apply {
            duration = 200
            if (progress >= 100) doOnEnd { bar.visibility = View.GONE; bar.progress = 0 }
            start()
        }
    }
}
