/*
 * Writes three small dated PNG files into two storage folders, indexes them with the test media
 * provider and loads them into the application's photo list. It then hosts PhotoFream in a plain
 * activity and checks its sections, grid and subtitle when grouped by day, then regroups the same
 * photos by month.
 */
package media

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.photo.PhotoFream
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** Images in two folders -> media.queryPhotos (as MainActivity.loadData) -> PhotoFream's day/month sections and grid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PhotoTimelineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * The times are parsed in the JVM's default time zone, so 10:00 and 18:00 on 2024-03-05 fall
     * on the same calendar day.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    private fun image(path: String, time: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The provider copies this time into date_modified and, when the image has no EXIF date,
        // into datetaken.
        setLastModified(day.parse(time)!!.time)
    }

    @Before
    fun seed() {
        MMKV.initialize(app)
        image("DCIM/Camera/a.png", "2024-03-05 10:00"); image("DCIM/Camera/b.png", "2024-03-05 18:00")
        image("Pictures/Screenshots/s.png", "2024-03-20 09:00")
        // This runs after the files are written, because install indexes only the files that are
        // on disk at that moment.
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
    }

    @Test
    fun sectionsByDayThenMonthAndGridFilled() {
        assertEquals(setOf("$root/DCIM/Camera", "$root/Pictures/Screenshots"), MyApplication.app.albumNames.values.toSet())
        AppConfig.config.photoConfig.group = AppConstants.typeNone
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fream = PhotoFream()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fream).commitNow()
        // Runs the work the fragment queued on the main looper, so the adapter has its sections
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        // newest day first: Mar 20 (1 photo), Mar 5 (2 photos)
        val byDay = fream.adapter.sections
        assertEquals(listOf(1, 2), byDay.map { it.items.size })
        assertTrue(byDay[0].title, byDay[0].title.contains("Mar 20"))
        // There are five rows: two day headers plus three photos.
        assertEquals(5, fream.adapter.itemCount)
        // Plain ints used as MeasureSpecs have zero mode bits, which means UNSPECIFIED, with 1080
        // and 1920 as the sizes.
        fream.recyclerView!!.measure(1080, 1920); fream.recyclerView!!.layout(0, 0, 1080, 1920)
        assertTrue(fream.recyclerView!!.childCount >= 5)
        // The subtitle is the total, 3 photos from both folders, followed by the count_photo
        // string.
        assertEquals("3" + app.getString(R.string.count_photo), fream.subtitle)

        AppConfig.config.photoConfig.group = AppConstants.typeTwo
        // Regroups using the changed setting without re-adding the fragment; both days are in
        // March 2024, so this gives one section of 3.
        val byMonth = fream.loadPhotoSections()
        assertEquals(listOf(3), byMonth.map { it.items.size })
        assertTrue(byMonth[0].title, byMonth[0].title.startsWith("2024, March"))
    }
}
