/*
 * Robolectric tests for the private-album photo list. Setup writes two real PNGs into album
 * "LTest" under PrivacyMediaStore's root and registers a record for each. It then opens the list
 * activity on a.png and long-presses a.png's grid cell, so every test starts with one of the two
 * photos selected. Each test fires a toolbar action through menu(), answers the dialog or picker
 * that opens, and checks the files on disk, the store's records, the list and the activity's
 * changed flag. idle() runs after each step so that work posted to the main looper is carried out,
 * and teardown clears the album's records.
 */
package com.cytano.gallery.activity.privacy

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.album2.PhotoHolder
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.config.AppConfig
import app.core.AppConstants
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import media.queryPhotos
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** The private album "LTest" (a.png, b.png): long press selects, then delete, move out and share from the toolbar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PrivacyPhotoListActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var list: PrivacyPhotoListActivity
    private lateinit var a: File
    private lateinit var b: File

    /**
     * Writes a real 4x3 PNG so the file has a nonzero length, then records that length and the
     * given time in the store; a.png gets the larger time (2_000_000 against 1_000_000).
     */
    private fun store(name: String, time: Long) = File(PrivacyMediaStore.getAlbumRoot(), "LTest/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrivacyMediaStore.addMedia(PrivacyPhoto(name, 1, time, length(), time, 0, 0, 4, 3, 0, absolutePath, "LTest", true))
    }

    /**
     * Five rounds of draining the main looper with 20 ms sleeps between them, so results posted
     * back from other threads also get run; one call takes at least 100 ms.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    /**
     * Measures and lays out the grid at 1080x1920 on every call, because a RecyclerView that has
     * not been laid out binds no view holders and findViewHolderForAdapterPosition returns null.
     */
    private fun grid() = list.findViewById<RecyclerView>(R.id.recycler).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    private fun toolbar() = list.findViewById<Toolbar>(R.id.my_toolbar)
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Reloads the photos through the activity and flattens the sections into paths, so tests
     * compare against a fresh load rather than the adapter's current contents.
     */
    private fun shown() = list.loadPhotos().flatMap { it.items }.map { it.currentPath }

    @Before
    fun open() {
        // MMKV is initialized first, ahead of the store and config calls below.
        MMKV.initialize(app)
        // Drops records left by an earlier run so that the album holds exactly the two photos
        // written next.
        PrivacyMediaStore.removeAlbumMedia("LTest")
        AppConfig.config.privacyAlbumPhotoConfig.filterTypes = emptyList()
        a = store("a.png", 2_000_000L); b = store("b.png", 1_000_000L)
        // setup() takes the activity through create, start and resume; the intent extra carries
        // a.png's path.
        list = Robolectric.buildActivity(PrivacyPhotoListActivity::class.java,
            Intent(app, PrivacyPhotoListActivity::class.java).putExtra(AppConstants.filePathKey, a.absolutePath)).setup().get()
        idle()
        // long press on a.png's cell starts the selection with it
        val cell = (0 until grid().adapter!!.itemCount).mapNotNull { grid().findViewHolderForAdapterPosition(it) as? PhotoHolder }
            .first { (it.photoContainer.tag as app.album.api.MediaFile).currentPath == a.absolutePath }
        cell.imageView.performLongClick()
        idle()
        // "(1/2)" proves that exactly one of the two photos is selected before any test runs.
        assertEquals(list.getString(R.string.selected) + "(1/2)", toolbar().title.toString())
    }

    @After
    fun clean() = PrivacyMediaStore.removeAlbumMedia("LTest")

    /**
     * Asserts that the item is visible before invoking it, so a hidden action fails the test
     * instead of running anyway.
     */
    private fun menu(id: Int) { assertTrue(toolbar().menu.findItem(id).isVisible); toolbar().menu.performIdentifierAction(id, 0); idle() }

    @Test
    fun deleteRemovesSelected() {
        menu(R.id.delete)
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(a.exists())
        assertEquals(listOf(b.absolutePath), PrivacyMediaStore.getAlbumMedias("LTest").map { it.path })
        // The sections' item counts are summed because the adapter groups cells into sections; one
        // cell is left.
        assertEquals(1, (grid().adapter as app.album2.PhotoAlbumAdapter).sections.sumOf { it.items.size })
        assertTrue(list.changed)
    }

    @Test
    fun moveOutToPublicAlbum() {
        val root = Environment.getExternalStorageDirectory()
        // Gives Pictures a "Public" folder holding one 8-byte file, so that a public album with
        // that name exists.
        File(root, "Pictures/Public/p.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        // The test provider and the permissions are put in place before queryPhotos runs, and its
        // result is loaded into the app so that the picker can offer "Public".
        MediaStoreProvider.install(File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        menu(R.id.move_out_privacy_album)
        val sheet = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        sheet.measure(1080, 1920); sheet.layout(0, 0, 1080, 1920)
        // Starts at position 1, skipping position 0, and picks the first cell whose views include
        // a TextView reading "Public".
        val cell = (1 until sheet.adapter!!.itemCount).first { i ->
            find(sheet.findViewHolderForAdapterPosition(i)!!.itemView) { it is TextView && it.text.toString() == "Public" } != null }
        sheet.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        val end = System.currentTimeMillis() + 5000
        // The move finishes later, so the looper is drained for up to 5 s until the changed flag
        // flips.
        while (!list.changed && System.currentTimeMillis() < end) idle()
        assertTrue(File(root, "Pictures/Public/a.png").exists())
        // After a fresh reload only b.png is shown.
        assertEquals(listOf(b.absolutePath), shown())
    }

    @Test
    fun shareSendsSelected() {
        menu(R.id.share)
        val end = System.currentTimeMillis() + 3000
        var started: Intent? = null
        // Polls up to 3 s for the started activity; the test then reads the SEND intent wrapped in
        // that activity's EXTRA_INTENT.
        while (started == null && System.currentTimeMillis() < end) { idle(); started = shadowOf(list).nextStartedActivity }
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        // The stream URI ends in a.png, the one selected photo.
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("a.png"))
    }

    /**
     * Depth-first, parent before children; returns the first view that matches, or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
