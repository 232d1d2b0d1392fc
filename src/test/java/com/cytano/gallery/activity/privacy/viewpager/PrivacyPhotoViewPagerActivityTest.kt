/*
 * Robolectric tests for the private single-photo viewer. Setup writes a.png and b.png into private
 * album "VTest" and opens the viewer on a.png. It then advances the main looper by one second so
 * that delayed work runs before any test touches the UI. Each test presses a binding button or a
 * popup item, answers the MaterialDialog or picker that follows, and checks the files on disk,
 * PrivacyMediaStore records and the pager adapter. Both "VTest" and "VOther" are cleared before
 * and after every test, and current() reads the viewer's own current path so that assertions
 * follow whichever photo is showing.
 */
package com.cytano.gallery.activity.privacy.viewpager

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.album.move.AlbumHelper
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.config.AppConfig
import app.core.AppConstants
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import media.queryPhotos
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import testsupport.MediaStoreProvider

/** PrivacyPhotoListActivity tap -> the private viewer over album "VTest" (a.png, b.png), and its actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PrivacyPhotoViewPagerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Both albums are cleared around every test, even though only the move test writes to
     * "VOther".
     */
    private val albums = listOf("VTest", "VOther")
    private lateinit var viewer: PrivacyPhotoViewPagerActivity

    /**
     * Same as a plain PNG writer plus store record, with the album given as a parameter; the
     * file's length goes into the record.
     */
    private fun store(album: String, name: String, time: Long) = File(PrivacyMediaStore.getAlbumRoot(), "$album/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrivacyMediaStore.addMedia(PrivacyPhoto(name, 1, time, length(), time, 0, 0, 4, 3, 0, absolutePath, album, true))
    }

    /**
     * Five drain-and-sleep rounds, giving work posted back from other threads time to arrive and
     * run.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Before
    fun open() {
        MMKV.initialize(app)
        albums.forEach { PrivacyMediaStore.removeAlbumMedia(it) }
        AppConfig.config.privacyAlbumPhotoConfig.filterTypes = emptyList()
        val a = store("VTest", "a.png", 2_000_000L); store("VTest", "b.png", 1_000_000L)
        viewer = Robolectric.buildActivity(PrivacyPhotoViewPagerActivity::class.java,
            Intent(app, PrivacyPhotoViewPagerActivity::class.java).putExtra(AppConstants.filePathKey, a.absolutePath)).setup().get()
        // idleFor moves the paused looper's clock forward by one second, so delayed posts become
        // due; idle() alone runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the delayed title and chrome toggles
        idle()
    }

    @After
    fun clean() = albums.forEach { PrivacyMediaStore.removeAlbumMedia(it) }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Fails the test at once if the viewer reports no current path.
     */
    private fun current() = File(viewer.getCurrentPath()!!)

    @Test
    fun deleteRemovesFileAndRecord() {
        val file = current()
        viewer.binding.deleteButton.performClick()
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        // The record is looked up by the old path and must be gone.
        assertNull(PrivacyMediaStore.getMediaByPath(file.absolutePath))
        assertEquals(1, PrivacyMediaStore.getAlbumMedias("VTest").size)
        // The pager's items shrink to the single remaining path, which is also the viewer's new
        // current path.
        assertEquals(listOf(viewer.getCurrentPath()), (viewer.binding.viewPager.adapter as preview.PhotoPreviewAdapter).items)
    }

    @Test
    fun renameRenamesFileAndRecord() {
        val file = current()
        viewer.binding.moreButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is invoked directly through the shadow, so no popup view has
        // to be laid out or tapped.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.rename))
        // The name is typed without an extension, and the test expects the original ".png" to be
        // kept.
        dialog().getInputField().setText("renamed")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        val renamed = File(file.parentFile, "renamed.png")
        assertTrue(renamed.exists() && !file.exists())
        assertEquals("renamed.png", PrivacyMediaStore.getMediaByPath(renamed.absolutePath)!!.name)
        // The toolbar title follows the new name.
        assertEquals("renamed.png", viewer.binding.topToolbar.title.toString())
    }

    @Test
    fun moveToOtherPrivateAlbum() {
        // o.png gives "VOther" a folder and a photo; its parent folder is where the moved file is
        // expected.
        val other = store("VOther", "o.png", 3_000_000L)
        val file = current()
        viewer.binding.privacyButton.performClick()
        idle()
        // The album picker's RecyclerView is found inside the dialog window and laid out so that
        // its holders are bound, then the cell labelled "VOther" is clicked, skipping position 0.
        val grid = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        val cell = (1 until grid.adapter!!.itemCount).first { i ->
            find(grid.findViewHolderForAdapterPosition(i)!!.itemView) { it is TextView && it.text.toString() == "VOther" } != null }
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        idle()
        val moved = File(other.parentFile, file.name)
        assertTrue(moved.exists() && !file.exists())
        // The moved record keeps the file name but now names "VOther" as its album.
        assertEquals("VOther", PrivacyMediaStore.getMediaByPath(moved.absolutePath)!!.albumName)
        // One page is left in the pager after the photo moves away.
        assertEquals(1, (viewer.binding.viewPager.adapter as preview.PhotoPreviewAdapter).itemCount)
    }

    @Test
    fun moveOutToPublicAlbum() {
        val root = Environment.getExternalStorageDirectory()
        // An 8-byte file makes "Pictures/Public" exist; provider, permissions and the app's photo
        // list are then set up so that "Public" appears in the picker.
        File(root, "Pictures/Public/p.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        MediaStoreProvider.install(File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val file = current()
        viewer.binding.moveButton.performClick()
        idle()
        val grid = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        val cell = (1 until grid.adapter!!.itemCount).first { i ->
            find(grid.findViewHolderForAdapterPosition(i)!!.itemView) { it is TextView && it.text.toString() == "Public" } != null }
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        val end = System.currentTimeMillis() + 5000
        // The move out ends when the private record is gone, so the test polls for that for up to
        // 5 s; the extra idle lets the viewer's follow-up updates run.
        while (PrivacyMediaStore.getMediaByPath(file.absolutePath) != null && System.currentTimeMillis() < end) idle()
        idle()
        assertTrue(File(root, "Pictures/Public/${file.name}").exists())
        assertNull(PrivacyMediaStore.getMediaByPath(file.absolutePath))
        assertEquals(1, (viewer.binding.viewPager.adapter as preview.PhotoPreviewAdapter).itemCount)
    }

    @Test
    fun detailsShowNameAndPath() {
        val file = current()
        // Grants what AlbumHelper.requiredPermissions returns before the details dialog opens.
        shadowOf(app).grantPermissions(*AlbumHelper.requiredPermissions())
        viewer.binding.detailButton.performClick()
        idle()
        // Finds the TextView that contains the full path, then checks it for the name line in the
        // "<label> : <name>" form; the text is passed as the failure message.
        val text = (find(dialog().window!!.decorView) { it is TextView && it.text.contains(file.absolutePath) } as TextView).text.toString()
        assertTrue(text, text.contains(app.getString(R.string.file_name) + " : " + file.name))
    }

    @Test
    fun shareStartsChooserWithFile() {
        viewer.binding.shareButton.performClick()
        idle()
        val started = shadowOf(viewer).nextStartedActivity!!
        // Accepts either a chooser wrapping the SEND intent or a bare SEND intent.
        val send = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith(current().name))
    }

    @Test
    fun rotateRightTurnsThePage() {
        viewer.binding.moreButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.right_ration))
        idle()
        // The pager's first child is cast to RecyclerView, and its layout manager gives the page
        // view at currentItem.
        val page = (viewer.binding.viewPager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(viewer.binding.viewPager.currentItem)!!
        val view = page.findViewById<com.github.panpf.zoomimage.GlideZoomImageView>(R.id.sp_image)
        // One right turn leaves a rotation of exactly 90 degrees (tolerance 0).
        assertEquals(90f, view.zoomable.transformState.value.rotation, 0f)
    }

    /**
     * Depth-first, parent before children; returns the first match or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
