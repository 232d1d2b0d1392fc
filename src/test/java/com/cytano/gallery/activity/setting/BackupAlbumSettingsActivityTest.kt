/*
 * Writes two images into DCIM/Camera and one into Pictures/Screenshots, indexes them, and loads
 * them into the application. It then opens the backup-album settings screen to find the Camera
 * row's switch. Switching it on must leave exactly Camera's album id in BackUpAlbumStore, and a
 * freshly opened screen must show the switch checked. Switching it off again must empty the store.
 * The store is a shared singleton, so it is cleared before the test and again after it.
 */
package com.cytano.gallery.activity.setting

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.backup.BackUpAlbumStore
import app.config.AppConfig
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import media.queryPhotos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** An album switched on for backup is saved where startUpload reads it (BackupUploadTest runs the upload); switching it off drops it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class BackupAlbumSettingsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    private val root = Environment.getExternalStorageDirectory()

    /**
     * Removes every id currently stored; the store reports Long ids but removeIds takes strings.
     */
    private fun clearChoice() = BackUpAlbumStore.INSTANCE.removeIds(BackUpAlbumStore.INSTANCE.ids.map { it.toString() })

    @After
    fun stop() = clearChoice() // the store is a static that outlives this test's application

    private fun image(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Opens a new settings screen on each call and looks in its RecyclerView for the row whose
     * addr text is "Camera". The list fills asynchronously, so up to 200 rounds drain the looper,
     * lay the list out at 480 by 2000 and sleep 10 ms. Rounds after the row appears do nothing. If
     * it never appears, the final !! throws.
     */
    private fun cameraSwitch(): SwitchCompat {
        val list = Robolectric.buildActivity(BackupAlbumSettingsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycle_view)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.addr).text == "Camera" } }
        repeat(200) { if (row() == null) { shadowOf(Looper.getMainLooper()).idle(); list.measure(0, 0); list.layout(0, 0, 480, 2000); Thread.sleep(10) } }
        return row()!!.findViewById(R.id.close)
    }

    @Test
    fun chosenAlbumIsSavedForBackup() {
        MMKV.initialize(app)
        clearChoice()
        image("DCIM/Camera/a.png"); image("DCIM/Camera/b.png"); image("Pictures/Screenshots/s.png")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        app.replacePhotos(queryPhotos(context = app))
        // a.png lives in DCIM/Camera, so its albumId is the Camera album's id.
        val camera = app.photos.first { it.name == "a.png" }.albumId

        val switch = cameraSwitch()
        assertFalse(switch.isChecked)
        switch.performClick()
        // The click must save exactly one id, Camera's, and nothing for Screenshots.
        assertEquals(listOf(camera), BackUpAlbumStore.INSTANCE.ids)
        // A newly opened screen reads the saved choice back, which proves more than the clicked
        // switch's own state.
        assertTrue(cameraSwitch().isChecked)

        // A third screen's switch starts checked, so this click turns backup off.
        cameraSwitch().performClick()
        assertEquals(emptyList<Long>(), BackUpAlbumStore.INSTANCE.ids)
    }
}
