/*
 * Seeds a blue 30x50 PNG under Pictures/Shared and registers it with the test provider. It then
 * sends an ACTION_EDIT for its content URI, which must resolve only to ImageEditActivity. The host
 * copies the input into cache/image-editor as a .input file and starts PhotoEditorActivity for a
 * result. The test builds that editor from the started intent, runs its first toolbar action and
 * picks dialog row 1. It then hands the editor's result back to the host by hand. The host must
 * answer RESULT_OK with a new URI that decodes to the same size, keep the original file and empty
 * its work folder.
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
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import java.io.File
import org.junit.Assert.assertEquals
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

/** Another app's ACTION_EDIT: the image is copied to the work folder, edited in the photo editor, and the saved copy handed back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Up to 200 rounds of idling with 20 ms sleeps, about four seconds, returning once until
     * holds.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    /**
     * Depth-first search that returns the first matching view or null; the toolbar is found by
     * type because no id is used.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    @Test
    fun editRequestReturnsTheSavedCopy() {
        val dir = File(Environment.getExternalStorageDirectory(), "Pictures/Shared")
        val file = File(dir, "blue.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // scan returns the ids of the images it registered; single() requires exactly one.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.install().scan(dir).single())
        val request = Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/png")
        // The manifest must route this edit intent to ImageEditActivity and to no other activity.
        assertEquals(ImageEditActivity::class.java.name, app.packageManager.queryIntentActivities(request, 0).single().activityInfo.name)

        val host = Robolectric.buildActivity(ImageEditActivity::class.java, request).setup().get()
        // The host starts the editor only after its background copy, so the test waits for that
        // launch.
        settle { shadowOf(host).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(PhotoEditorActivity::class.java.name, started.component!!.className)
        val work = File(app.cacheDir, "image-editor").listFiles()!!.map { it.name }
        // The list of work file names is the failure message.
        assertTrue(work.toString(), work.any { it.endsWith(".input") })

        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, started).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = find(editor.window.decorView) { it is Toolbar } as Toolbar
        // Runs the first toolbar item, which opens the save choices dialog.
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 is the choice that saves a new copy, as in PhotoEditorActivityTest; row 0 there
        // overwrites.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        settle { editor.isFinishing }

        // Robolectric does not link the two activities, so the editor's recorded result code and
        // intent are delivered to the host explicitly.
        shadowOf(host).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        settle { host.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        val copy = shadowOf(host).resultIntent.data!!
        // The caller gets the saved copy, not its own image back.
        assertTrue(copy != uri)
        val bitmap = app.contentResolver.openInputStream(copy)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(30 to 50, bitmap.width to bitmap.height)
        assertTrue(File(dir, "blue.png").exists())
        // The host deletes its work files once the result is returned.
        assertEquals(emptyList<String>(), File(app.cacheDir, "image-editor").listFiles()!!.map { it.name })
    }
}
