/*
 * Launches ZhiActivity twice under Robolectric with native graphics. The first launch uses the
 * default locale and checks the starting page and the three-page cycle of titles. The second
 * launch comes after the app language is switched to Simplified Chinese, so the language must be
 * set before that launch. It checks the other starting page and the save button. The save finishes
 * asynchronously, so the test pumps the main looper until the shadow media scanner records a path,
 * then inspects the single file under DCIM/pay_img.
 */
package com.evvolor.minipay

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import com.cytano.gallery.preview.R
import com.hjq.language.MultiLanguages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.util.Locale

/** English opens on PayPal, Chinese on WeChat; background taps cycle the pages; WeChat's button saves the QR card as a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZhiActivityTest {
    /**
     * Shared by both launches and used for string lookups, so expected titles resolve under
     * whichever app language is current.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Creates, resumes and shows the activity with a default PayConfig under "pay_config";
     * visible() attaches the window so views can be clicked and drawn.
     */
    private fun start() = Robolectric.buildActivity(ZhiActivity::class.java,
        Intent(ctx, ZhiActivity::class.java).putExtra("pay_config", PayConfig())).setup().visible().get()

    @Test
    fun localePicksPageTapsCycleButtonSavesQr() {
        val en = start()
        fun title() = en.titleView.text.toString()
        assertEquals(ctx.getString(R.string.paypay_title), title())
        // Each background click advances one page; the third click brings back the first title, so
        // the cycle has exactly three pages in this order.
        en.bgLayout.performClick()
        assertEquals(ctx.getString(R.string.wei_zhi_title), title())
        en.bgLayout.performClick()
        assertEquals(ctx.getString(R.string.ali_zhi_title), title())
        en.bgLayout.performClick()
        assertEquals(ctx.getString(R.string.paypay_title), title())

        MultiLanguages.setAppLanguage(ctx, Locale.SIMPLIFIED_CHINESE)
        val zh = start()
        assertEquals(ctx.getString(R.string.wei_zhi_title), zh.titleView.text.toString())
        zh.findViewById<View>(R.id.zhi_btn).performClick()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pay_img")
        // Up to 50 rounds of idling plus 20 ms sleeps, about one second, stopping early once the
        // scanner holds a path; work that posts back to the main thread needs both.
        repeat(50) { if (ShadowMediaScannerConnection.getSavedPaths().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        // single() fails on zero or several files, so the save must write exactly one.
        val png = dir.listFiles()!!.single()
        assertEquals(listOf(png.path), ShadowMediaScannerConnection.getSavedPaths().toList())
        // Bytes 1 to 3 of a PNG file spell PNG in ASCII, so this checks the content and not only
        // the name.
        assertTrue(png.name.endsWith("weixin_qa.png") && png.readBytes().copyOfRange(1, 4).decodeToString() == "PNG")
    }
}
