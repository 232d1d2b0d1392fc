/*
 * Drives MainActivity under Robolectric. Tests write small PNGs and a dummy mp4 under external
 * storage, point MediaStoreProvider at their folders, grant media access and consent, then act
 * through the toolbar menu, bottom navigation, dialogs and grid cells. Loading and inflation
 * finish off the main thread, so settle pumps the main looper and RecyclerViews are measured and
 * laid out by hand before their children are read. Choices live in persistent stores that outlast
 * a test: init resets the shared ones, and tests that change others put them back. A second launch
 * proves a choice was saved.
 */
package com.cytano.gallery

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.config.SettingsStore
import app.store.HiddenAlbums
import app.config.LicenseDialogFragment
import app.core.AppConstants
import app.album.api.PhotoBatch
import app.store.PhotoDataStore
import app.backup.PrivacyMediaStore
import app.netdisk.FlagMap
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan
import com.cytano.gallery.preview.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import app.album.move.AlbumHelper
import app.album.move.AppThemeUtil
import com.cytano.gallery.activity.ExcludeAlbumActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** The start: consent gate, album tab cells, and toolbar choices read back by the photo tab, all through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Test media is written under this root, and MediaStoreProvider is pointed at its DCIM and
     * Pictures subfolders.
     */
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun init() {
        // MMKV must be initialized before the config and photo stores below read or write their
        // values.
        MMKV.initialize(app)
        // An empty saved batch keeps photos cached by an earlier test from filling the photo tab
        // on start.
        PhotoDataStore.save(PhotoBatch(emptyList<Any>()))
        MyApplication.app.replacePhotos(emptyList<app.album.api.Photo>())
        // Resets which tab the start opens on and the photo sort direction, since tests change
        // both and the saved values persist.
        AppConfig.config.themeConfig.lastfragment = 0; AppConfig.config.photoConfig.descOrAsc = 0; AppConfig.save()
    }

    /**
     * Runs 20 rounds of idling the main looper with a 25 ms sleep each, roughly half a second.
     * This lets background work post its results back and be handled.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    // the layout is inflated off the main thread: settle until it is in place
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a -> var n = 0; do settle() while (a.findViewById<View>(R.id.nav_view) == null && ++n < 20) }

    /**
     * singleOrNull gives null once the dialog is gone, and also if more than one consent fragment
     * were attached.
     */
    private fun consent(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<LicenseDialogFragment>().singleOrNull()

    private fun file(path: String, time: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        // Only the name decides the type: an mp4 is 64 zero bytes, never a decodable video.
        if (name.endsWith(".mp4")) writeBytes(ByteArray(64))
        else outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The modification time orders the media. a.png falls in one month, and b.png, v.mp4 and
        // s.png on three later days of the next month, with s.png newest.
        setLastModified(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time)!!.time)
    }

    /** Media on the device, access granted and consent given, as LaunchApp starts the app. */
    private fun seeded(): MainActivity {
        // Four media in two folders: three in Camera (a, b, v) and one in Screenshots (s).
        file("DCIM/Camera/a.png", "2024-03-05"); file("DCIM/Camera/b.png", "2024-04-02"); file("DCIM/Camera/v.mp4", "2024-04-03")
        file("Pictures/Screenshots/s.png", "2024-04-20")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        // With agreement already stored, no consent dialog covers the activity.
        AppConfig.setAgreement(true)
        return launch()
    }

    @Test
    fun consentShownUntilAgreedAndDisagreeCloses() {
        // Clearing agreement first makes the next start show the consent dialog.
        AppConfig.setAgreement(false)
        val first = launch()
        val dialog = consent(first)!!
        assertTrue(dialog.dialog!!.isShowing)
        // Agreeing must both dismiss the fragment and store the agreement.
        dialog.requireView().findViewById<View>(R.id.agree).performClick(); settle()
        assertNull(consent(first))
        assertTrue(AppConfig.isAgreement())
        // A fresh start reads the stored agreement and shows no dialog.
        assertNull(consent(launch()))

        AppConfig.setAgreement(false)
        val other = launch()
        consent(other)!!.requireView().findViewById<View>(R.id.btn_disagree).performClick()
        // Disagreeing finishes the activity rather than merely closing the dialog.
        assertTrue(other.isFinishing)
    }

    @Test
    fun albumTabShowsFolderCellsAndVirtualAlbums() {
        val a = seeded()
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
        // The album tab is page 1 of the view pager.
        assertEquals(1, a.viewPager2.currentItem)
        val rv = a.albumFream.rv
        // Without a window Robolectric never lays the list out, so measuring and laying it out by
        // hand is what creates its child cells.
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        val cells = (0 until rv.childCount).map { rv.getChildAt(it) }.associate {
            // The count text is cut at " ·", so only the item count before it is compared.
            it.findViewById<TextView>(R.id.albumName).text.toString() to it.findViewById<TextView>(R.id.photoCount).text.toString().substringBefore(" ·")
        }
        val n = { c: Int -> a.getString(R.string.items, c.toString()) }
        // Recent counts all four media, Video only v.mp4, Camera three (a, b, v) and Screenshots
        // one. Files are grouped by their folder.
        assertEquals(mapOf(a.getString(R.string.recent) to n(4), a.getString(R.string.video) to n(1), "Camera" to n(3), "Screenshots" to n(1)), cells)
        // The tab choice is saved, so the later start opens where this one left off.
        assertEquals(1, launch().viewPager2.currentItem) // the next start opens on the album tab
    }

    @Test
    fun toolbarChoicesAreSavedAndReadByPhotoTab() {
        // Day grouping and span 3 are saved before the start so the activity reads them on
        // creation.
        AppConfig.config.photoConfig.group = AppConstants.groupByDay
        AppConfig.config.photoConfig.spanCount = 3
        AppConfig.save()
        val a = seeded()
        // Under day grouping, every file has its own date, so there are four sections.
        assertEquals(4, a.photoFream.adapter.sections.size)
        a.toolbar.menu.performIdentifierAction(R.id.photoGroupByMonth, 0)
        a.toolbar.menu.performIdentifierAction(R.id.gridadd, 0); settle()
        // By month, s, v and b share one section and a is alone: [3, 1]. gridadd has raised the
        // span from 3 to 4.
        assertEquals(listOf(3, 1), a.photoFream.adapter.sections.map { it.items.size })
        val b = launch() // a new start reads both choices back
        assertEquals(listOf(3, 1), b.photoFream.adapter.sections.map { it.items.size })
        // gridadd's step from 3 to 4 was saved, not just applied to the open grid.
        assertEquals(4, (b.photoFream.recyclerView!!.layoutManager as GridLayoutManager).spanCount)
    }

    /**
     * Depth-first list of this view followed by all its descendants, parents before children.
     */
    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    @Test
    fun photoSelectionMenuSelectsAllSharesAndCancels() {
        val a = seeded()
        val rv = a.photoFream.recyclerView!!
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        // The first long-clickable view is a photo cell; long-pressing it starts selection with
        // that one item.
        rv.tree().first { it.isLongClickable }.performLongClick(); settle()
        val menu = a.toolbar.menu
        assertEquals(1, a.photoFream.selectedItems.size)
        // In selection mode the menu swaps the sort entry for the share entry.
        assertTrue(menu.findItem(R.id.share).isVisible && !menu.findItem(R.id.photoSort).isVisible)
        menu.performIdentifierAction(R.id.select_all, 0); settle()
        // select_all selects every medium in the tab: all 4.
        assertEquals(4, a.photoFream.selectedItems.size)
        menu.performIdentifierAction(R.id.share, 0); settle()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share action wraps its send intent in a chooser. The inner intent's EXTRA_STREAM
        // list must carry exactly the selected items' URIs.
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(a.photoFream.selectedItems.map { Uri.parse(it.uri) }.toSet(), sent.toSet())
        menu.performIdentifierAction(R.id.cancelSelect, 0); settle()
        // Cancelling both empties the selection and brings the normal menu back.
        assertTrue(a.photoFream.selectedItems.isEmpty())
        assertTrue(!menu.findItem(R.id.share).isVisible && menu.findItem(R.id.photoSort).isVisible)
    }

    @Test
    fun photoSortDialogSavesAscendingOrder() {
        // Day grouping puts each file in its own section, so the flattened order is the sort order
        // alone.
        AppConfig.config.photoConfig.group = AppConstants.groupByDay; AppConfig.save()
        val a = seeded()
        val order = { x: MainActivity -> x.photoFream.adapter.sections.flatMap { it.items }.map { File(it.currentPath).name } }
        // The default order is newest first by modification time.
        assertEquals(listOf("s.png", "v.mp4", "b.png", "a.png"), order(a))
        a.toolbar.menu.performIdentifierAction(R.id.photoSort, 0); settle()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getCustomView().findViewById<RadioButton>(R.id.sort_type_asc_btn).performClick()
        // Choosing ascending and confirming re-sorts the open tab oldest first.
        d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertEquals(listOf("a.png", "b.png", "v.mp4", "s.png"), order(a))
        // The order is saved, so a new start keeps ascending.
        assertEquals(listOf("a.png", "b.png", "v.mp4", "s.png"), order(launch()))
    }

    private fun clickRow(rv: androidx.recyclerview.widget.RecyclerView, vararg rows: Int) {
        // findViewHolderForAdapterPosition needs the rows laid out first; a row below the
        // 1920-pixel height would give null and fail the `!!`.
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        // One settle after all clicks, so multi-select rows are toggled in a single pass.
        rows.forEach { rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }; settle()
    }

    /** Picks the open sheet's first cell (a new album) and confirms [name] in the name dialog. */
    private fun newAlbumFromSheet(name: String) {
        // Row 0 of the sheet's list is the new-album cell.
        clickRow((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView(), 0)
        // After the click, the latest dialog is the name prompt the sheet opened, not the sheet
        // itself.
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        input.getInputField().setText(name)
        input.getActionButton(WhichButton.POSITIVE).performClick(); settle()
    }

    /**
     * File names across all sections, as a set so order does not matter.
     */
    private fun names(a: MainActivity) = a.photoFream.adapter.sections.flatMap { it.items }.map { File(it.currentPath).name }.toSet()

    @Test
    fun fileTypeFilterKeepsChosenTypesOnly() {
        // The filter types are cleared before the start, so the dialog opens from a known state.
        AppConfig.config.photoConfig.filterTypes = emptyList(); AppConfig.save()
        val a = seeded()
        a.toolbar.menu.performIdentifierAction(R.id.fileTypeFilter, 0); settle()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        // Rows 1 to 3 are toggled and row 0 is left as it was.
        clickRow(d.getRecyclerView(), 1, 2, 3) // leave Videos only
        d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertEquals(setOf("v.mp4"), names(a))
        // The choice is saved, so a new start shows the same filtered set.
        assertEquals(setOf("v.mp4"), names(launch()))
        // Cleared again, since the stored filter would otherwise hide media in later tests.
        AppConfig.config.photoConfig.filterTypes = emptyList(); AppConfig.save()
    }

    @Test
    fun gridChoicesOfBothTabsAreSaved() {
        AppConfig.config.photoConfig.spanCount = 3; AppConfig.config.albumConfig.spanCount = 3; AppConfig.save()
        val a = seeded()
        val menu = a.toolbar.menu
        // gridreduce takes the photo span from 3 to 2 at once in AppConfig.
        menu.performIdentifierAction(R.id.gridreduce, 0)
        assertEquals(2, AppConfig.config.photoConfig.spanCount.toInt())
        menu.performIdentifierAction(R.id.gridSelfChoose, 0); settle()
        var d = ShadowDialog.getLatestDialog() as MaterialDialog
        // Picking row 5 in the photo span dialog leads to a span of 6 at the next start.
        clickRow(d.getRecyclerView(), 5); d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
        // The album span goes 3 → 4 → 5 → 4 across the two adds and the reduce.
        menu.performIdentifierAction(R.id.albumGridAdd, 0); menu.performIdentifierAction(R.id.albumGridAdd, 0)
        menu.performIdentifierAction(R.id.albumGridReduce, 0)
        assertEquals(4, AppConfig.config.albumConfig.spanCount.toInt())
        menu.performIdentifierAction(R.id.albumGridSelfChoose, 0); settle()
        d = ShadowDialog.getLatestDialog() as MaterialDialog
        // Row 1 in the album span dialog leads to a span of 2 at the next start.
        clickRow(d.getRecyclerView(), 1); d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        val b = launch()
        // Both tabs' spans are read back from the saved config by a fresh activity.
        assertEquals(6, (b.photoFream.recyclerView!!.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, (b.albumFream.rv.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun albumSortDialogOrdersAlbumsByName() {
        val a = seeded()
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
        a.toolbar.menu.performIdentifierAction(R.id.albumSort, 0); settle()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        // Sort by file name, descending.
        d.getCustomView().findViewById<RadioButton>(R.id.sort_field_file_name).performClick()
        d.getCustomView().findViewById<RadioButton>(R.id.sort_type_desc_btn).performClick()
        d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        // isRegularAlbum drops the Recent and Video cells, leaving only folder albums.
        val order = { x: MainActivity -> x.albumFream.galleryAdapter!!.currentList.filter { it.isRegularAlbum }.map { it.albumsName } }
        // Descending by name puts Screenshots before Camera.
        assertEquals(listOf("Screenshots", "Camera"), order(a))
        assertEquals(listOf("Screenshots", "Camera"), order(launch()))
        // Restores the stored default field and type so later album orders are not affected.
        AppConfig.config.albumConfig.albumSortField = 0; AppConfig.config.albumConfig.albumSortType = 0; AppConfig.save()
    }

    @Test
    fun toolbarEntriesOpenTheirScreens() {
        val a = seeded()
        // Fires the menu item, then returns the class name of the activity it started, or null if
        // it started none.
        val opened = { id: Int -> a.toolbar.menu.performIdentifierAction(id, 0); settle(); shadowOf(a).nextStartedActivity?.component?.className }
        assertEquals(com.cytano.gallery.activity.latestimage.HistoryImageActivity::class.java.name, opened(R.id.latest_image))
        assertEquals(com.cytano.gallery.activity.search.SearchActivity::class.java.name, opened(R.id.action_search))
        assertEquals(com.cytano.gallery.activity.setting.SettingsActivity::class.java.name, opened(R.id.settings))
        // The recycle-bin entry is tried only after granting all-files access.
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        assertEquals(com.cytano.gallery.activity.recyclebin.RecycleBinActivity::class.java.name, opened(R.id.recycle_bin))
        // The exclude-album entry belongs to the album tab's menu, so that tab is selected first.
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
        assertEquals(ExcludeAlbumActivity::class.java.name, opened(R.id.gotoExcludeAlbum))
    }

    @Test
    fun selectedPhotosAreCopiedOrDeleted() {
        val a = seeded()
        // Copying and deleting files here run with all-files access granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val rv = a.photoFream.recyclerView!!
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        // Selects by setting isFlagged on the adapter's item directly. setRefreshing(true) and a
        // settle then let the tab act on the flag.
        val select = { name: String -> a.photoFream.adapter.sections.flatMap { it.items }.first { File(it.currentPath).name == name }.isFlagged = true; a.photoFream.setRefreshing(true); settle() }
        select("s.png")
        a.toolbar.menu.performIdentifierAction(R.id.copyMedia, 0); settle()
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        // Row positions in the sheet are album positions shifted by one, because row 0 is the
        // new-album cell. If Camera is album 0 it sits at row 1.
        val camera = AlbumHelper.buildAlbums(MyApplication.app.photos, AppConfig.config.albumConfig).indexOfFirst { it.albumsName == "Camera" } + 1
        clickRow(sheet.getRecyclerView(), camera)
        // A copy leaves the source in place, so s.png now exists in both folders.
        assertTrue(File(root, "DCIM/Camera/s.png").exists() && File(root, "Pictures/Screenshots/s.png").exists())
        // The copy ended selection, so s.png is long-pressed to select it again.
        photoCell(a, "s.png").performLongClick(); settle()
        a.toolbar.menu.performIdentifierAction(R.id.copyMedia, 0); settle()
        newAlbumFromSheet("Trip")
        assertTrue(File(Environment.getExternalStoragePublicDirectory("DCIM/Trip"), "s.png").isFile) // a new album keeps the photo's name
        a.toolbar.menu.performIdentifierAction(R.id.cancelSelect, 0); settle()
        select("a.png")
        // Delete opens a confirm dialog, and its positive button is pressed next.
        a.toolbar.menu.performIdentifierAction(R.id.delete, 0); settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick(); settle()
        // The file leaves the Camera folder.
        assertFalse(File(root, "DCIM/Camera/a.png").exists()) // into the recycle bin, the dialog's first choice
        // The binned file's name ends in "_a.png", so it keeps the original name after a prefix.
        assertTrue(app.getExternalFilesDir("recycle_bin")!!.list()!!.any { it.endsWith("_a.png") })
    }

    /** Two photos sent to the bin leave the library and the photo tab, the header counts them off and their album's tile goes, without a restart. */
    @Test
    fun deletedPhotosLeaveLibraryAndTabs() {
        // Files are removed during this test, so all-files access is granted first.
        val a = seeded()
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val nav = a.findViewById<BottomNavigationView>(R.id.nav_view)
        // The subtitle is checked after switching to the album tab and back to the photo tab.
        nav.selectedItemId = R.id.bottom_album; settle(); nav.selectedItemId = R.id.bottom_photo; settle()
        // The header counts 3 photos (a, b, s) and 1 video (v).
        assertEquals("3" + a.getString(R.string.count_photo) + " 、1" + a.getString(R.string.count_video), a.toolbar.subtitle)
        // The long press selects s.png, and a.png is then flagged as a second selection.
        photoCell(a, "s.png").performLongClick(); settle()
        a.photoFream.adapter.sections.flatMap { it.items }.first { File(it.currentPath).name == "a.png" }.isFlagged = true
        a.toolbar.menu.performIdentifierAction(R.id.delete, 0); settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick(); settle()
        // Both files leave disk, one from each folder.
        assertFalse(File(root, "DCIM/Camera/a.png").exists() || File(root, "Pictures/Screenshots/s.png").exists())
        // Their rows are gone from the fake media provider too, not just from the app's lists.
        app.contentResolver.query(MediaStoreProvider.filesUri, null, "_display_name IN ('a.png', 's.png')", null, null)!!.use { assertEquals(0, it.count) }
        assertEquals(setOf("b.png", "v.mp4"), names(a))
        // The header now counts 1 photo (b) and 1 video (v).
        assertEquals("1" + a.getString(R.string.count_photo) + " 、1" + a.getString(R.string.count_video), a.toolbar.subtitle)
        // The application's library drops them as well, not only the photo tab.
        assertEquals(setOf("b.png", "v.mp4"), MyApplication.app.photos.map { it.name }.toSet())
        nav.selectedItemId = R.id.bottom_album; settle()
        // Screenshots held only s.png, so its album tile is gone with no restart.
        assertFalse(a.albumFream.galleryAdapter!!.currentList.any { it.albumsName == "Screenshots" })
    }

    /**
     * Finds the cell whose container is tagged with a MediaFile whose path ends in "/name" and
     * returns its image view. That image view's parent also holds the upload_cloud mark.
     */
    private fun photoCell(a: MainActivity, name: String): View {
        val rv = a.photoFream.recyclerView!!
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        // first throws if the cell is not among the laid-out children, that is, not within the
        // first 1920 pixels.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { (it.findViewById<View>(R.id.container)?.tag as? app.album.api.MediaFile)?.currentPath?.endsWith("/$name") == true }.findViewById(R.id.p1image)
    }

    @Test
    fun tappedPhotoOpensTheViewerOnIt() {
        val a = seeded()
        photoCell(a, "b.png").performClick(); settle()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(com.cytano.gallery.pagerview.ViewPagerActivity::class.java.name, intent.component!!.className)
        val b = a.photoFream.adapter.sections.flatMap { it.items }.first { File(it.currentPath).name == "b.png" }
        // The viewer is told which medium to open by its id, under "imageId".
        assertEquals(b.id, intent.getLongExtra("imageId", 0))
        // The entrance key marks a start from the photo tab with AppConstants.codeOne.
        assertEquals(AppConstants.codeOne, intent.getStringExtra(AppConstants.entranceKey))
        // The application's session is the adapter's own section list, the same object, so the
        // viewer pages through exactly what the tab shows.
        assertSame(a.photoFream.adapter.sections, MyApplication.app.session)
        // Building the viewer from the captured intent checks that the intent alone is enough to
        // open on b.png.
        val viewer = Robolectric.buildActivity(com.cytano.gallery.pagerview.ViewPagerActivity::class.java, intent).setup().get(); settle()
        assertEquals("b.png", viewer.binding.toolbar.title.toString())
    }

    @Test
    fun selectedPhotoMovesIntoANewPrivateAlbum() {
        // Clears any PTab left by an earlier run, so single() below sees only this move.
        PrivacyMediaStore.removeAlbumMedia("PTab")
        val a = seeded()
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        photoCell(a, "s.png").performLongClick(); settle()
        a.toolbar.menu.performIdentifierAction(R.id.move_to_privacy_album, 0); settle()
        newAlbumFromSheet("PTab")
        try {
            // A move, not a copy: the source file is gone.
            assertFalse(File(root, "Pictures/Screenshots/s.png").exists())
            val moved = PrivacyMediaStore.getAlbumMedias("PTab").single()
            // The moved file lands at the private album root, under PTab, with its name unchanged.
            assertEquals(File(PrivacyMediaStore.getAlbumRoot(), "PTab/s.png").absolutePath, moved.path)
            assertTrue(File(moved.path).exists())
            // The moved photo also leaves the application's library.
            assertFalse(MyApplication.app.photos.any { it.name == "s.png" })
        } finally { PrivacyMediaStore.removeAlbumMedia("PTab") }
    }

    @Test
    fun firstSavedAccountBecomesCurrentAndStaysSoAfterARestart() {
        val a = seeded()
        val b = MyApplication.app.photos.first { it.name == "b.png" }.id
        // With no current account, only the settings result below can set one.
        NetDiskConfigStore.currentId = null
        // acc1's cloud flags mark b.png as uploaded, and they are saved before the account exists.
        NetDiskConfigStore.instance.saveData("acc1", FlagMap(mutableMapOf(b to true)))
        // acc1 is saved as the default and only account.
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf(UploadItem("acc1", "user", "pw", "http://127.0.0.1:9/", isDefault = true))))
        try {
            a.toolbar.menu.performIdentifierAction(R.id.settings, 0); settle()
            // A RESULT_OK from settings makes the activity take the first saved account as current
            // and load its flags.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, android.app.Activity.RESULT_OK, Intent()); settle()
            assertEquals("acc1", NetDiskConfigStore.currentId)
            // The loaded flags reach the application's onCloudFlags map.
            assertEquals(true, MyApplication.app.onCloudFlags[b])
            // A flagged photo's cell shows the upload_cloud mark next to its image.
            assertEquals(View.VISIBLE, (photoCell(a, "b.png").parent as View).findViewById<View>(R.id.upload_cloud).visibility)
            // started again from the photo cache: the chosen account is current again with its signs
            NetDiskConfigStore.currentId = null; MyApplication.app.onCloudFlags.clear()
            // A new start must restore acc1 and its flags without the settings round trip.
            val again = launch()
            assertEquals("acc1", NetDiskConfigStore.currentId)
            assertEquals(View.VISIBLE, (photoCell(again, "b.png").parent as View).findViewById<View>(R.id.upload_cloud).visibility)
        } finally {
            // Empties the saved accounts so later tests start with none.
            NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf()))
            NetDiskConfigStore.currentId = null
        }
    }

    @Test
    fun menuShowsTheChosenThemeAndGroupingChecked() {
        // Theme mode 0 corresponds to the daymode item, which is checked below.
        AppThemeUtil.setThemeMode(0)
        val a = seeded()
        val menu = a.toolbar.menu
        a.toolbar.menu.performIdentifierAction(R.id.photoGroupByYear, 0); settle()
        // Called directly so the menu's check marks are recomputed before they are read.
        a.onPrepareOptionsMenu(menu)
        assertEquals(listOf(true, false, false), listOf(R.id.daymode, R.id.darkmode, R.id.follow_system).map { menu.findItem(it).isChecked })
        // Year grouping, chosen above, is checked and minute grouping is not.
        assertEquals(listOf(true, false), listOf(R.id.photoGroupByYear, R.id.photoGroupByMinute).map { menu.findItem(it).isChecked })
        // Sets theme mode 2 at the end, so later tests do not run with mode 0.
        AppThemeUtil.setThemeMode(2)
    }

    @Test
    fun dontCropThumbnailsReloadsTheGridsWithoutAnUpload() {
        val a = seeded()
        val uploads = mutableListOf<Any>()
        // observeForever collects every post of the refresh event, so the list stays empty only if
        // the setting triggers no refresh.
        com.jeremyliao.liveeventbus.LiveEventBus.get<Any>("refreh_all_event").observeForever { uploads += it }
        // Removing s.png from the library only, not from disk, leaves 3 items. The count after the
        // reload shows the grid was rebuilt from the library.
        MyApplication.app.removePhotoById(MyApplication.app.photos.first { it.name == "s.png" }.id)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // the settings page asks Environment.isExternalStorageManager
        val settings = Robolectric.buildActivity(com.cytano.gallery.activity.setting.SettingsActivity::class.java).setup().get(); settle()
        (settings.supportFragmentManager.findFragmentById(R.id.settings) as androidx.preference.PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>("dont_crop_thumbnail")!!.performClick(); settle()
        // Three items remain after the reload, so s.png's removal held.
        assertEquals(3, a.photoFream.adapter.sections.sumOf { it.items.size })
        val cell = photoCell(a, "b.png") as android.widget.ImageView // the whole picture shows, spanning the cell's width
        // Maps the drawable's bounds through the image matrix to get the area the picture covers
        // inside the cell.
        val shown = android.graphics.Rect().also { android.graphics.RectF(cell.drawable.bounds).apply { cell.imageMatrix.mapRect(this) }.round(it) }
        // Uncropped means the whole picture lies inside the cell and spans its full width, as the
        // wider 4×3 image does.
        assertTrue("$shown", android.graphics.Rect(0, 0, cell.width, cell.height).contains(shown) && shown.width() == cell.width)
        assertTrue(uploads.isEmpty())
        // Restores the crop setting for later tests.
        SettingsStore.dontCropThumbnail = false
    }

    @Test
    fun systemFavouritesSwitchMarksTheProgramsFavourites() {
        val a = seeded()
        // The provider instance is fetched so the requests it received can be read.
        val provider = app.contentResolver.acquireContentProviderClient(android.provider.MediaStore.AUTHORITY)!!.localContentProvider as MediaStoreProvider
        val fav = MyApplication.app.photos.first { it.name == "b.png" }
        // b.png's id is put into HiddenAlbums.ids unless it is already there, so the switch has an
        // item to send.
        if (fav.id.toString() !in HiddenAlbums.ids) HiddenAlbums.toggle(fav.id.toString())
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        val settings = Robolectric.buildActivity(com.cytano.gallery.activity.setting.SettingsActivity::class.java).setup().get(); settle()
        (settings.supportFragmentManager.findFragmentById(R.id.settings) as androidx.preference.PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>("systemMediaFavorite")!!.performClick(); settle()
        assertTrue(SettingsStore.systemMediaFavorite)
        // Switching on sends one create_favorite_request, carrying only b.png's URI.
        assertEquals("create_favorite_request" to listOf(fav.uri), provider.requests.single())
        // Toggling again takes the id back out, and the switch is reset for later tests.
        HiddenAlbums.toggle(fav.id.toString()); SettingsStore.systemMediaFavorite = false
        a.finish()
    }
}
