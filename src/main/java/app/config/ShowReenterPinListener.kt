/*
 * Animation listener that completes the move from the new-PIN step to the re-entry step once the
 * slide ends. It hides the new-PIN field without clearing it, because the re-entry check later
 * compares against that field's entry. It then shows and focuses the re-entry field, sets its
 * title and asks for the keyboard there.
 */
package app.config

import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager

internal class ShowReenterPinListener(private val fragment: PinChangeDialog, private val view: View) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        fragment.otpView1?.visibility = View.GONE
        fragment.otpView2?.visibility = View.VISIBLE
        fragment.otpView2?.requestFocusOTP()
        fragment.resetToReenterPin()

        val imm = view.context.getSystemService(
            android.content.Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.showSoftInput(
            fragment.otpView2?.otpChildEditText,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {

    }
}
