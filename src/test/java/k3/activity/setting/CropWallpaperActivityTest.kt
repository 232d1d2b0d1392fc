/*
 * Checks that the wallpaper crop action resolves to CropWallpaperActivity and that choosing the
 * home screen sets the framed picture as wallpaper. A 40x30 red PNG is saved under DCIM/Camera and
 * scanned into the test media provider to get a content URI, which is sent with the action. The
 * test waits for the image to load, taps set, picks the first dialog item and then polls the
 * shadow WallpaperManager. Native graphics mode makes PNG encoding, decoding and getPixel work on
 * real pixel data.
 */
package k3.activity.setting

import android.app.AlertDialog
import android.app.Application
import android.app.WallpaperManager
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** The viewer's "set as wallpaper" intent opens this screen, and choosing the home screen sets the framed picture as wallpaper. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropWallpaperActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Idles the main looper and sleeps 20 ms between checks, up to 200 rounds (about 4 s plus idle
     * time), so loading off the main thread can finish; on timeout it returns quietly and the next
     * assertion fails instead.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    @Test
    fun chosenHomeScreenGetsTheFramedPicture() {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/red.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val id = MediaStoreProvider.install().scan(file.parentFile!!).last()
        // The scanned row id becomes a MediaStore content URI, the form the intent carries as its
        // data.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        val intent = Intent(AppConstants.wallpaperCropAction).setDataAndType(uri, "image/png")
        // single() fails when no activity or more than one activity handles this action with this
        // data and type.
        assertEquals(CropWallpaperActivity::class.java.name, app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name)

        val activity = Robolectric.buildActivity(CropWallpaperActivity::class.java, intent).setup().visible().get()
        settle { activity.zoomImageView.drawable != null }
        activity.findViewById<TextView>(R.id.crop_btn_set).performClick()
        // Picks dialog item 0; the checks below show it sets the system wallpaper and leaves the
        // lock wallpaper unset.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        settle { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        val wallpaper = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // The wallpaper is as wide as the view, not 40 px like the source, so it is the framed
        // view area scaled up; its centre pixel must still be red.
        assertEquals(activity.zoomImageView.width, wallpaper.width)
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2))
        assertEquals(null, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        // Setting the wallpaper ends by finishing the screen, which can happen after the bitmap is
        // stored, so this is polled too.
        settle { activity.isFinishing }
        assertEquals(true, activity.isFinishing)
    }
}
