/*
 * Exercises the file-transfer screen FileHelperActivity, with the WebView feature check shadowed
 * and androidx.webkit instrumented. Without all-files access the screen must send the user to the
 * system settings and start no service. A refused notification permission must bring up an alert,
 * and text shared to the screen must reach its page's script. An intent carrying a URL and an auth
 * header must start HttpService and load that URL with the header. The create-shortcut flow must
 * return a named result and finish, and a received file can be copied into a new DCIM album. The
 * network tests run a local JDK HttpServer answering /ping on a port written into AppConfig and
 * restored afterwards.
 */
package com.cytano.gallery.activity.setting

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.os.Process
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import android.os.Environment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.HttpService
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shadows.ShadowDallevan
import shadows.ShadowWebViewFeature
import java.net.InetSocketAddress
import java.time.Duration

/** File transfer: the screen starts the file-helper server on the set port and opens that local server's page once it answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class, shadows = [ShadowWebViewFeature::class], instrumentedPackages = ["androidx.webkit."])
class FileHelperActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls until the condition holds or 10 seconds pass. Each round advances the main looper's
     * clock by 200 ms, so delayed messages run, then sleeps 50 ms for background threads. On
     * timeout it returns silently and leaves failing to the caller's assertion.
     */
    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
    }

    @Test
    fun asksForStorageAccessWhenItLacksIt() {
        MMKV.initialize(app)
        // Sets the all-files-access app-op to errored for this uid and package, so the screen
        // finds no storage access.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val screen = Robolectric.buildActivity(FileHelperActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence drains every started-for-result intent until the queue returns null, so
        // the settings request is found even if other intents were started first.
        val started = generateSequence { shadowOf(screen).nextStartedActivityForResult?.intent?.action }.toList()
        assertTrue(started.toString(), Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION in started)
        // Without storage access no service may be started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun refusedNotificationsOfferTheSettingsPage() {
        MMKV.initialize(app)
        val screen = Robolectric.buildActivity(FileHelperActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(screen).lastRequestedPermission
        // The screen must ask for exactly one permission, POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // The denial is fed straight back with the same request code, as the system would deliver
        // it.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog must be an AlertDialog whose message is common_permission_alert.
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.common_permission_alert), offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun launchTextReachesTheLoadedPage() {
        withPingServer {
            // ACTION_PROCESS_TEXT with EXTRA_PROCESS_TEXT is how Android hands selected text to an
            // app.
            val intent = Intent(app, FileHelperActivity::class.java).setAction(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "hello there")
            val web = Robolectric.buildActivity(FileHelperActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webview)
            // Waits until the evaluated script mentions the text. The assertion below shows the
            // text is appended to chatInput's innerHTML inside a backtick template literal.
            settle { shadowOf(web).lastEvaluatedJavascript?.contains("hello there") == true }
            assertTrue(shadowOf(web).lastLoadedUrl != null && shadowOf(web).lastEvaluatedJavascript.contains("chatInput.innerHTML += `hello there`"))
        }
    }

    /** Runs [body] with the file helper's port answered by a /ping server (the Go server's part the shadow can't play). */
    private fun withPingServer(body: (port: Long) -> Unit) {
        MMKV.initialize(app)
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A response length of -1 tells HttpExchange that no body follows, so /ping answers with a
        // bare 200.
        server.createContext("/ping") { ex -> ex.sendResponseHeaders(200, -1); ex.close() }
        server.start()
        // AppConfig's port persists beyond this test, so the old value is kept for the finally
        // block.
        val oldPort = AppConfig.fileHelperPort
        AppConfig.setFileHelperPort(server.address.port.toLong())
        try {
            body(server.address.port.toLong())
        } finally {
            // Restored even when the body's assertions fail.
            AppConfig.setFileHelperPort(oldPort)
            server.stop(0)
        }
    }

    @Test
    fun startsServerAndOpensItsLocalPage() {
        withPingServer { port ->
            // as ActivityIntentHandlerActivity.startFileHelper
            val auth = Credentials.basic("u", "p")
            // The URL points at the ping server's port with path /ui, and okhttp's
            // Credentials.basic builds a Basic authorization value from the two strings.
            val intent = Intent(app, FileHelperActivity::class.java).putExtra(AppConstants.openUrlKey, "http://127.0.0.1:$port/ui")
                .putExtra(AppConstants.authorizationHeader, auth)
            val screen = Robolectric.buildActivity(FileHelperActivity::class.java, intent).setup().get()
            // Robolectric only records the service start. The test checks that it targets
            // HttpService, then builds and runs that service itself with flags 0 and start id 1.
            val service = shadowOf(app).nextStartedService
            assertEquals(HttpService::class.java.name, service.component!!.className)
            Robolectric.buildService(HttpService::class.java, service).create().startCommand(0, 1)
            val web = screen.findViewById<WebView>(R.id.webview)
            val end = System.currentTimeMillis() + 10_000
            // Waits up to 10 seconds until the web view has loaded a URL and the ShadowDallevan
            // shadow holds a service.
            while ((shadowOf(web).lastLoadedUrl == null || ShadowDallevan.getService() == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
            }
            // The server the shadow saw must listen on the port taken from AppConfig.
            assertEquals(port, ShadowDallevan.getService().port)
            assertEquals("http://127.0.0.1:$port/ui", shadowOf(web).lastLoadedUrl)
            // The authorization value must travel as an extra header of the page load.
            assertEquals(auth, shadowOf(web).lastAdditionalHttpHeaders[AppConstants.authorizationHeader])
            val shown = screen.findViewById<TextView>(R.id.subtitle).text.toString()
            // The subtitle may be empty or show an http address with dotted digits and the same
            // port.
            assertTrue(shown, shown.isEmpty() || shown.matches(Regex("http://[0-9.]+:$port")))
        }
    }

    @Test
    fun launchersShortcutListOffersTheFileHelper() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MMKV.initialize(app)
        val pick = Intent(Intent.ACTION_CREATE_SHORTCUT)
        // The manifest must register FileHelperActivity for ACTION_CREATE_SHORTCUT so launchers
        // list it.
        assertTrue(app.packageManager.queryIntentActivities(pick, 0).any { it.activityInfo.name == FileHelperActivity::class.java.name })
        val screen = Robolectric.buildActivity(FileHelperActivity::class.java, pick.setClass(app, FileHelperActivity::class.java)).create().get() // finished in onCreate, so the system runs no onResume
        // The screen answers the shortcut request with RESULT_OK and finishes.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun shortcutIsNamedFileTransferAndItsScreenClosesCleanly() {
        MMKV.initialize(app)
        val pick = Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, FileHelperActivity::class.java)
        val controller = Robolectric.buildActivity(FileHelperActivity::class.java, pick).create()
        // The result's EXTRA_SHORTCUT_NAME must be the file_transfer string.
        assertEquals(app.getString(R.string.file_transfer), shadowOf(controller.get()).resultIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        controller.destroy() // the system destroys the finished screen; its web view was never set up
    }

    /** A received photo is copied into a new album; one gone from the received files is skipped and the copy still ends. */
    @Test
    fun receivedPhotoIsCopiedIntoANewAlbum() {
        MMKV.initialize(app)
        val screen = Robolectric.buildActivity(FileHelperActivity::class.java).setup().get()
        // The received file sits in the app's external files folder static_dir; its three bytes
        // only need to arrive unchanged.
        val received = File(screen.getExternalFilesDir("static_dir"), "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Calls downloadFile for a URL under /static/ to open the options dialog, laying its list
        // out by hand so view holders exist. It then picks the copy item, types the album name
        // into the input dialog and confirms. The dialog that appears next is taken as the
        // progress dialog and waited on until it hides.
        fun copy(name: String, album: String) {
            screen.downloadFile("http://127.0.0.1/static/$name", name)
            shadowOf(Looper.getMainLooper()).idle()
            val rows = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // copy to album
            val input = ShadowDialog.getLatestDialog() as MaterialDialog
            input.getInputField().setText(album)
            input.getActionButton(WhichButton.POSITIVE).performClick()
            val progress = ShadowDialog.getLatestDialog()
            settle { !progress.isShowing }
            // Both the input and the progress dialog must have closed.
            assertTrue(!input.isShowing && !progress.isShowing)
        }
        copy("a.png", "Trip")
        // The copy in public DCIM/Trip must hold the same bytes as the received file.
        assertArrayEquals(received.readBytes(), File(Environment.getExternalStoragePublicDirectory("DCIM/Trip"), "a.png").readBytes())
        copy("gone.png", "Trip2")
        // gone.png was never written to static_dir, so no file may appear in DCIM/Trip2, while the
        // helper above still requires the dialogs to close.
        assertFalse(File(Environment.getExternalStoragePublicDirectory("DCIM/Trip2"), "gone.png").exists())
    }
}
