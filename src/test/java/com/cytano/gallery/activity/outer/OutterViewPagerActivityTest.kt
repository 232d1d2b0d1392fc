/*
 * Checks how OutterViewPagerActivity handles an ACTION_VIEW from outside the app for a single
 * indexed image. The test writes a 4x3 PNG into Download, indexes that folder in the test media
 * provider, and starts the activity with the image's content URI. The page title fills in
 * asynchronously, so the test polls until it is set. It then checks the toolbar title, that
 * exactly one page exists, and that every action control and the bottom layout are hidden.
 */
package com.cytano.gallery.activity.outer

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** Another app's ACTION_VIEW on an image: shown alone, view-only, titled with its display name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class OutterViewPagerActivityTest {
    @Test
    fun viewIntentShowsImageViewOnlyWithItsName() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MMKV.initialize(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Download")
        File(dir, "shared.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        MediaStoreProvider.install(dir)
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, null)!!.use { it.moveToFirst(); it.getLong(0) })
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png").setClass(app, OutterViewPagerActivity::class.java)
        val screen = Robolectric.buildActivity(OutterViewPagerActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to five seconds of wall time, draining the main looper between 20 ms
        // sleeps, because the title arrives asynchronously.
        while (screen.pageTitle.isEmpty() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals("shared.png", screen.binding.topToolbar.title.toString())
        assertEquals(1, screen.binding.viewPager.adapter!!.itemCount)
        with(screen.binding) {
            // bottomLayout is in the list, so the whole action bar is hidden and not only its
            // buttons.
            listOf(deleteButton, shareButton, moveButton, moreButton, privacyButton, favoriteButton, bottomLayout).forEach { assertEquals(View.GONE, it.visibility) }
        }
    }
}
