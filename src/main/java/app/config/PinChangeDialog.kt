/*
 * Runs a full-screen, three-step PIN change. First the current PIN is checked against PinStorage,
 * then a new PIN is entered, then it is re-entered and saved if both entries match. Each step has
 * its own OtpTextView, and only one is visible at a time, so visibility is the step state. onKey
 * reads that state to step back. A 200 ms leftward slide moves forward, and ShowNewPinListener or
 * ShowReenterPinListener does the view swap when it ends. A rightward slide in onKey moves back.
 */
package app.config

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.album.move.ToolbarHelper
import app.album.move.toggleSoftInput2
import com.cytano.gallery.preview.R
import `in`.aabhasjindal.otptextview.OtpListener
import `in`.aabhasjindal.otptextview.OtpTextView
import java.util.UUID

/**
 * Implements OnKeyListener so it can take the dialog's back key, registered in onCreateView.
 */
class PinChangeDialog : DialogFragment(), DialogInterface.OnKeyListener {

    private var toolbar: Toolbar? =null
    /**
     * Current-PIN field. The three fields are internal so the listener classes can switch their
     * visibility and focus.
     */
    internal var otpView: OtpTextView? = null
    /**
     * New-PIN field. Its otp value is still held when the re-entry field completes, and the
     * comparison reads it then.
     */
    internal var otpView1: OtpTextView? = null
    internal var otpView2: OtpTextView? = null
    private var mainTitle: TextView? = null
    private var subTitle: TextView? = null

    /**
     * The three resetTo wrappers let the listener classes set the title for a step, since the hint
     * setters are private.
     */
    internal fun resetToCurrentPin() {
        setCurrentPinHint()
    }

    internal fun resetToNewPin() {
        setNewPinHint()
    }

    internal fun resetToReenterPin() {
        setReenterPinHint()
    }


    /**
     * Each hint setter clears subTitle, so no text from an earlier step stays visible.
     */
    private fun setCurrentPinHint() {
        mainTitle?.text = resources.getString(R.string.enter_your_current_pin)
        subTitle?.text= ""
    }

    private fun setNewPinHint() {
        mainTitle?.text = resources.getString(R.string.enter_new_pin)
        subTitle?.text= ""
    }

    private fun setReenterPinHint() {
        mainTitle?.text = resources.getString(R.string.re_enter_new_pin)
        subTitle?.text= ""
    }

