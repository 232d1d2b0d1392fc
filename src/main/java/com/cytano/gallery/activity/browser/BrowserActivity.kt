/*
 * Runs an in-app web browser whose WebView shows ad-block counts and offers fullscreen video
 * gestures. onCreate wires everything: the WebView settings and user agent, the clients that call
 * back into this activity, the URL bar, the menu, and LiveData observers that recompute the block
 * counter. It also seeds default filter lists on first run and starts Dallevan's SOCKS listener on
 * a background coroutine. It then points the WebView proxy at that listener and makes the first
 * page load once the override is applied. Touches reach the gesture detector only while a video is
 * fullscreen, where vertical swipes adjust volume or brightness and a long press runs a playback
 * script that is undone on finger-up.
 */
package com.cytano.gallery.activity.browser

import adblock.BrowserCallbacks
import adblock.BrowserChromeClient
import adblock.BrowserWebViewClient
import app.adblock.ui.ConnectionViewModel
import adblock.KeyboardHelper
import adblock.ProxyPortProvider
import adblock.UrlResolver
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.UserAgentMetadata
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.cytano.gallery.preview.R
import app.ui.binding.BrowserMainBinding
import db.AlbumPhoto
import db.AppDatabase
import db.FilterRepository
import dallevan.Dallevan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import script.VideoScripts
import app.album.move.SystemBarHelper
import app.album.move.WebViewConfigurer
import widget.ProgressAnimator
import kotlin.math.abs

/**
 * Implements BrowserCallbacks, so BrowserWebViewClient and BrowserChromeClient report page start,
 * progress, results and fullscreen changes back into these overrides.
 */
class BrowserActivity : AppCompatActivity(), BrowserCallbacks {
    // binding
    private lateinit var binding: BrowserMainBinding
    private lateinit var webView: WebView
    /**
     * viewModel holds the per-page state (current URL, page results, dirty flag), while
     * filterViewModel is the filter repository taken from the database in onCreate.
     */
    private val viewModel: ConnectionViewModel by viewModels()
    private lateinit var filterViewModel: FilterRepository
    private lateinit var progressAnimator: ProgressAnimator
    /**
     * Created once in onCreate and reused for every tap on the counter; isAdded guards against
     * showing it twice.
     */
    private lateinit var blockingInfoDialogFragment: ConnectionsSheet

    // video
    lateinit var chromeClient: BrowserChromeClient
    /**
     * The volume and brightness dialogs are nulled on dismissal, so each new swipe gesture builds
     * them again.
     */
    private var volumeDialog: Dialog? = null
    private var volumeProgressBar: ProgressBar? = null

    private var brightnessProgressBar: ProgressBar? = null
    private var brightnessDialog: Dialog? = null

    var audioManager: AudioManager? = null
    private lateinit var gestureDetector: GestureDetector

    /**
     * Baselines captured in onDown; every scroll step adds an offset to these rather than to the
     * previous step's value, so changes never accumulate.
     */
    protected var initialVolume = 0
    protected var initialBrightness = 0F

    private var videoQuickDialog: Dialog? = null

    /**
     * Filled by the long-press script callback and consumed, then cleared, on the next ACTION_UP
     * in dispatchTouchEvent.
     */
    var originalPlaybackRate: Double? = null
    var classId: String? = null

    companion object {
        private const val KEY_WEB_VIEW = "KEY_WEB_VIEW"
    }

