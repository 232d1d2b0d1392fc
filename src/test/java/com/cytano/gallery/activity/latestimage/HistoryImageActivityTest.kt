/*
 * Checks that showing a photo in ViewPagerActivity records it in `HistoryImagesStore` and that
 * HistoryImageActivity then lists it. It also checks that the same screen shows `OtpVerifyDialog`
 * once a PIN is saved and the safe-check switch is on. Setup writes two PNGs, loads them through
 * the test media provider, and empties the history and PIN. The history screen fills its list
 * asynchronously, so `settle` idles until `listed`, which flattens the adapter's buckets, returns
 * items.
 */
package com.cytano.gallery.activity.latestimage

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.config.OtpVerifyDialog
import app.config.PinStorage
import app.event.HistoryImages
import app.store.HistoryImagesStore
import com.cytano.gallery.MyApplication
import com.cytano.gallery.pagerview.ViewPagerActivity
import com.tencent.mmkv.MMKV
import java.io.File
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** Opening a photo in the viewer records it in HistoryImagesStore; the history screen then lists it, behind the PIN when one is set. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class HistoryImageActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()

    /**
     * Up to 100 rounds of idle and a 20 ms sleep, about 2 s, stopping as soon as `until` holds. If
     * it never holds, the test goes on and its assertion fails.
     */
    private fun settle(until: () -> Boolean) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    private fun listed(activity: HistoryImageActivity) =
        (activity.recyclerView!!.adapter as HistoryImageAdapter).buckets.flatMap { it.images }

    @Test
    fun viewedPhotoIsRecordedAndListed() {
        MMKV.initialize(app)
        listOf("DCIM/Camera/a.png", "DCIM/Camera/b.png").forEach { p ->
            File(root, p).apply { parentFile!!.mkdirs() }.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        MediaStoreProvider.install(File(root, "DCIM"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        HistoryImagesStore.save(HistoryImages())
        // An empty PIN lets the first history screen open without verification.
        PinStorage.savePin("")
        val b = MyApplication.app.photos.first { it.name == "b.png" }

        // Only setup is needed: opening b in the pager is what writes the history record.
        Robolectric.buildActivity(ViewPagerActivity::class.java, Intent(app, ViewPagerActivity::class.java).putExtra("imageId", b.id)).setup()
        // Records keep the id as a string, so exactly one entry matching b's id as text and its
        // path is expected.
        assertEquals(listOf(b.id.toString() to b.currentPath), HistoryImagesStore.load().records().map { it.imageId() to it.path() })

        val history = Robolectric.buildActivity(HistoryImageActivity::class.java).setup().get()
        settle { listed(history).isNotEmpty() }
        // The adapter's entries carry the id as a number.
        assertEquals(listOf(b.id to b.currentPath), listed(history).map { it.mediaId to it.path })
        val grid = history.recyclerView!!
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        // Layout binds the rows, so at least one child view must exist.
        assertTrue(grid.childCount >= 1)

        PinStorage.savePin("1234")
        // AppConfig keeps the store it opened first in this JVM (an earlier test's context): write the switch there.
        val config = AppConfig::class.java.getDeclaredField("store").apply { isAccessible = true }.get(AppConfig) as MMKV
        // Turns on the safe check that, together with the saved PIN, makes the screen ask for
        // verification.
        config.putBoolean("safe_check", true)
        val locked = Robolectric.buildActivity(HistoryImageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(locked.supportFragmentManager.fragments.any { it is OtpVerifyDialog })
        // The PIN and the switch persist in MMKV, so both are cleared for later tests.
        PinStorage.savePin("")
        config.putBoolean("safe_check", false)
    }
}
