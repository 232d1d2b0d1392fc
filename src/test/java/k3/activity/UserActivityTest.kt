/*
 * Starts UserActivity and inspects its WebView through the Robolectric shadow. It checks the
 * loaded URL and the JavaScript interfaces registered as "vipinfo" and "device". It also checks
 * the script evaluated when the logout menu action fires. MMKV is initialized before the activity
 * is built.
 */
package k3.activity

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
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
import org.robolectric.annotation.Config

/** The account page opens the VIP site with the device and (unpaid) VIP objects; log out clears the page's token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class UserActivityTest {
    @Test
    fun accountPageLoadsAndLogsOut() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webview))
        assertEquals("https://vip.photoviewer.example/", web.lastLoadedUrl)
        // getVipInfo returns a JSON string; it is parsed here to read foreverSub, which is false
        // with no purchase.
        val vip = JSONObject((web.getJavascriptInterface("vipinfo") as UserPageClients.VipInfoBridge).getVipInfo())
        assertFalse(vip.getBoolean("foreverSub"))
        assertTrue(web.getJavascriptInterface("device") is UserPageClients.DeviceBridge)

        // performIdentifierAction runs the toolbar's menu handler as a tap would; the shadow keeps
        // the last evaluateJavascript text, which must include the localStorage clear.
        activity.findViewById<Toolbar>(R.id.my_toolbar).menu.performIdentifierAction(R.id.logout, 0)
        assertTrue(web.lastEvaluatedJavascript.contains("localStorage.clear()"))
    }
}
