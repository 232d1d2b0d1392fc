/*
 * Collects static helpers that FileHelperActivity calls for its local web page: starting
 * HttpService behind a storage permission check, waiting for the server and the page, passing
 * shared URIs and folder choices to the page as JavaScript, and clearing web data. Nested classes
 * act as the WebView's chrome client, which swaps the page for fullscreen video and handles file
 * chooser requests. Another nested class is a gesture listener that turns vertical drags into
 * brightness or volume changes, and a third is a JavaScript bridge that records the page's upload
 * mode. Most helpers read or write fields on the activity, so they share its state rather than
 * keeping their own.
 */
package com.cytano.gallery.activity.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import app.album.move.AlbumHelper
import app.album.move.StoragePermissions
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItems
import com.blankj.utilcode.util.ServiceUtils
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.HttpService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import share.ShareHelper
import java.io.File
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.NetworkInterface
import kotlin.jvm.internal.Ref

/** FileHelperActivity's lost blocks: coroutine tasks, file dialogs, chrome client, gestures and JS bridge. */
internal object FileHelperTasks {
    /** Asks for all-files access when it is missing; with it, starts the file-helper server. */
    @JvmStatic fun startServer(a: FileHelperActivity) = StoragePermissions.requestStoragePermission(a) {
        // The service starts only when it is not already running, so repeated calls don't start it
        // twice.
        if (!ServiceUtils.isServiceRunning(HttpService::class.java)) AlbumHelper.startHttpService(a)
    }

    /** The launch intent (shared files or text) reaches the page once its load has been dispatched. */
    @JvmStatic fun loadPage(a: FileHelperActivity) {
        // Polls every 200 ms until the WebView reports a URL; the loop runs in the activity's
        // lifecycle scope and ends when that scope is cancelled.
        a.lifecycleScope.launch { while (a.webView.url == null) delay(200); a.handleIncomingIntent(a.intent) }
    }

    @JvmStatic fun processUris(a: FileHelperActivity, uris: List<Uri>, intent: Intent) {
        // Runs ShareUriProcessor on the IO dispatcher in a newly created MainScope rather than the
        // activity's lifecycle scope.
        MainScope().launch(Dispatchers.IO) { ShareUriProcessor(uris, a, intent, a).run() }
    }

    @JvmStatic fun evaluateScript(a: FileHelperActivity, script: String) {
        // WebView calls must run on the UI thread, so callers on any thread can use this; the
        // script's result is discarded.
        MainScope().launch(Dispatchers.Main) { a.webView.evaluateJavascript(script, null) }
    }

    /** Pings the local server until it answers, then loads the page (ServerPingTask). */
    @JvmStatic fun restoreSession(a: FileHelperActivity, state: Bundle?, url: Ref.ObjectRef<String>) {
        a.lifecycleScope.launch(Dispatchers.IO) {
            val ready = Ref.BooleanRef()
            // ready is shared only with ServerPingTask, which ends the loop by setting it;
            // cancelling the scope also ends the loop.
            while (!ready.element && isActive) ServerPingTask(a, ready, state, url).run()
        }
    }

    @JvmStatic fun showShareDialog(a: FileHelperActivity, name: Ref.ObjectRef<String>, uri: Uri) {
        MaterialDialog(a).show { listItems(R.array.file_helper_share_items, selection = ShareDialogListener(name, uri, a)) }
    }

    @JvmStatic fun showFileDialog(a: FileHelperActivity, file: File, name: String) {
        MaterialDialog(a).show {
            listItems(R.array.file_helper_file_items, selection = FileUriDialogListener(a, ShareHelper.getFileAuthority(), file, name))
        }
    }

    /** requestCode 0 zips the chosen folder, 1 makes a folder link: both go to the page's upload. */
    @JvmStatic fun chooseFolder(d: MaterialDialog, a: FileHelperActivity, root: File, requestCode: Int) {
        // Passes the chosen absolute path to window.onFolderChosen, if the page defines it, with
        // single quotes escaped by a backslash; e.g. /sdcard/it's becomes '/sdcard/it\'s'.
        d.folderChooser(a, root) { _, folder ->
            evaluateScript(a, "window.onFolderChosen && window.onFolderChosen(" + requestCode + ", '" + folder.absolutePath.replace("'", "\\'") + "')")
        }
    }

    @JvmStatic fun hideGestureDialogs(a: FileHelperActivity) {
        // Either dialog may be null and is then skipped.
        a.volumeDialog?.dismiss(); a.brightnessDialog?.dismiss()
    }

    @JvmStatic fun clearData(a: FileHelperActivity) {
        a.webView.clearCache(true); a.webView.clearHistory()
        // WebStorage and CookieManager are app-wide, so this clears stored data and cookies for
        // every WebView in the app.
        WebStorage.getInstance().deleteAllData(); CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Returning false leaves long clicks to the view's default handling.
     */
    @JvmStatic fun onLongClick(a: FileHelperActivity): Boolean = false

    /**
     * Maps each interface that is up and not loopback, by name, to its IPv4 addresses; an
     * interface with only IPv6 addresses is dropped.
     */
    @JvmStatic fun networkAddresses(): Map<String, List<InetAddress>> = NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .associate { n -> n.name to n.inetAddresses.toList().filter { it is java.net.Inet4Address } }
        .filterValues { it.isNotEmpty() }

    /** Vertical drags in fullscreen video: left half brightness, right half volume. */
    class Gestures(private val a: FileHelperActivity) : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // The volume at touch-down is the base that later drags adjust from.
            a.initialVolume = a.audioManager.getStreamVolume(3)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // A scroll without its start event is ignored.
            val start = e1 ?: return false
            // Distance is measured from the touch-down point and is positive when the finger moves
            // up, e.g. start y 800 and current y 600 give +200.
            val distance = start.y - e2.y
            // The split is at half the decor view's width: drags that start left of it change
            // brightness, the rest change volume.
            if (start.x < a.window.decorView.width / 2) a.adjustBrightnessByGesture(distance) else a.adjustVolumeByGesture(distance)
            a.pendingTouchText = ""
            return true
        }
    }

    class ChromeClient(private val a: FileHelperActivity) : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Stores the fullscreen view and its callback on the activity, then shows the view in
            // the video container in place of the hidden main content, with the screen kept on.
            a.customView = view; a.customViewCallback = callback; a.anchorView = WeakReference(view)
            a.fullVideoContainer.addView(view); a.fullVideoContainer.visibility = View.VISIBLE
            a.fullVideoContainer.keepScreenOn = true; a.mainContentContainer.visibility = View.GONE
            a.fullscreenState.value = true
        }

        override fun onHideCustomView() = a.exitFullscreen(false)

        override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            // Returning true claims the request, so the stored callback must be invoked later,
            // with null on cancel, as WebView requires.
            a.filePathCallback = callback; a.setFilePathCallback(callback)
            a.openFileChooser(params)
            return true
        }
    }

    /** JS interface "androidBridge": the page tells which upload it starts (3 = folder). */
    class Bridge(private val a: FileHelperActivity) {
        /**
         * The page calls this through JavaScript on a WebView background thread, not the UI
         * thread.
         */
        @JavascriptInterface fun setUploadMode(mode: Int) { a.uploadMode = mode }
    }
}
