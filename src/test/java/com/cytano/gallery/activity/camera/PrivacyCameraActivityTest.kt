/*
 * Drives PrivacyCameraActivity with its required permissions granted, emptying the private Camera
 * album before and after each test so counts start from zero. A shutter tap is sent as a touch
 * down and up on the capture layout. The main looper is then idled so the save and the thumbnail
 * update run. Results are read from `PrivacyMediaStore` and from the thumbnail button's tag.
 */
package com.cytano.gallery.activity.camera

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.core.AppConstants
import com.cytano.gallery.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The private camera: a shutter tap or volume down saves a photo into the private Camera album; the thumbnail opens it. */
@RunWith(RobolectricTestRunner::class)
class PrivacyCameraActivityTest {
    /**
     * Kept as a field so `clean` can pause, stop and destroy the same activity that `open` set up.
     */
    private val controller = Robolectric.buildActivity(PrivacyCameraActivity::class.java)
    private lateinit var camera: PrivacyCameraActivity

    @Before
    fun open() {
        // Clears anything left from earlier runs; `single()` later needs exactly one photo.
        PrivacyMediaStore.removeAlbumMedia("Camera")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PrivacyCameraActivity.requiredPermissions)
        camera = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun clean() {
        controller.pause().stop().destroy() // the local broadcasts outlive the test's application
        PrivacyMediaStore.removeAlbumMedia("Camera")
    }

    private fun tap() {
        // Both events share `t` as their down time, and the up comes 50 ms later at the same
        // point, 10,10.
        val t = SystemClock.uptimeMillis()
        camera.binding.captureLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        camera.binding.captureLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shutterSavesPhotoIntoPrivateCameraAlbumAndThumbnailOpensIt() {
        tap()
        val photo = PrivacyMediaStore.getAlbumMedias("Camera").single()
        // The file must sit directly in the private album root's Camera folder.
        assertEquals(File(PrivacyMediaStore.getAlbumRoot(), "Camera").absolutePath, File(photo.path).parent)
        assertTrue(File(photo.path).length() > 0)
        // The thumbnail's tag holds the photo just saved; clicking it opens the pager with that
        // path.
        assertEquals(photo.path, (camera.binding.photoViewBtn.tag as PrivacyPhoto).path)
        camera.binding.photoViewBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(camera).nextStartedActivity
        assertEquals(PrivacyPhotoViewPagerActivity::class.java.name, started.component!!.className)
        assertEquals(photo.path, started.getStringExtra(AppConstants.filePathKey))
    }

    @Test
    fun volumeDownTakesPhotoAndVolumeUpCloses() {
        // Volume down counts as a shutter press; volume up finishes the activity.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, PrivacyMediaStore.getAlbumMedias("Camera").size)
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(camera.isFinishing)
    }
}
