/*
 * Shows a full-screen PIN prompt and lets the user through only when the typed code matches the
 * stored PIN. The companion's show() puts the entrance type into the arguments and applies the
 * full-screen style. onCreateDialog and onStart stretch the window. onCreateView inflates the
 * layout and wires the toolbar and key listener. onViewCreated picks the titles, reads the PIN and
 * attaches the OTP listener. A match dismisses the dialog after a short delay, a mismatch flags
 * the field, and leaving by back or the toolbar arrow finishes the whole activity.
 */
package app.config

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.album.move.ToolbarHelper
import app.album.move.toggleSoftInput2
import app.core.AppConstants
import com.cytano.gallery.preview.R
import `in`.aabhasjindal.otptextview.OtpListener
import `in`.aabhasjindal.otptextview.OtpTextView
import java.util.UUID

/**
 * Full-screen PIN prompt. The entrance type in its arguments (1, 2 or 3) selects the toolbar title
 * and subtitle. Back and the navigation icon call finish() on the activity rather than only dismissing the
 * dialog.
 */
class OtpVerifyDialog : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Set in onCreateView, which runs before onViewCreated, where its title is chosen by entrance
     * type.
     */
    private var toolbar: Toolbar? = null
    /**
     * The only field that takes input; otpView1 and otpView2 come from the same layout but are
     * hidden in onViewCreated.
     */
    private var otpView: OtpTextView? = null
    private var otpView1: OtpTextView? = null
    private var otpView2: OtpTextView? = null
    private var mainTitleView: TextView? = null
    private var subTitleView: TextView? = null


    /**
     * Sets MATCH_PARENT width and height on the window attributes while the dialog starts, on top
     * of the setLayout done in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()

        val dialog: Dialog = dialog!!
        val window = dialog.window!!
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT

        dialog!!.window!!.setAttributes(attributes)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        otpView = view.findViewById(R.id.otp_view)
        otpView1 = view.findViewById(R.id.otp_view1)
        otpView2 = view.findViewById(R.id.otp_view2)
        // A missing key gives 1 (private space). With no arguments at all the value is null, no
        // branch below runs, and the layout's own title and subtitle stay.
        val entranceType = arguments?.getInt(AppConstants.entranceKey, 1)
        mainTitleView = view.findViewById(R.id.mainTitle)
        subTitleView = view.findViewById(R.id.subTitle)


        // Read once; every completed entry is compared against this captured value, so a PIN
        // changed while the dialog is open is not seen.
        val pin = PinStorage.getPin()
        if (entranceType != null && entranceType == PRIVATE_SPACE_TYPE) {
            toolbar?.setTitle(R.string.private_space)
            subTitleView?.setText(R.string.access_privacy_album_desc)
        } else if (entranceType != null && entranceType == RECYCLE_BIN_TYPE) {
            toolbar?.setTitle(R.string.recycle_bin)
            subTitleView?.setText(R.string.access_recycle_bin_desc)
        } else if (entranceType != null && entranceType == HISTORY_TYPE) {
            toolbar?.setTitle(R.string.browser_history)
            subTitleView?.setText(R.string.access_recently_image_desc)
        }

        otpView1?.setVisibility(View.GONE)
        otpView2?.setVisibility(View.GONE)
        val dialog = dialog
        otpView?.requestFocusOTP()
        otpView?.setOtpListener(object : OtpListener {
            override fun onOtpComplete(otp: String) {
                // Compares the whole entered code with the stored PIN as exact strings.
                if (otp == pin) {
                    this@OtpVerifyDialog.toggleSoftInput2()
                    // The keyboard is toggled first and the dismiss is delayed by 200 ms. The
                    // dialog is the one obtained from getDialog() before the listener was set.
                    view.postDelayed({
                        dialog?.dismiss()
                    }, 200)
                } else {
                    // A wrong code only flags the field; the dialog stays open and the listener
                    // stays attached for the next attempt.
                    otpView?.showError()
                }

            }

            override fun onOtpCleared() {

            }

        })
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Runs 200 ms after requestFocusOTP above and targets the field's inner EditText;
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        otpView?.postDelayed({ showKeyboard(manager) }, 200)
    }

    /**
     * Finishes the host activity, not just the dialog; the clicked view is ignored.
     */
    private fun onNavigationClick(view: View) {
        activity?.finish()
    }

    private fun showKeyboard(imm: InputMethodManager) {
        imm.showSoftInput(otpView?.otpChildEditText, InputMethodManager.SHOW_IMPLICIT)
    }


    /**
     * Takes the base dialog and asks its window to be full size and centred; onStart applies the
     * same size again through the attributes.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_activity_main, container, false)
        toolbar = view.findViewById(R.id.my_toolbar)

        ToolbarHelper.setupToolbar(this, false, toolbar, view)

        toolbar?.setNavigationIcon(

            ContextCompat.getDrawable(
                requireContext(), R.drawable.baseline_arrow_back_24
            )
        )
        toolbar?.setNavigationOnClickListener { onNavigationClick(it) }


        val dialog = dialog
        // Sends the dialog's key events to onKey, so back is handled there.
        dialog?.setOnKeyListener(this@OtpVerifyDialog)
        return view
    }

    /**
     * Back consumes both its down and up events, so the dialog's default back handling never runs.
     * Only the up event toggles the keyboard and finishes the activity, so one press finishes it
     * once. Any other key returns false and keeps its default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event?.action != KeyEvent.ACTION_UP) return true
            this@OtpVerifyDialog.toggleSoftInput2()
            activity?.finish()
            return true
        }
        return false
    }

    companion object {
        /**
         * Each call builds a new fragment with the type in its arguments and shows it under a
         * fresh random UUID tag. The tag is returned so the caller can look up the fragment. The
         * type defaults to private space (1).
         */
        fun show(
            fm: FragmentManager,
            type: Int = PRIVATE_SPACE_TYPE,
        ): String {
            val f = OtpVerifyDialog()
            val data = Bundle()
            data.putInt(AppConstants.entranceKey, type)
            f.arguments = data
            f.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
            return UUID.randomUUID().toString().also { f.show(fm, it) }
        }

        /**
         * onViewCreated maps 1, 2 and 3 to the private space, recycle bin and history titles;
         * other classes read these values through the getters.
         */
        private const val PRIVATE_SPACE_TYPE = 1
        fun getPrivateSpaceType(): Int {
            return PRIVATE_SPACE_TYPE
        }

        private const val HISTORY_TYPE = 3
        fun getHistoryType(): Int {
            return HISTORY_TYPE
        }

        private const val RECYCLE_BIN_TYPE = 2
        fun getRecycleBinType(): Int {
            return RECYCLE_BIN_TYPE
        }
    }
}
