package helper

import android.app.Activity

/** Runs block once the screen has settled (360 ms after the call). */
fun delayArgs(activity: Activity, block: () -> Unit) {
    activity.window.decorView.postDelayed(block, 360L)
}

/** Lets a postponed shared-element enter transition start. */
fun delay(activity: Activity) = activity.startPostponedEnterTransition()
