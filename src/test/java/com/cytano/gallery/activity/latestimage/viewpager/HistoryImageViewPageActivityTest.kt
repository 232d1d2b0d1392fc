/*
 * Exercises the history pager screen. Each test fills MyApplication's photo library and the
 * history store, starts HistoryImageViewPageActivity on the record with UUID u3, and checks its
 * pages, titles and bottom-bar actions. Pages come from history records matched against the
 * library, so a record with no library photo gets no page. The open helper backs two photos with
 * real files indexed by the test MediaStoreProvider and keeps the id of c.jpg in shown, which the
 * share, delete, open-with, detail and move checks compare against. Deleting from the bar drops
 * only the history record, while confirming the detail button's dialog sends the file itself to
 * the recycle bin.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.album.api.Photo
import app.event.HistoryImages
import app.store.HistoryImagesStore
import com.cytano.gallery.MyApplication
import history.HistoryRecord
import androidx.appcompat.app.AlertDialog
import android.os.Environment
import java.io.File
import testsupport.MediaStoreProvider
import android.content.DialogInterface
import android.view.View
import android.widget.PopupMenu
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class HistoryImageViewPageActivityTest {
    /**
     * Builds a library Photo whose content URI and path come from the id and the name; every other
     * constructor value is fixed and identical for every photo.
     */
    private fun photo(id: Long, name: String) =
        Photo(id, name, 1, 5, 10, 0, 0, id * 1000, 7, "", 0, 4, 3, Uri.parse("content://media/external/images/media/$id"), "", 0, "/sdcard/x/$name")

    @Test
    fun pagesTheHistoryRecordsAndTitlesThePosition() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        MyApplication.app.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg"), photo(2, "b.jpg"), photo(3, "c.jpg"))) }
        // photo() passes 7 to every Photo; albumNames gets /sdcard/x under that key, the folder
        // that holds every record path.
        MyApplication.app.albumNames[7L] = "/sdcard/x"
        // Record 9 names no library photo, so it gets no page.
        HistoryImagesStore.save(HistoryImages(mutableListOf(HistoryRecord("1", "u1", "/sdcard/x/a.jpg"),
            HistoryRecord("9", "u9", "/sdcard/x/z.jpg"), HistoryRecord("3", "u3", "/sdcard/x/c.jpg"))))
        // Only the fileUUID extra is given, and it chooses the start page.
        val intent = Intent(ApplicationProvider.getApplicationContext(), HistoryImageViewPageActivity::class.java).putExtra("fileUUID", "u3")
        val activity = Robolectric.buildActivity(HistoryImageViewPageActivity::class.java, intent).setup().get()
        val adapter = activity.binding.viewPager.adapter as adapter.HistoryImageViewPagerAdapter
        // Pages are compared as a set, since their order is not under test; the start index is
        // looked up below instead of being assumed.
        assertEquals(setOf("u1", "u3"), adapter.items().map { it.uuid() }.toSet())
        val start = adapter.items().indexOfFirst { it.uuid() == "u3" }
        assertEquals(start, activity.binding.viewPager.currentItem)
        // The subtitle is the one-based position over the page count: u3 at index start shows
        // start+1 out of 2 pages, because the z.jpg record was dropped.
        assertEquals("${start + 1}/2", activity.binding.toolbar.subtitle.toString())
        assertEquals("c.jpg", activity.binding.toolbar.title.toString())
    }

    /**
     * Provider id of c.jpg, set by open() and read by the action tests.
     */
    private var shown = 0L
    private fun open(): HistoryImageViewPageActivity {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        val dir = File(Environment.getExternalStorageDirectory(), "x").apply { mkdirs() }
        // The files hold 8 zero bytes each; the provider scan is what gives them ids.
        listOf("a.jpg", "c.jpg").forEach { File(dir, it).writeBytes(ByteArray(8)) }
        // The second id destructured, c's, is also kept in shown, which matches the u3 record the
        // activity opens on.
        val (a, c) = MediaStoreProvider.install().scan(dir).also { shown = it[1] }
        MyApplication.app.photos.apply { clear(); addAll(listOf(photo(a, "a.jpg"), photo(c, "c.jpg"))) }
        MyApplication.app.albumNames[7L] = dir.path
        // Record ids are the provider ids as strings, so each record matches its library photo.
        HistoryImagesStore.save(HistoryImages(mutableListOf(HistoryRecord("$a", "u1", "$dir/a.jpg"), HistoryRecord("$c", "u3", "$dir/c.jpg"))))
        val intent = Intent(ApplicationProvider.getApplicationContext(), HistoryImageViewPageActivity::class.java).putExtra("fileUUID", "u3")
        return Robolectric.buildActivity(HistoryImageViewPageActivity::class.java, intent).setup().get()
    }

    @Test
    fun sharesTheShownPhoto() {
        val activity = open()
        activity.binding.shareButton.performClick()
        // Share starts a chooser; the wrapped ACTION_SEND carries the shown photo's content URI as
        // its stream.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse("content://media/external/images/media/$shown"), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun deleteDropsOnlyTheShownRecordAndItsPage() {
        val activity = open()
        // The bar's delete asks for confirmation. After the positive button and a looper drain,
        // only u1 remains in both the store and the pager.
        activity.binding.deleteButton.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("u1"), HistoryImagesStore.load().records().map { it.uuid() })
        assertEquals(listOf("u1"), (activity.binding.viewPager.adapter as adapter.HistoryImageViewPagerAdapter).items().map { it.uuid() })
        // c.jpg is still the last library photo, so this delete removes the history record but not
        // the media.
        assertEquals(shown, MyApplication.app.photos.last().id) // the photo itself stays
    }

    @Test
    fun moreMenuOpensThePhotoWithAnotherApp() {
        val activity = open()
        activity.binding.moreButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Invokes the popup's listener directly with the menu item, as a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.open_by_other_app))
        val started = shadowOf(activity).nextStartedActivity
        // Accepts the view intent either bare or wrapped in a chooser.
        val view = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("content://media/external/images/media/$shown"), view.data)
    }

    @Test
    fun detailDeleteBinsTheFileAndDropsItsPage() {
        val activity = open()
        val file = File(Environment.getExternalStorageDirectory(), "x/c.jpg")
        activity.binding.detailButton.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(file.exists())
        // The bin's newest entry must keep the original path and point at a current file that
        // exists.
        val binned = app.store.RecycleBinStore.load(app.store.RecycleBinStore.mmkv()).photos.last()
        assertEquals(file.path, binned.originPath)
        assertTrue(File(binned.currentPath).exists())
        assertEquals(listOf("u1"), (activity.binding.viewPager.adapter as adapter.HistoryImageViewPagerAdapter).items().map { it.uuid() })
        assertTrue(MyApplication.app.photos.none { it.id == shown })
    }

    @Test
    fun rotateMenuTurnsTheShownPageBy90() {
        val activity = open()
        // Lays the pager out so the current page's view exists before rotateTarget looks it up.
        activity.binding.viewPager.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        val zoom = activity.rotateTarget() as com.github.panpf.zoomimage.GlideZoomImageView
        fun turn(id: Int) {
            activity.binding.moreButton.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // A right turn adds 90 and a left turn subtracts 90, with the angle kept within one full
        // turn: 90 - 90 - 90 = -90, which is read back as 270.
        turn(R.id.right_ration)
        assertEquals(90f, zoom.zoomable.transformState.value.rotation, 0f)
        turn(R.id.left_ration); turn(R.id.left_ration)
        assertEquals(270f, zoom.zoomable.transformState.value.rotation, 0f)
    }

    @Test
    fun moveButtonHandsThePhotoToAnEditor() {
        val activity = open()
        // Media permissions are granted before the move button is pressed; confirming the
        // MaterialDialog that follows must start an edit intent.
        shadowOf(activity.application).grantPermissions(*app.config.AppConfig.mediaPermissions)
        activity.binding.moveButton.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        dialog.getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // Whether the intent is bare or inside a chooser, it must be ACTION_EDIT on image/jpeg,
        // with a URI whose id is c.jpg's provider id.
        val edit = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals("image/jpeg", edit.type)
        assertEquals(shown, android.content.ContentUris.parseId(edit.data!!))
    }
}
