/*
 * Checks the feedback screen's WebView and its JavaScript bridge. The screen loads a fixed
 * feedback URL and titles the toolbar with R.string.app_feedback. The local call helper posts
 * plugin-call JSON to the "feedbackBridge" interface, then polls the last evaluated script until
 * the answer carrying the same callbackId appears. It decodes that answer as JSON, which lets the
 * test check app info, the rejection of an unknown method, and closing the screen.
 */
package com.cytano.gallery.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.preview.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Feedback: the settings entry opens the feedback page, whose JS bridge gets the app's info and closes the screen. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @Test
    fun pageGetsAppInfoAndClosesScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the intent of feedback_preferences.xml
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
        val web = screen.getWebView()
        // The page address is fixed and does not depend on the intent.
        assertEquals("https://feedback.sample-app.example/", shadowOf(web).lastLoadedUrl)
        assertEquals(app.getString(R.string.app_feedback), screen.getToolbar().title.toString())
        // The interface must be registered under this name and be a JsBridge, or the cast fails.
        val bridge = shadowOf(web).getJavascriptInterface("feedbackBridge") as JsBridge
        // as native-bridge.js posts a plugin call and reads the answer given to window.Capacitor.fromNative
        fun call(id: String, method: String): JSONObject {
            // The message carries a callbackId, the plugin id "feedback", the method name and
            // empty options. The callbackId is what matches the answer to this call.
            bridge.postMessage("""{"callbackId":"$id","pluginId":"feedback","methodName":"$method","options":{}}""")
            // Waits up to 5 s for an answer that mentions this callbackId, idling the main looper
            // every 20 ms so answers posted back to it get evaluated.
            val end = System.currentTimeMillis() + 5_000
            while (shadowOf(web).lastEvaluatedJavascript?.contains("\"callbackId\":\"$id\"") != true && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            // Strips the window.Capacitor.fromNative( wrapper and its closing parenthesis, leaving
            // the JSON argument of the answer.
            return JSONObject(shadowOf(web).lastEvaluatedJavascript.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
        }
        val info = call("1", "getAppInfo")
        assertTrue(info.toString(), info.getBoolean("success"))
        val data = info.getJSONObject("data")
        assertEquals("settings", data.getString("entry"))
        // The page must receive the install_id stored in the "feedback" preferences, so both must
        // match.
        assertEquals(app.getSharedPreferences("feedback", 0).getString("install_id", null), data.getString("installId"))
        assertFalse(call("3", "noSuchMethod").getBoolean("success")) // an unknown call is rejected, so the page's call settles
        // closePage succeeds and, in the same call, finishes the activity.
        assertTrue(call("2", "closePage").getBoolean("success"))
        assertTrue(screen.isFinishing)
    }
}
