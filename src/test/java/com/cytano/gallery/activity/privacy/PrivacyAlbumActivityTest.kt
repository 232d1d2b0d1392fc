/*
 * Tests the private space with a PIN stored. PrivacyAlbumActivity must show the verify dialog
 * rather than setup, and must list the album a photo was scanned into. PrivacyPhotoListActivity,
 * opened with that photo's path, must load it. storePhoto writes a PNG into the Camera folder
 * under the store's album root and registers it after clearing any earlier Camera entries.
 */
package com.cytano.gallery.activity.privacy

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.backup.PrivacyMediaStore
import app.config.OtpVerifyDialog
import app.config.PinDialogFragment
import app.config.PinStorage
import app.core.AppConstants
import com.cytano.gallery.preview.R
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With a PIN set the private space asks to verify it and lists the album a stored photo went into. */
@RunWith(RobolectricTestRunner::class)
class PrivacyAlbumActivityTest {
    private fun storePhoto(): File {
        PrivacyMediaStore.removeAlbumMedia("Camera") // the store is a static that outlives an earlier test's application
        val file = File(PrivacyMediaStore.getAlbumRoot(), "Camera/p.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the file with the store, which files it under the Camera album, as the
        // assertion after the call checks.
        PrivacyMediaStore.scanMedia(file.absolutePath, false)
        return file
    }

    @Test
    fun pinSetOpensAlbumWithStoredPhoto() {
        PinStorage.savePin("1234")
        val file = storePhoto()
        assertEquals(file.absolutePath, PrivacyMediaStore.getAlbumMedias("Camera").single().path)
        ActivityScenario.launch(PrivacyAlbumActivity::class.java).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            val dialogs = activity.supportFragmentManager.fragments
            assertTrue(dialogs.any { it is OtpVerifyDialog } && dialogs.none { it is PinDialogFragment })
            val grid = activity.findViewById<RecyclerView>(R.id.privacy_album_view)
            // the albums load on a background thread
            val end = System.currentTimeMillis() + 5000
            // Waits up to five seconds of real time; each round sleeps, then runs whatever the
            // loader posted to the main thread.
            while (grid.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(1, grid.adapter!!.itemCount)
            assertEquals("Camera", activity.adapter.currentList.single().albumName)
        }
    }

    @Test
    fun photoListShowsTheAlbumsPhoto() {
        val file = storePhoto()
        // filePathKey carries the stored photo's own path; exactly one photo must load across all
        // groups that loadPhotos returns.
        val intent = Intent(ApplicationProvider.getApplicationContext(), PrivacyPhotoListActivity::class.java)
            .putExtra(AppConstants.filePathKey, file.absolutePath)
        ActivityScenario.launch<PrivacyPhotoListActivity>(intent).onActivity { activity ->
            assertEquals(1, activity.loadPhotos().sumOf { it.items.size })
        }
    }
}
