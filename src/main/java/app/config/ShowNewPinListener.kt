/*
 * Animation listener that completes the move from the current-PIN step to the new-PIN step once
 * the slide ends. It hides the current-PIN field, then shows and focuses the new-PIN field. It
 * then sets the new-PIN title and asks for the keyboard on that field, using the context of the
 * view it was given.
 */
package app.config

import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager

internal class ShowNewPinListener(private val fragment: PinChangeDialog, private val view: View) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        fragment.otpView?.visibility = View.GONE
        fragment.otpView1?.visibility = View.VISIBLE
        fragment.otpView1?.requestFocusOTP()
        fragment.resetToNewPin()
        val imm = view.context.getSystemService(
            android.content.Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.showSoftInput(
            fragment.otpView1?.otpChildEditText,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Only onAnimationEnd acts. The repeat and start callbacks are empty.
     */
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {

    }
}