    override fun onStart() {
        super.onStart()

        // Stretch the dialog window to fill the whole screen
        val layoutParams = dialog!!.window!!.attributes
        // Makes the dialog window fill the screen in both directions. It runs in onStart, after
        // super.onStart, once the dialog and its window exist.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        otpView = view.findViewById(R.id.otp_view)
        otpView1 = view.findViewById(R.id.otp_view1)
        otpView2 = view.findViewById(R.id.otp_view2)

        // Only the current-PIN field starts visible, which puts onKey in the first-step branch.
        otpView1!!.visibility = View.GONE
        otpView2!!.visibility = View.GONE

        mainTitle = view.findViewById(R.id.mainTitle)
        subTitle = view.findViewById(R.id.subTitle)
        // toolbar was set in onCreateView, which runs before this, so the title applies.
        toolbar?.title = (resources.getString(R.string.change_your_pin))


        setCurrentPinHint()

        otpView?.requestFocusOTP()

        otpView?.setOtpListener(object : OtpListener {
            override fun onOtpCleared() {

            }

            override fun onOtpComplete(otp: String) {
                // A wrong current PIN shows the error state and stays on this step. A matching one
                // slides the field 500 px left over 200 ms, then ShowNewPinListener swaps in the
                // new-PIN field.
                if (PinStorage.getPin() != otp) {
                    otpView?.showError()
                } else {

                    val animation1 = TranslateAnimation(0f, -500f, 0f, 0f)
                    animation1.duration = 200
                    animation1.repeatCount = 0
                    animation1.setAnimationListener(
                        ShowNewPinListener(
                            this@PinChangeDialog,
                            view
                        )
                    )
                    otpView?.startAnimation(animation1)

                }
            }
        })

        otpView1?.setOtpListener(object : OtpListener {
            override fun onOtpCleared() {

            }

            // Any complete new PIN is accepted here. Checking happens only in the re-entry step.
            override fun onOtpComplete(otp: String) {
                val animation1 = TranslateAnimation(0f, -500f, 0f, 0f)
                animation1.duration = 200
                animation1.repeatCount = 0
                animation1.setAnimationListener(
                    ShowReenterPinListener(
                        this@PinChangeDialog,
                        view
                    )
                )
                otpView1?.startAnimation(animation1)
            }
        })

        otpView2?.setOtpListener(object : OtpListener {
            override fun onOtpCleared() {

            }

            override fun onOtpComplete(otp: String) {
                // Compares with the new-PIN field, which keeps its entry while hidden. For
                // example, new 1234 and re-entry 1234 saves, while 1243 shows an error and stays
                // on this step.
                if (otp == otpView1!!.otp) {
                    PinStorage.savePin(otp)
                    // The keyboard is toggled first. The dismiss is posted 200 ms later instead of
                    // running at once.
                    this@PinChangeDialog.toggleSoftInput2()
                    view.postDelayed({ this@PinChangeDialog.dialog?.dismiss() }, 200)
                } else {
                    otpView2?.showError()
                }
            }
        })


        val imm = view.context.getSystemService(
            android.content.Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Shows the keyboard for the first field 200 ms after view creation, posted on that
        // field's view.
        otpView?.postDelayed(
            {
                imm.showSoftInput(
                    otpView?.otpChildEditText,
                    InputMethodManager.SHOW_IMPLICIT
                )
            },
            200
        )
    }

    companion object {
        fun show(fm: FragmentManager): String {
            val dialog = PinChangeDialog()
            // Uses the Dialog_FullScreen style. Each call tags the dialog with a new random UUID
            // and returns it, so two shown dialogs never share a tag.
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
            val uuid = UUID.randomUUID().toString()
            dialog.show(fm, uuid)
            return uuid
        }
    }

    // Back steps to the previous PIN entry, or closes the dialog on the first one
    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every non-UP back event is consumed without action, so one press acts only once, on
            // release.
            if (event?.action != KeyEvent.ACTION_UP) return true
            // The visible field decides the step. On the first step, back hides the keyboard and
            // closes the dialog.
            if (otpView!!.visibility == View.VISIBLE) {
                this@PinChangeDialog.toggleSoftInput2()
                this@PinChangeDialog.dialog?.dismiss()
            } else if (otpView1!!.visibility == View.VISIBLE) {
                // Clears the error state, then slides the field 500 px right before going back a
                // step.
                otpView1!!.resetState()
                val animation1 = TranslateAnimation(0f, 500f, 0f, 0f)
                animation1.duration = 200
                animation1.repeatCount = 0
                animation1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        // Going back clears both the new-PIN entry and the current-PIN entry, so
                        // the user must enter the current PIN again.
                        otpView1?.setOTP("")
                        otpView1?.visibility = View.GONE
                        otpView?.visibility = View.VISIBLE
                        resetToCurrentPin()
                        otpView?.setOTP("")
                        otpView?.requestFocusOTP()
                        val imm = view?.context?.getSystemService(
                            android.content.Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.showSoftInput(
                            otpView?.otpChildEditText,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationStart(animation: Animation) {

                    }
                })
                otpView1?.startAnimation(animation1)
            } else if (otpView2!!.visibility == View.VISIBLE) {
                // Same as the previous branch, one step later. It returns to the new-PIN field and
                // clears the entry held there, so both new entries are typed again.
                otpView2!!.resetState()
                val animation2 = TranslateAnimation(0f, 500f, 0f, 0f)
                animation2.duration = 200
                animation2.repeatCount = 0
                animation2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        otpView2?.setOTP("")
                        otpView2?.visibility = View.GONE
                        otpView1?.visibility = View.VISIBLE
                        resetToNewPin()
                        otpView1?.setOTP("")
                        otpView1?.requestFocusOTP()
                        val imm = view?.context?.getSystemService(
                            android.content.Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.showSoftInput(
                            otpView1?.otpChildEditText,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationStart(animation: Animation) {

                    }
                })
                otpView2?.startAnimation(animation2)
            }
            // All back events return true, so the dialog never runs its own back handling. Other
            // keys return false and pass through.
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // toggleSoftInput2 runs here before the layout is inflated.
        toggleSoftInput2()
        val root = inflater.inflate(R.layout.dialog_activity_main, container, false)
        toolbar = root.findViewById(R.id.my_toolbar)
        ToolbarHelper.setupToolbar(this, false, toolbar!!, root)
        toolbar?.setNavigationIcon(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.baseline_arrow_back_24
            )
        )
        toolbar?.setNavigationOnClickListener {
            // The toolbar's back arrow finishes the whole host activity, not only this dialog.
            activity?.finish()
        }

        dialog?.setOnKeyListener(this)

        return root
    }

}
