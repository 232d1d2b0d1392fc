/*
 * Shows a full-screen dialog that asks for a new PIN twice before storing it. The first
 * OtpTextView takes the PIN; when it completes, it slides left, its value is kept in pin, and the
 * second view takes over for confirmation. A matching entry is saved with PinStorage.savePin(),
 * the keyboard is toggled, the callback runs and the dialog closes shortly after, while a mismatch
 * only shows an error. The visibility of the two views tells which step is active, and both the
 * back key handling and the listeners depend on it. The third view is hidden throughout.
 */
package app.config

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.album.move.toggleSoftInput2
import app.album.move.ToolbarHelper
import com.cytano.gallery.preview.R
import `in`.aabhasjindal.otptextview.OtpListener
import `in`.aabhasjindal.otptextview.OtpTextView
import java.util.UUID

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * An instance created through that constructor runs an empty callback after the PIN is saved.
 */
class PinDialogFragment(val callback: () -> Unit = {}) : DialogFragment(),
    DialogInterface.OnKeyListener {
    // This holds the first entry between the two steps. It is set when the first view's slide-out
    // animation ends and is compared with the second entry in the confirmation listener.
    var pin = ""
    private var firstOtpView: OtpTextView? = null
    private var secondOtpView: OtpTextView? = null
    private var thirdOtpView: OtpTextView? = null
    private var mainTitleView: TextView? = null
    private var subTitleView: TextView? = null
    private var toolbar: Toolbar? = null

    private fun handleBack() {
        // On the first step, back does not step back. It calls activity?.finish() instead.
        if (firstOtpView!!.visibility == VISIBLE || (secondOtpView!!.visibility == GONE || secondOtpView!!.visibility == INVISIBLE)) {
            activity?.finish()
            return
        }
        // Step two: this clears the second view's error state and slides it 500 px right over 200
        // ms. When the animation ends, it swaps back to the first view with both entries cleared,
        // the step one titles restored and the keyboard reopened for the first view.
        if (secondOtpView!!.visibility == VISIBLE) {
            secondOtpView!!.resetState()
            val translateAnimation = TranslateAnimation(0F, 500F, 0F, 0F)
            translateAnimation.duration = 200
            translateAnimation.repeatCount = 0
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    secondOtpView?.setOTP("")
                    secondOtpView?.visibility = INVISIBLE
                    firstOtpView?.visibility = VISIBLE
                    resetTitles()
                    firstOtpView?.setOTP("")
                    firstOtpView?.requestFocusOTP()
                    val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(firstOtpView?.getOtpChildEditText(), SHOW_IMPLICIT)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            secondOtpView?.startAnimation(translateAnimation)
        }
    }

    // This is called both on creation and when returning from step two, so both title views show
    // the create-step text again.
    private fun resetTitles() {
        mainTitleView?.setText(resources.getString(R.string.create_pin))
        subTitleView?.setText(resources.getString(R.string.access_privacy_album_desc))
    }

    // This changes only the main title. The subtitle keeps the step one text.
    private fun showConfirmTitle() {
        mainTitleView?.setText(R.string.confirm_your_pin)
    }

    // This stretches the dialog window to fill the screen in both directions. The dialog and
    // window are taken with !!, so this relies on the fragment showing a dialog by the time it
    // starts.
    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstOtpView = view.findViewById(R.id.otp_view)
        secondOtpView = view.findViewById(R.id.otp_view1)
        thirdOtpView = view.findViewById(R.id.otp_view2)
        mainTitleView = view.findViewById(R.id.mainTitle)
        subTitleView = view.findViewById(R.id.subTitle)
        // toolbar is assigned in onCreateView, which runs before this method, so the title is
        // applied to an existing toolbar here.
        toolbar?.title = resources.getString(R.string.create_your_privacy_album)
        resetTitles()
        thirdOtpView?.visibility = GONE
        // The dialog is captured now so that the delayed dismiss after a match closes this same
        // instance.
        val dialog = dialog
        firstOtpView?.requestFocusOTP()
        secondOtpView?.setOtpListener(object : OtpListener {
            override fun onEmpty() {

            }

            // The PIN is saved first. On a match the callback then runs right away, before the
            // dismiss that is delayed by 100 ms. A mismatch leaves pin unchanged, so the user can
            // retry the confirmation.
            override fun onComplete(otp: String) {
                if (otp == pin) {
                    PinStorage.savePin(otp)
                    this@PinDialogFragment.toggleSoftInput2()
                    view.postDelayed({
                        dismissDialog(dialog)
                    }, 100)
                    callback.invoke()
                } else {
                    secondOtpView?.showError()
                }
            }

        })
        firstOtpView?.setOtpListener(object : OtpListener {
            override fun onEmpty() {

            }

            // This only starts the slide-out. The switch to step two waits for the animation to
            // end, so the second view appears after the first has moved 500 px left over 200 ms.
            override fun onComplete(otp: String) {
                val translateAnimation = TranslateAnimation(0F, -500F, 0F, 0F)
                translateAnimation.duration = 200
                translateAnimation.repeatCount = 0
                translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // The PIN is read from the view at this point rather than from the otp
                        // argument of onComplete.
                        pin = firstOtpView?.getOtp() ?: ""
                        firstOtpView?.visibility = INVISIBLE
                        secondOtpView?.visibility = VISIBLE
                        secondOtpView?.requestFocusOTP()
                        showConfirmTitle()
                        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(secondOtpView?.getOtpChildEditText(), SHOW_IMPLICIT)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })

                firstOtpView?.startAnimation(translateAnimation)

            }
        })
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Show the keyboard after a short delay
        firstOtpView?.postDelayed({ imm.showSoftInput(firstOtpView?.getOtpChildEditText(), SHOW_IMPLICIT) }, 200)
    }

    // This does nothing when no dialog was captured.
    private fun dismissDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }


    // The back key is consumed on both press and release so the dialog does not cancel itself.
    // handleBack() runs only on ACTION_UP, so it fires once per press. Other keys return false and
    // keep their default handling.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event?.action == KeyEvent.ACTION_UP) handleBack()
            return true
        }
        return false
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_activity_main, container, false)
        // The layout must contain my_toolbar, or the !! throws here. The navigation icon's clicks
        // are routed to onToolbarNavigationClick.
        toolbar = view.findViewById<Toolbar>(R.id.my_toolbar)!!.apply {
            ToolbarHelper.setupToolbar(this@PinDialogFragment, false, this, view)
            val ctx = requireContext()
            val drawable = ContextCompat.getDrawable(ctx, R.drawable.baseline_arrow_back_24)
            setNavigationIcon(drawable)
            setNavigationOnClickListener(this@PinDialogFragment::onToolbarNavigationClick)
        }
        // This registers onKey on the dialog so that back presses reach handleBack() instead of
        // closing the dialog.
        dialog?.setOnKeyListener(this)
        return view
    }

    companion object Factory {

        private fun create(args: Bundle?, callback: () -> Unit): PinDialogFragment {
            val pinDialogFragment = PinDialogFragment(callback)
            pinDialogFragment.arguments = args
            return pinDialogFragment
        }

        /**
         * This creates the fragment with an empty argument bundle and applies the full-screen
         * theme with style 0, the normal style. It shows the fragment under a random UUID tag and
         * returns that tag so the caller can find the fragment later.
         */
        fun show(fragmentManager: FragmentManager, callback: () -> Unit): String {
            val dialog = create(Bundle(), callback)
            dialog.setStyle(0, R.style.Dialog_FullScreen)
            val uuid = UUID.randomUUID().toString()
            dialog.show(fragmentManager, uuid)
            return uuid
        }
    }

    /**
     * Unlike the back key, toolbar navigation calls activity?.finish() on either step.
     */
    private fun onToolbarNavigationClick(view: View) {
        activity?.finish()
    }
}