    /**
     * Toggled by enterFullScreen and onFullScreenExit; dispatchTouchEvent feeds the gesture
     * detector only while this is true.
     */
    private var isFullScreen: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Runs on the UI thread through onPageProgress, because it writes LiveData with setValue,
     * which must be called on the main thread.
     */
    private fun updateProgress(newProgress: Int) {
        webView.url?.let {
            viewModel.currentUrl().value = it
        }
        progressAnimator.setProgress(newProgress)

        // Page-loaded bookkeeping and the counter refresh run only when the reported progress
        // equals exactly 10.
        if (newProgress == 10) {
            viewModel.onPageLoaded()
            updateFilterCount()
        }
    }
    /**
     * Posts to the UI thread for the same main-thread LiveData rule, then refreshes the counter
     * for the new URL.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        runOnUiThread {
            url?.let {
                viewModel.currentUrl().value = it
            }
            updateFilterCount()
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = AppDatabase.getInstance(this)
        binding = BrowserMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initialBrightness = window.attributes.screenBrightness

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val gestureListener = GestureListener()

        // Wrapping the detector means any finger-up, even one that ends no recognized gesture,
        // closes the volume and brightness overlays.
        gestureDetector = object : GestureDetector(this, gestureListener) {
           override fun onTouchEvent( ev: MotionEvent): Boolean {
               // If the event is an ACTION_UP event, dismiss the dialog
               if (ev.action == MotionEvent.ACTION_UP) {
                   dismissBrightnessDialog()
                   dismissVolumeDialog()
               }
               return super.onTouchEvent(ev)
           }
       }

        // 获取初始音量和亮度
         initialVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
         initialBrightness = window.attributes.screenBrightness


        filterViewModel = db.filterRepository()

        // Anchored to the menu button with the overflow menu style attribute, so it looks like a
        // standard overflow menu.
        val menu = PopupMenu(
            this,
            binding.menuButton,
            0,
            android.R.attr.actionOverflowMenuStyle,
            0
        )
        menu.inflate(R.menu.menu_main)
        menu.setOnMenuItemClickListener {
            // Any item other than forward, refresh or settings closes the activity.
            when (it.itemId) {
                R.id.menuForward -> {
                    webView.goForward()
                }

                R.id.menuRefresh -> {
                    webView.reload()
                }

                R.id.menuSettings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                }

                else -> finish()
            }
            true
        }

        val menuForward = menu.menu.findItem(R.id.menuForward)
        // Forward is shown or hidden on every open, so it matches the current history just before
        // the menu appears.
        binding.menuButton.setOnClickListener {
            menuForward.isVisible = webView.canGoForward()

            // 显示菜单
            menu.show()
        }

        blockingInfoDialogFragment = ConnectionsSheet.create()
        // With filtering active, tapping the counter opens the connections sheet; otherwise it
        // sends the user to settings to turn filtering on.
        binding.countText.setOnClickListener {
            if (isFilterActive()) {
                if (!blockingInfoDialogFragment.isAdded) {
                    blockingInfoDialogFragment.show(
                        supportFragmentManager,
                        null
                    )
                }
            } else {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
        webView = binding.webView
        val additionalHttpHeaders = ArrayMap<String, String>()

        // Registers an "androidBridge" object for all origins ("*"). Only main-frame messages get
        // a reply echoing their data. Any exception during registration is ignored, and the page
        // just lacks the bridge.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            try {
                WebViewCompat.addWebMessageListener(
                    webView,
                    "androidBridge",
                    setOf("*"),
                    { view, message, sourceOrigin, isMainFrame, replyProxy ->
                        // ✅ 完整签名如下：
                        // - view: WebView
                        // - message: WebMessageCompat
                        // - sourceOrigin: Uri
                        // - isMainFrame: Boolean
                        // - replyProxy: JavaScriptReplyProxy

                        if (isMainFrame) {
                            replyProxy.postMessage("收到消息:${message.data}")
                        }
                    })
            } catch (e: Exception) {
            }
        }

        // These headers go only with loadUrl calls made here: typed URLs and the first page. Links
        // followed inside pages do not carry them.
        additionalHttpHeaders["DNT"] = "1"
        additionalHttpHeaders["X-Requested-With"] = ""
        additionalHttpHeaders["X-Wap-Profile"] = ""

        // When supported, the client-hint metadata sends an empty model and platform version with
        // mobile set to true.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.USER_AGENT_METADATA)) {
            println("支持 WebViewFeature.USER_AGENT_METADATA")
            WebSettingsCompat.setUserAgentMetadata(
                webView.settings, UserAgentMetadata.Builder().setModel("").setMobile(true).setPlatform("Android")
                    .setPlatformVersion("").build()
            )
        }

        val userAgentString = webView.settings.userAgentString
        // Takes the first parenthesized section, e.g. "(Linux; Android 13; XYZ; wv)", and swaps it
        // for the fixed string below. Removing "Version/4.0 " then drops that token from the user
        // agent.
        val replaceStr = userAgentString.let {
            val start = it.indexOf("(")
            val end = it.indexOf(")")
            it.substring(start, end + 1)
        }
        webView.settings.userAgentString = userAgentString.replace(
            replaceStr, "(Linux; Android 10; K)"
        ).replace("Version/4.0 ", "")
        // Keeps the renderer at important priority even when the WebView is not visible, because
        // the second argument is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(
                WebView.RENDERER_PRIORITY_IMPORTANT, false
            )
        }
        webView.webViewClient = BrowserWebViewClient(this)

        chromeClient = BrowserChromeClient(this)
        webView.webChromeClient = chromeClient


        // Text zoom is pinned at 100 percent, and pinch zoom works without on-screen zoom buttons.
        // Mixed content uses the compatibility mode.
        webView.settings.apply {
            javaScriptEnabled = true
            databaseEnabled = true             // 启用 Web SQL
            domStorageEnabled = true
            useWideViewPort = true
            textZoom = 100
            builtInZoomControls = true
            displayZoomControls = false
            mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        WebViewConfigurer.instance.configure(webView, webView.settings, "browser")

        db.attachWebView(webView)
        progressAnimator = ProgressAnimator(binding.loadProgress)
        val urlEditText = binding.urlEditText

        // Tapping the page takes focus and the keyboard away from the URL bar. Returning false
        // still passes the touch on to the WebView.
        webView.setOnTouchListener { v, _ ->
            if (urlEditText.isFocused) {
                KeyboardHelper.hideKeyboard(urlEditText)
                v.requestFocus()
            }
            // We are not done handling this event
            false
        }

        // Submits on the IME Go action or on a hardware Enter key-down. Other actions return false
        // so the default handling continues.
        urlEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            ) {
                val text = urlEditText.text.toString()
                // If UrlResolver gives null, the text becomes a search query: composeSearchUrl
                // puts it in place of the "{}" placeholder.
                val url = UrlResolver.resolve(text) ?: URLUtil.composeSearchUrl(
                    text, "https://www.bing.com/search?q={}", "{}"
                )
                webView.loadUrl(url, additionalHttpHeaders)
                webView.requestFocus()
                KeyboardHelper.hideKeyboard(urlEditText)
                true
            } else {
                false
            }
        }

        // On losing focus, unsubmitted edits are thrown away and the bar shows the current page
        // URL again.
        urlEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                urlEditText.setText(viewModel.currentUrl().value)
            }
        }

        // While the user is typing, URL updates do not overwrite the text; the focus listener
        // above restores it later.
        viewModel.currentUrl().observe(this) {
            if (it != null && !urlEditText.isFocused) {
                urlEditText.setText(it)
            }
        }
        viewModel.pageResults().observe(this) {
            updateFilterCount()
        }
        filterViewModel.isEnabled().observe(this) {
            updateFilterCount()
        }
        filterViewModel.filterCount().observe(this) {
            updateFilterCount()
        }
        // After a filter update, the in-memory WebView cache is cleared (false leaves disk files),
        // and the page is marked dirty so the counter shows the "none" text.
        filterViewModel.filterUpdates().observe(this) {
            webView.clearCache(false)
            viewModel.setDirty(true)

            updateFilterCount()
        }

        // On first run, seven filter entries are registered. Downloading waits for the user to
        // confirm, and cancelling leaves them registered but not downloaded.
        if (!db.isInitialized()) {
            mapOf(
                "AdGuard Base" to "https://filters.adtidy.org/extension/chromium/filters/2.txt",
                "EasyPrivacy Lite" to "https://filters.adtidy.org/extension/chromium/filters/118_optimized.txt",
                "AdGuard Tracking Protection" to "https://filters.adtidy.org/extension/chromium/filters/3.txt",
                "AdGuard Annoyances" to "https://filters.adtidy.org/extension/chromium/filters/14.txt",
                "AdGuard Chinese" to "https://filters.adtidy.org/extension/chromium/filters/224.txt",
                "NoCoin Filter List" to "https://filters.adtidy.org/extension/chromium/filters/242.txt",
                "custom" to FilterRepository.customRuleUrl()
            ).forEach { (title, url) ->
                filterViewModel.addFilter(title, url)
            }
            AlertDialog.Builder(this).setTitle(R.string.filter_download_title)
                .setMessage(R.string.filter_download_msg).setCancelable(true).setPositiveButton(
                    android.R.string.ok
                ) { _, _ ->
                    val filters = filterViewModel.filters.value ?: return@setPositiveButton
                    for (title in filters.keys) {
                        filterViewModel.download(title)
                    }
                }.show()
        }

        // Runs off the main thread. The executor given below sends the proxy listener back to the
        // UI thread, where it may touch the WebView.
        MainScope().launch(Dispatchers.IO) {
            val port = ProxyPortProvider.port()
            Dallevan.startSocks(port)
            if (WebViewFeature.isFeatureSupported(
                    WebViewFeature.PROXY_OVERRIDE
                )
            ) {
                // Routes all WebView traffic through the local SOCKS port that Dallevan.startSocks
                // was just given. removeImplicitRules also sends localhost requests through the
                // proxy.
                ProxyController.getInstance().setProxyOverride(
                    ProxyConfig.Builder()
                        .addProxyRule(
                            "socks://localhost:" + port
                        ).removeImplicitRules().build(),
                    { runOnUiThread(it) }
                ) {
                        // The listener only triggers the initial page load
                        if (savedInstanceState == null) {
                            // Only a fresh start loads the home page, while a recreated activity
                            // relies on onRestoreInstanceState for its history. No initial page
                            // loads on devices without PROXY_OVERRIDE.
                            webView.loadUrl("https://m.ithome.com", additionalHttpHeaders)
                        }
                    }
            }
        }
    }

    /**
     * Does nothing unless the chrome client holds a live fullscreen video view. Its size is used
     * to place the overlay.
     */
    private fun showVideoQuickDialog() {
        val mView: View =
            chromeClient.customViewHolder()?.getViewRef()?.get() as? View ?: return

        // Built only once and kept until dismissVideoQuickDialog nulls it, so later long presses
        // reuse the first size and position.
        if (videoQuickDialog == null) {
            val manager = LayoutInflater.from(this)
            val content = manager.inflate(R.layout.video_play_quick_dialog, null)
            videoQuickDialog = Dialog(this, R.style.video_style_dialog_progress)
            videoQuickDialog!!.setContentView(content)
            videoQuickDialog!!.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            videoQuickDialog!!.window?.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
            )
            val localLayoutParams =
                videoQuickDialog!!.window!!.attributes
            localLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            localLayoutParams.width = mView.width
            // Spans the video's full width and a third of its height; for a 1080×2400 view that
            // gives 1080×800, pinned to the top center.
            localLayoutParams.height = mView.height / 3
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                localLayoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            videoQuickDialog!!.window!!.attributes = localLayoutParams
        }
        if (!videoQuickDialog!!.isShowing) {
            videoQuickDialog!!.show()
        }
    }

    /**
     * The first matching branch wins: "off" when neither the filter check nor the repository is
     * active, the "none" text while dirty, else the number of blocked URLs for the current URL (0
     * if no result is stored).
     */
    private fun updateFilterCount() {
        when {
            !isFilterActive() && !filterViewModel.isActive() -> {
                binding.countText.text = getString(R.string.off)
            }

            viewModel.isDirty() -> {
                binding.countText.text = getString(R.string.count_none)
            }

            else -> binding.countText.text =
                (viewModel.pageResults().value?.get(viewModel.currentUrl().value)?.blockedUrlMap?.size ?: 0).toString()
        }
    }

    /**
     * True only when the filter count is known and above zero and filtering is enabled; if the
     * count LiveData holds null, the answer is false.
     */
    private fun isFilterActive(): Boolean {
        return filterViewModel.filterCount().value?.let {
            (filterViewModel.filterCount().value ?: 0) > 0 && filterViewModel.isEnabled().value == true
        } ?: false
    }

    /**
     * Called by the web client for each page result; the stored results feed the counter through
     * the pageResults observer.
     */
    override fun onResultLoaded(result: AlbumPhoto) {
        viewModel.addResult(result)
    }

    /**
     * Progress callbacks are posted to the UI thread before touching views or LiveData.
     */
    override fun onPageProgress(progress: Int) {
        runOnUiThread {
            updateProgress(progress)
        }
    }

    /**
     * 当输入触摸事件时被调用。
     * 用来处理屏幕上的手指滑动
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {


        // A long press leaves classId set, so the next finger-up closes the overlay and runs the
        // restore script with the saved class id and playback rate put into its format string.
        if (ev.action == MotionEvent.ACTION_UP && this.classId != null) {
            dismissVideoQuickDialog()
            runOnUiThread {
                webView.evaluateJavascript(
                    String.format(
                        VideoScripts.restoreScript(),
                        this.classId,
                        this.originalPlaybackRate
                    )
                ) { }
            }
            // Cleared right away, so later finger-ups do not run the restore script again.
            this.classId = null
            this.originalPlaybackRate = null
        }

        // Outside fullscreen, touches skip the gesture detector. In fullscreen, the detector
        // consumes an event only when it returns true, and otherwise normal dispatch continues.
        return if (isFullScreen.value == true) {
            return if (gestureDetector.onTouchEvent(ev)) true
            else super.dispatchTouchEvent(ev)
        } else super.dispatchTouchEvent(ev)
    }

    /**
     * The video view is not used here; only the flag changes.
     */
    override fun enterFullScreen(videoView: View) {
        isFullScreen.value = true
    }

    override fun onFullScreenExit() {
        isFullScreen.value = false
    }

    /**
     * The WebView history is nested under its own key so onRestoreInstanceState can find it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val webViewBundle = Bundle()
        webView.saveState(webViewBundle)
        outState.putBundle(KEY_WEB_VIEW, webViewBundle)

        super.onSaveInstanceState(outState)
    }

    /**
     * The restore is skipped if no WebView bundle was saved.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.getBundle(KEY_WEB_VIEW)?.let {
            webView.restoreState(it)
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Back walks the WebView history first and leaves the activity only when there is nothing left
     * to go back to.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stops the Dallevan service that onCreate started for the proxy.
     */
    override fun onDestroy() {
        super.onDestroy()
        Dallevan.shutdown()
    }

    /**
     * Its state is reset on every onDown, and each gesture is locked into brightness, volume or
     * neither by its first scroll event.
     */
    protected inner class GestureListener :
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnContextClickListener {
        /**
         * isScrollStart marks that the next onScroll must pick the mode; the two adjusting flags
         * record which mode was picked.
         */
        private var isScrollStart = false
        private var isBrightnessAdjusting = false
        private var isVolumeAdjusting = false

        /**
         * Takes fresh baselines at the start of every touch, so each swipe changes values from
         * where the last one left them.
         */
        override fun onDown(event: MotionEvent): Boolean { // 记录按下时的音量和亮度
            initialVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            initialBrightness = window.attributes.screenBrightness
            // reset status
            isScrollStart = true
            isBrightnessAdjusting = false
            isVolumeAdjusting = false
            return false
        }

        /**
         * A fling ends adjustment by closing both overlays.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, f1: Float, f2: Float): Boolean {
            dismissBrightnessDialog()
            dismissVolumeDialog()
            return false
        }

        /**
         * Shows the overlay and runs the long-press script. The script's result is reported
         * through its callback, not through this method's return.
         */
        override fun onLongPress(e: MotionEvent) {
            webView.onResume()
            runOnUiThread {
                showVideoQuickDialog()
                // Expects a JSON object with classId and originalPlaybackRate. If parsing fails,
                // the fields keep their previous values (normally null), so no restore runs on
                // finger-up.
                webView.evaluateJavascript(VideoScripts.longPressScript()) { value ->
                    try {
                        val jsonObject = JSONObject(value)
                        classId = jsonObject.getString("classId")
                        originalPlaybackRate = jsonObject.getDouble("originalPlaybackRate")
                        println("手势: 返回值回调: ${classId}, ${originalPlaybackRate}")
                    } catch (ex: Exception) {
                    }

                }
            }

        }

        /**
         * e1 is the gesture's down event and stays fixed, so currentY is the total vertical
         * travel, not the step since the last call.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, f1: Float, f2: Float): Boolean {
            if (e1 == null) return false
            // Positive when the finger has moved up since touch-down, which raises volume or
            // brightness.
            val currentY = e1.y - e2.y
            if (isScrollStart) {
                // Adjustment starts only if the first scroll step is more vertical than
                // horizontal. The right half of the screen controls volume and the left half
                // brightness; mostly horizontal swipes adjust nothing.
                if (abs(f1) < abs(f2)) {
                    if (e2.x > SystemBarHelper.getScreenWidth(this@BrowserActivity) / 2) {
                        isVolumeAdjusting = true
                    } else {
                        isBrightnessAdjusting = true
                    }
                }
                isScrollStart = false
            }
            if (isBrightnessAdjusting) {
                adjustBrightness(currentY)
            } else if (isVolumeAdjusting) {
                adjustVolume(currentY)
            }
            return false
        }

        override fun onShowPress(e: MotionEvent) {}
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            return false
        }

        override fun onContextClick(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * With max 15, a 2000 px screen and a 500 px upward swipe, the change is 15·500/2000·2 = 7.5.
     * A baseline of 5 gives 12.5, the overlay shows 83, and the stream is set to 12 (the fraction
     * is truncated).
     */
    protected fun adjustVolume(volumeChange: Float) {
        val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val screenHeight = SystemBarHelper.getScreenHeight(applicationContext)
        val volumeDelta = maxVolume * volumeChange / screenHeight * 2
        var newVolume = initialVolume + volumeDelta
        if (newVolume > maxVolume) {
            newVolume = maxVolume.toFloat()
        } else if (newVolume < 0) {
            newVolume = 0f
        }
        showVolumeDialog((newVolume / maxVolume * 100).toInt())
        audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume.toInt(), 0)
    }

    /**
     * With baseline 0.5, a 2000 px screen and a 500 px upward swipe, the result is 0.5 +
     * 500·2/2000 = 1.0, shown as 100. A full half-screen swipe covers the whole range.
     */
    protected fun adjustBrightness(brightnessChange: Float) {
        val window = window
        val layoutParams = window.attributes
        val screenHeight = SystemBarHelper.getScreenHeight(applicationContext)

        // 将当前亮度转为介于 0.0 和 1.0 之间的值
        if (initialBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            // BRIGHTNESS_OVERRIDE_NONE (-1) means the window follows the system setting, so a
            // midpoint of 0.5 is used as the baseline instead.
            initialBrightness = 0.5f
        }

        // 计算新的亮度值。在这里，我们假设用户上下滑动导致的亮度改变大约是全屏的两倍。
        var newBrightness =
            initialBrightness + (brightnessChange * 2 / screenHeight) * 1.0f

        // Clamped to the 0 to 1 range that screenBrightness accepts for a manual override.
        if (newBrightness < 0) {
            newBrightness = 0f
        }
        if (newBrightness > 1.0) {
            newBrightness = 1.0f
        }
        showBrightnessDialog((newBrightness * 100).toInt())
        // 应用新的亮度
        layoutParams.screenBrightness = newBrightness
        window.attributes = layoutParams
    }

    /**
     * The overlay is not focusable and not touchable, so swipes keep reaching the activity and the
     * gesture detector while it is shown. It is built on the first call of a gesture.
     */
    protected fun showBrightnessDialog(brightness: Int) {
        if (brightnessDialog == null) {
            val manager = LayoutInflater.from(this)
            val content: View = manager.inflate(R.layout.broswer_video_brightness_dialog, null)
            val view = content.findViewById<View>(R.id.brightness_progressbar)
            if (view is ProgressBar) {
                brightnessProgressBar = view
            }
            brightnessDialog = Dialog(this, R.style.video_style_dialog_progress)
            brightnessDialog!!.setContentView(content)
            val mWindow = brightnessDialog!!.window!!
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            mWindow.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
            )
            val localLayoutParams =
                mWindow.attributes
            localLayoutParams.gravity = Gravity.TOP or Gravity.START
            // If the video view is gone, the dialog keeps its default wrap-content size. Otherwise
            // it covers the video's exact size and screen position, using top-start gravity so x
            // and y are absolute offsets.
            val viewRef = chromeClient.customViewHolder()!!.getViewRef()
            if (viewRef != null && viewRef.get() != null) {
                localLayoutParams.width = (viewRef.get() as View).width
                localLayoutParams.height = (viewRef.get() as View).height
                val location = IntArray(2)
                (viewRef.get() as View?)?.getLocationOnScreen(location)
                localLayoutParams.x = location[0]
                localLayoutParams.y = location[1]
                brightnessDialog!!.window!!.attributes = localLayoutParams
            }
        }
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog!!.show()
        }
        // Updated on every call, including the call that created the dialog; the value is a 0 to
        // 100 percentage.
        brightnessProgressBar?.progress = brightness
    }

    /**
     * Built the same way as the brightness overlay, but from the volume layout and progress bar.
     * It shows the volume percentage computed in adjustVolume.
     */
    protected fun showVolumeDialog(volume: Int) {
        if (volumeDialog == null) {
            val manager = LayoutInflater.from(this)
            val content: View = manager.inflate(R.layout.browser_video_volume_dialog, null)
            val view = content.findViewById<View>(R.id.volume_progressbar)
            if (view is ProgressBar) {
                volumeProgressBar = view
            }
            volumeDialog = Dialog(this, R.style.video_style_dialog_progress)
            volumeDialog!!.setContentView(content)
            val mWindow = volumeDialog!!.window!!
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            mWindow.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
            )
            val localLayoutParams =
                mWindow.attributes
            localLayoutParams.gravity = Gravity.TOP or Gravity.START
            val viewRef = chromeClient.customViewHolder()!!.getViewRef()
            if (viewRef != null && viewRef.get() != null) {
                localLayoutParams.width = (viewRef.get() as View).width
                localLayoutParams.height = (viewRef.get() as View).height
                val location = IntArray(2)
                (viewRef.get() as View?)?.getLocationOnScreen(location)
                localLayoutParams.x = location[0]
                localLayoutParams.y = location[1]
                volumeDialog!!.window!!.attributes = localLayoutParams
            }
        }
        if (!volumeDialog!!.isShowing) {
            volumeDialog!!.show()
        }
        volumeProgressBar?.progress = volume
    }

    /**
     * Nulling the field lets the next gesture rebuild the dialog and place it again over the
     * current video view.
     */
    protected fun dismissBrightnessDialog() {
        if (brightnessDialog != null) {
            brightnessDialog!!.dismiss()
            brightnessDialog = null
        }
    }

    protected fun dismissVolumeDialog() {
        if (volumeDialog != null) {
            volumeDialog!!.dismiss()
            volumeDialog = null
        }
    }

    /**
     * Public, unlike the other dismiss methods. Clearing the field lets the next long press
     * rebuild the overlay with the current video size.
     */
    fun dismissVideoQuickDialog() {
        if (videoQuickDialog != null) {
            videoQuickDialog!!.dismiss()
            videoQuickDialog = null
        }
    }
}
