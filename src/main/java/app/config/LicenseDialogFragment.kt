/*
 * Shows a full-screen dialog asking the user to accept the usage agreement and privacy policy
 * before continuing. The text holds two tappable links that open the agreement and policy URLs.
 * Agreeing stores the choice through AppConfig.setAgreement, dismisses the dialog and then runs
 * the callback. Disagreeing closes the host activity's task. The back key sends the user to the
 * home screen instead of closing the dialog, so the dialog only closes through a choice. show()
 * creates an instance under a random tag and returns that tag.
 */
package app.config

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.album.move.IntentLauncher
import app.album.move.ThemeColors
import app.album.move.ToolbarHelper
import app.core.AppConstants
import app.core.BaseLocalizedFragment
import com.cytano.gallery.preview.R
import java.util.UUID

/**
 * 许可提示框
 */
class LicenseDialogFragment(private val callback: () -> Unit) : BaseLocalizedFragment(), DialogInterface.OnKeyListener {

    /**
     * Looked up in onViewCreated, so these stay null before the view exists.
     */
    private var mainTitleView: TextView? = null
    private var subTitleView: TextView? = null

    /**
     * Acts only when the host context is an Activity; otherwise the tap does nothing and the
     * dialog stays open.
     */
    private fun onDisagreeClick(v: View?) {
        val ctx = context
        if (ctx is Activity) ctx.finishAndRemoveTask()
    }

    /**
     * The agreement is saved before the callback runs, so code in the callback can already see it
     * as accepted.
     */
    private fun onAgreeClick(v: View) {
        AppConfig.setAgreement(true)//同意
        dismiss()
        callback()
    }

    /**
     * Widens the dialog window to match the parent in both directions each time the fragment
     * starts.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        val windowParams = window.attributes
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        val dialog2 = dialog!!
        val window2 = dialog2.window!!
        window2.attributes = windowParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainTitleView = view.findViewById(R.id.mainTitle)
        subTitleView = view.findViewById(R.id.subTitle)
    }

    /**
     * Gives the window a transparent background and no title. requestFeature has to come before
     * any content is set, which is why it is done here at creation. The key listener is attached
     * so that onKey receives the back key.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            requestFeature(Window.FEATURE_NO_TITLE)
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        dialog.setOnKeyListener(this)
        return dialog
    }

    /**
     * On back, starts the home screen and returns true, which consumes the key so the dialog is
     * not dismissed. Every other key returns false and keeps its default handling.
     */
    override fun onKey(di: DialogInterface?, i: Int, kv: KeyEvent?): Boolean {
        var rt = false
        if (i == KeyEvent.KEYCODE_BACK) {
            //覆盖默认的物理返回键行为,改为按下HOME键
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(home)
            rt = true
        }
        return rt
    }

    //**************生命周期***************//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after any style that show() applied, so this theme is the one set last.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
    }//onCreate end
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.app_liscence_dialog_fragment, container, false)
        val agreement = resources.getString(R.string.agreement)
        val privacyPolicy = resources.getString(R.string.privacy_policy)
        val linkText = view.findViewById<View>(R.id.instructions_for_use) as TextView
        ToolbarHelper.setupToolbar(this, fitStatusBar = false, toolbar = null, rootView = view)
        view.findViewById<TextView>(R.id.btn_disagree).setOnClickListener { v -> onDisagreeClick(v) }// end of setOnClickListener
        view.findViewById<TextView>(R.id.agree).setOnClickListener { v -> onAgreeClick(v) }// end of setOnClickListener
        val rawText = resources.getString(R.string.instructions_for_use)
        // The instructions string takes two format arguments, the agreement and privacy policy
        // labels, which are then found again in the formatted text to place the links.
        val text = String.format(rawText, agreement, privacyPolicy)
        val spannable = SpannableString(text)
        val ctx = requireContext()
        // Resolved once and captured by both spans, so both links draw underlined in the theme's
        // activated color.
        val color = ThemeColors.instance.resolveThemeColor(ctx, "colorControlActivated")
        val clickableAgreement = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Reads the context from the fragment's current view when the link is tapped.
                val ctx = this@LicenseDialogFragment.view!!.context
                IntentLauncher.openUrl(ctx, AppConstants.agreementUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = color
            }
        }
        val clickablePrivacyPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val ctx = this@LicenseDialogFragment.view!!.context
                IntentLauncher.openUrl(ctx, AppConstants.privacyPolicyUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = color
            }
        }

        // indexOf finds the first occurrence of each label; the formatted text must contain the
        // label, since -1 would give setSpan an invalid range.
        var start = text.indexOf(agreement)
        spannable.setSpan(clickableAgreement, start, start + agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        start = text.indexOf(privacyPolicy)
        spannable.setSpan(clickablePrivacyPolicy, start, start + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans receive no taps; the transparent highlight
        // color hides the tap highlight.
        linkText.movementMethod = LinkMovementMethod.getInstance()
        linkText.text = spannable
        linkText.highlightColor = Color.TRANSPARENT
        return view
    }// onCreateView() end

    companion object {
        private fun newInstance(args: Bundle, callback: () -> Unit): LicenseDialogFragment {
            val fragment = LicenseDialogFragment(callback)
            fragment.arguments = args
            return fragment
        }

        /**
         * A fresh UUID tag lets each call add its own instance; the caller gets the tag back to
         * find that fragment later.
         */
        fun show(fm: FragmentManager, callback: () -> Unit): String {
            val tag = UUID.randomUUID().toString()
            val fragment = newInstance(Bundle(), callback)
            fragment.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
            fragment.show(fm, tag)
            return tag
        }
    }
}// LicenseDialogFragment end
