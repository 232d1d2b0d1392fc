package testsupport

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import app.media.MediaUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's MediaStore reads and writes, answered by the stand-in over files written here. */
@RunWith(RobolectricTestRunner::class)
class MediaStoreProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val root = Environment.getExternalStorageDirectory()

    private fun image(dir: String, name: String) = File(root, "$dir/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun bucketQueryAndDisplayNameHelper() {
        val a = image("DCIM/Camera", "a.png"); image("DCIM/Camera", "b.png"); image("Pictures/Screenshots", "s.png")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        // the form of MediaQueryBuilder.queryCursor: media types and bucket ids as ? arguments, "_id ASC "
        val bucket = a.parent!!.lowercase().hashCode().toString()
        val rows = context.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id", "_data", "width"),
            " media_type in (?,? ) and bucket_id in (? )", arrayOf("1", "3", bucket), "_id ASC ")!!.use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getLong(0), c.getString(1), c.getInt(2)) else null }.toList()
        }
        assertEquals(listOf("a.png", "b.png"), rows.map { File(it.second).name })
        assertEquals(4, rows[0].third)
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows[0].first)
        assertEquals("a.png", MediaUtil.getDisplayName(context, uri))
    }

    @Test
    fun renameMovesFileAndDeleteRemovesRow() {
        val f = image("Pictures/Screenshots", "s.png")
        val id = MediaStoreProvider.install().scan(File(root, "Pictures")).single()
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        assertEquals(1, context.contentResolver.update(uri, ContentValues().apply { put("_display_name", "t.png") }, null, null))
        assertFalse(f.exists())
        assertEquals("t.png", MediaUtil.getDisplayName(context, uri))
        assertTrue(File(f.parent, "t.png").exists())
        assertEquals(1, context.contentResolver.delete(MediaStore.Files.getContentUri("external"), "_id = (" + id + ")", null))
        assertEquals(null, MediaUtil.getDisplayName(context, uri))
    }
}
