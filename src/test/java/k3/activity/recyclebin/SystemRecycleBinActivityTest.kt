package k3.activity.recyclebin

import android.app.Activity
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider
import java.io.File

/** Trashed MediaStore rows are listed (the list shows, and gives way to the empty view once none are left); restoring one (after the user's consent) brings it back, deleting one removes it. */
@RunWith(RobolectricTestRunner::class)
class SystemRecycleBinActivityTest {
    private fun settle() { repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }

    @Test
    fun trashedRowsAreRestoredOrDeleted() {
        val ctx = RuntimeEnvironment.getApplication()
        val dir = File(ctx.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { File(dir, it).writeBytes(byteArrayOf(1, 2, 3)) }
        val provider = MediaStoreProvider.install(dir)
        val trashed = MediaStore.Files.getContentUri("external")
        ctx.contentResolver.update(trashed, ContentValues().apply { put("is_trashed", 1) }, "_display_name != ?", arrayOf("c.jpg"))

        val controller = Robolectric.buildActivity(SystemRecycleBinActivity::class.java).setup()
        val activity = controller.get()
        settle()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler)
        fun names() = (rv.adapter as MediaAdapter).groups.flatMap { it.items }.map { it.id }
        assertEquals(2, names().size)
        assertEquals(View.VISIBLE, rv.visibility)

        fun act(itemId: Int) {
            val a = rv.adapter as MediaAdapter
            activity.onSelectPosition((0 until a.itemCount).first { a.itemAt(it) != null })
            activity.toolbar!!.menu.performIdentifierAction(itemId, 0)
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            settle()
            provider.approve()
            shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
            settle()
        }
        fun visible() = ctx.contentResolver.query(trashed, arrayOf("_id"), null, null, null)!!.use { it.count }
        val first = names()[0]
        act(R.id.restore_file)
        assertEquals(2, visible())
        assertEquals(1, names().size)
        assertEquals(false, names().contains(first))
        act(R.id.delete)
        assertEquals(0, names().size)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(2, visible())
        assertEquals(false, File(dir, "a.jpg").exists() && File(dir, "b.jpg").exists())
    }
}
