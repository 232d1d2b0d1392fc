/*
 * Each test seeds a 60x40 green PNG in DCIM/Camera and registers it with the test MediaStore
 * provider. The first two tests go through edit, which opens PhotoEditorActivity with the
 * MediaStore URI as both the original and the uCrop input and a cache JPEG as the output. It then
 * runs the first toolbar action and picks a dialog row: row 1 saves a new image and row 0
 * overwrites. The third test drives PhotoEditorViewModel directly with a work file that does not
 * exist. The overwrite must then fail, the original bytes must come back, and no ".original"
 * backup may remain.
 */
package k3.activity.editor

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.yalantis.ucrop.UCrop
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** Cropping in the photo editor and saving writes the edit: as a new MediaStore image, or over the original. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * All three tests write green.png into this folder.
     */
    private val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")

    /**
     * Up to 200 idle rounds with 20 ms sleeps, returning early when until holds.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    /**
     * Depth-first search for the first view matching the predicate, or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Lists the DISPLAY_NAME of every image row; generateSequence ends at the first null, which
     * comes when the cursor is exhausted.
     */
    private fun names() = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /** Opens the editor on a seeded 60x40 green photo, presses Crop and picks [choice]; returns the photo's uri and the finished activity. */
    private fun edit(choice: Int): Pair<Uri, PhotoEditorActivity> {
        val file = File(dir, "green.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val id = MediaStoreProvider.install().scan(dir).single()
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        // uCrop's output file in the editor work folder; its parent must exist before the editor
        // writes there.
        val work = File(app.cacheDir, "image-editor/edit.jpg").apply { parentFile!!.mkdirs() }
        // "editor.original_uri" names the image a save writes back to, kept apart from the uCrop
        // input even though both are the same URI here.
        val intent = Intent(app, PhotoEditorActivity::class.java).putExtra("editor.original_uri", uri)
            .putExtra(UCrop.EXTRA_INPUT_URI, uri).putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(work))
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = find(activity.window.decorView) { it is Toolbar } as Toolbar
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(choice)
        // The save runs in the background and finishes the activity when it completes.
        settle { activity.isFinishing }
        return uri to activity
    }

    @Test
    fun savedCopyIsANewImageBesideTheOriginal() {
        val (uri, activity) = edit(1)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val copy = shadowOf(activity).resultIntent.data!!
        // single fails unless exactly one row other than the original exists.
        val copyName = names().single { it != "green.png" }
        // The copy is named from the original's base name with "_edit_" and a .jpg extension.
        assertTrue(copyName, copyName.startsWith("green_edit_") && copyName.endsWith(".jpg"))
        // A default of true means a missing extra fails the check.
        assertEquals(false, shadowOf(activity).resultIntent.getBooleanExtra("replaced", true))
        val bitmap = app.contentResolver.openInputStream(copy)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(60 to 40, bitmap.width to bitmap.height)
        // The centre pixel (30, 20) must still be green: the green channel above 200 and red below
        // 50.
        val px = bitmap.getPixel(30, 20)
        assertTrue(Color.green(px) > 200 && Color.red(px) < 50)
        assertTrue(File(dir, "green.png").exists())
        assertFalse(uri == copy)
    }

    @Test
    fun overwriteReplacesTheOriginalAndLeavesNoBackup() {
        val (uri, activity) = edit(0)
        // An overwrite returns the original URI and adds no new row.
        assertEquals(uri, shadowOf(activity).resultIntent.data)
        assertEquals(listOf("green.png"), names())
        // The original PNG now holds the editor's JPEG.
        val head = File(dir, "green.png").inputStream().use { it.readNBytes(2) }
        assertEquals(listOf(0xFF, 0xD8), head.map { it.toInt() and 0xFF })
        // After success, the backup beside the work file is removed.
        assertFalse(File(app.cacheDir, "image-editor/edit.jpg.original").exists())
    }

    @Test
    fun failedOverwriteRestoresTheOriginal() {
        val file = File(dir, "green.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val before = file.readBytes()
        val id = MediaStoreProvider.install().scan(dir).single()
        val model = PhotoEditorViewModel(app)
        model.originalUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        // The work file is gone, so writing it over the original fails after the original was opened for writing.
        model.outputFile = File(app.cacheDir, "image-editor/missing.jpg").apply { parentFile!!.mkdirs() }
        model.save(true, false)
        // The model returns to IDLE even after a failed write, which ends the wait.
        settle { model.state.value == EditorState.IDLE }
        assertEquals(EditorState.IDLE, model.state.value)
        // Byte-for-byte equality shows the original was put back after being opened for writing.
        assertArrayEquals(before, file.readBytes())
        assertFalse(File(app.cacheDir, "image-editor/missing.jpg.original").exists())
    }
}
