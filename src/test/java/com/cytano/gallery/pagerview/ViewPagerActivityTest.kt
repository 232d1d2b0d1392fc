/*
 * Drives the photo viewer under Robolectric the way the photo tab opens it. The setup writes three
 * small PNGs to external storage and installs the test media store provider over them. It loads
 * the photo list into the application, binds a PhotoFream inside a bare FragmentActivity, and
 * launches ViewPagerActivity with the first item's id and the entrance extra. Each test then works
 * the viewer through its binding, its overflow popup or the MaterialDialog it shows, and checks
 * files on disk, media store rows, the recycle bin store, started intents or toasts. photo() and
 * file() resolve whichever page is current at the moment they are called.
 */
package com.cytano.gallery.pagerview

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.core.AppConstants
import app.store.HiddenAlbums
import app.store.RecycleBinStore
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.photo.PhotoFream
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import media.queryPhotos
import java.io.File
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testsupport.MediaStoreProvider

/** Photo tab tap -> ViewPagerActivity with PhotoFream's extras: title/position, swipe, and the viewer's actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ViewPagerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Robolectric's external storage directory. Every seeded file and every expected path in the
     * tests is built beneath it.
     */
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Assigned in open() before each test. It is read through lateinit, so a helper called before
     * setup throws.
     */
    private lateinit var viewer: ViewPagerActivity

    /**
     * Writes a 4x3 PNG under root, creating missing folders, and sets its modification time. The
     * 4x3 size is what detailsShowSizeAndToggle expects as the "4*3" prefix.
     */
    private fun image(path: String, time: Long) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        setLastModified(time)
    }

    /**
     * Drains the main looper five times with 20 ms sleeps between passes. This gives work
     * finishing on other threads time to post back to the main thread, which a single drain could
     * miss.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Before
    fun open() {
        // MMKV is initialised before any other setup step runs.
        MMKV.initialize(app)
        // The times are 3,000,000, 2,000,000 and 1,000,000 ms. The tests rely on a.png opening
        // first and b.png second, out of three pages.
        image("DCIM/Camera/a.png", 3_000_000L); image("DCIM/Camera/b.png", 2_000_000L)
        image("Pictures/Screenshots/s.png", 1_000_000L)
        // Registers the test provider over DCIM and Pictures, so the following query sees the
        // three files just written.
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        // Grants every permission in AppConfig.mediaPermissions before the photo query runs.
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        // The grouping setting is fixed before the fragment is bound, so the sections it builds
        // follow AppConstants.typeNone.
        AppConfig.config.photoConfig.group = AppConstants.typeNone
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fream = PhotoFream()
        // commitNow attaches the fragment synchronously, so its adapter exists when idle() lets it
        // load.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fream).commitNow()
        idle()
        // as PhotoFream.bindItems: the sections on the session, the tapped photo's id and the entrance
        val first = fream.adapter.sections.flatMap { it.items }.first()
        MyApplication.app.session = fream.adapter.sections
        val intent = Intent(app, ViewPagerActivity::class.java).putExtra("imageId", first.id)
            .putExtra(AppConstants.entranceKey, AppConstants.codeOne)
        // setup() carries the viewer through create, start and resume before the tests touch its
        // binding.
        viewer = Robolectric.buildActivity(ViewPagerActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Matches viewer.currentFileId against each photo id as text. first{} throws if the shown
     * photo is no longer in the application's list.
     */
    private fun photo() = MyApplication.app.photos.first { it.id.toString() == viewer.currentFileId }
    /**
     * Builds the on-disk path from the album's entry in albumNames plus the photo name. For the
     * opening page this resolves to a.png inside DCIM/Camera.
     */
    private fun file() = photo().let { File(MyApplication.app.albumNames[it.albumId] + "/" + it.name) }

    /**
     * Opens the overflow through btnMore, then calls the popup's click listener directly with the
     * item of the given id instead of tapping a row. It idles afterwards so the chosen action can
     * run.
     */
    private fun menu(id: Int) {
        viewer.binding.btnMore.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idle()
    }

    /**
     * Casts the newest dialog, so it throws if the latest dialog shown is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun titleShowsPositionAndSwipes() {
        assertEquals("a.png", viewer.binding.toolbar.title.toString())
        // The subtitle is the page position over the total: 1 of the three seeded images.
        assertEquals("1/3", viewer.binding.toolbar.subtitle.toString())
        // Setting currentItem moves the pager as a swipe would. After the idle the toolbar follows
        // to the second page.
        viewer.binding.viewPager.currentItem = 1
        idle()
        assertEquals("b.png", viewer.binding.toolbar.title.toString())
        assertEquals("2/3", viewer.binding.toolbar.subtitle.toString())
    }

    /** The toolbar lays out the name and the "n/N" count with room to show them. */
    @Test
    fun titleAndCountShowOnTheToolbar() {
        viewer.binding.viewPager.currentItem = 1
        idle()
        val bar = viewer.binding.toolbar
        // Measures the decor view exactly at 1080x1920 and lays it out. Without this step every
        // toolbar child keeps a zero width and the filter below finds nothing.
        viewer.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
        // Keeps the toolbar's TextViews that are shown with a non-zero width, in child order. The
        // assertion therefore also checks the name comes before the count.
        val shown = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<android.widget.TextView>().filter { it.isShown && it.width > 0 }
        assertEquals(listOf("b.png", "2/3"), shown.map { it.text.toString() })
    }

    @Test
    fun detailsShowSizeAndToggle() {
        assertEquals(View.VISIBLE, viewer.binding.text1.visibility)
        // The details line starts with the pixel size that image() wrote, with the text itself as
        // the failure message.
        assertTrue(viewer.binding.text1.text.toString(), viewer.binding.text1.text.startsWith("4*3"))
        // The detail button hides the details line again.
        viewer.binding.btnDetail.performClick()
        idle()
        assertEquals(View.GONE, viewer.binding.text1.visibility)
    }

    @Test
    fun renameRenamesFileAndRow() {
        // The path is captured before renaming, because file() resolves through the list and would
        // follow the new name afterwards.
        val old = file()
        menu(R.id.rename)
        val d = dialog()
        // The name is entered without an extension. The check below expects ".png" to be kept,
        // giving renamed.png in the same folder.
        d.getInputField().setText("renamed")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(old.exists())
        assertTrue(File(old.parentFile, "renamed.png").exists())
        // The media row must follow the rename: DATA must hold the new full path and DISPLAY_NAME
        // the new file name.
        app.contentResolver.query(photo().uri, arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst()); assertEquals(File(old.parentFile, "renamed.png").path, it.getString(0)); assertEquals("renamed.png", it.getString(1))
        }
        // The toolbar title must also show the new name.
        assertEquals("renamed.png", viewer.binding.toolbar.title.toString())
    }

    /** A name another photo of the folder holds is refused: both files and the row stay as they were. */
    @Test
    fun renameOntoTakenNameIsRefused() {
        val old = file()
        // The other file's bytes are saved, so the test can prove it was not overwritten by the
        // refused rename.
        val other = File(old.parentFile, "b.png").readBytes()
        menu(R.id.rename)
        val d = dialog()
        // "b" collides with b.png in the same folder once the kept extension is added.
        d.getInputField().setText("b")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // The toast text is read from the toast view's android.R.id.message field.
        assertEquals(app.getString(R.string.existed), org.robolectric.shadows.ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        assertTrue(old.exists())
        assertTrue(other.contentEquals(File(old.parentFile, "b.png").readBytes()))
        // The row's DATA still holds the original path.
        app.contentResolver.query(photo().uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { assertTrue(it.moveToFirst()); assertEquals(old.path, it.getString(0)) }
        assertEquals("a.png", viewer.binding.toolbar.title.toString())
    }

    @Test
    fun deleteMovesToRecycleBin() {
        val old = file()
        val id = photo().id
        // The bin count is taken beforehand, so the size check counts only this delete.
        val before = RecycleBinStore.load(RecycleBinStore.mmkv()).photos.size
        viewer.binding.btnDelete.performClick()
        val d = dialog()
        // The dialog's first RadioButton must start checked, so confirming without touching it
        // takes the recycle bin path.
        assertTrue(find(d.window!!.decorView) { it is RadioButton }.let { (it as RadioButton).isChecked })
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(old.exists())
        val bin = RecycleBinStore.load(RecycleBinStore.mmkv()).photos
        assertEquals(before + 1, bin.size)
        // The bin entry records where the file lived. Its currentPath is a separate file that must
        // still exist.
        assertEquals(old.path, bin.last().originPath)
        assertEquals(File(bin.last().currentPath).length(), bin.last().sortKey) // the size the bin viewer's details show
        assertTrue(File(bin.last().currentPath).exists())
        // The deleted photo also leaves the application's photo list.
        assertTrue(MyApplication.app.photos.none { it.id == id })
    }

    /** Move button -> album grid -> [album] -> the move/copy list's item [choice]. */
    private fun toAlbum(album: String, choice: Int) {
        // The move button opens a dialog holding a grid of albums.
        viewer.binding.btnMove.performClick()
        idle()
        // The first RecyclerView in the dialog is measured and laid out by hand. Otherwise
        // findViewHolderForAdapterPosition returns null, because no holders are bound.
        val grid = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        // cells: new album, then the albums
        val cell = (1 until grid.adapter!!.itemCount).first { i ->
            grid.findViewHolderForAdapterPosition(i)!!.itemView.let { find(it) { v -> v is android.widget.TextView && v.text.toString() == album } } != null
        }
        // Picking an album replaces the grid with a second dialog holding the move/copy list.
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        idle()
        // The list is laid out the same way before its holder at position choice is clicked. The
        // tests use 0 for move and 1 for copy.
        val items = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        items.measure(1080, 1920); items.layout(0, 0, 1080, 1920)
        items.findViewHolderForAdapterPosition(choice)!!.itemView.performClick()
        idle()
    }

    @Test
    fun moveToOtherAlbum() {
        val old = file()
        // Moving to Screenshots removes the source file and leaves a.png in Pictures/Screenshots.
        toAlbum("Screenshots", 0)
        assertFalse(old.exists())
        assertTrue(File(root, "Pictures/Screenshots/a.png").exists())
    }

    @Test
    fun copyToOtherAlbumKeepsBoth() {
        val old = file()
        // Copying leaves the source in place and adds a second a.png in Pictures/Screenshots.
        toAlbum("Screenshots", 1)
        assertTrue(old.exists())
        assertTrue(File(root, "Pictures/Screenshots/a.png").exists())
    }

    @Test
    fun sendToDesktopPinsShortcut() {
        val id = photo().id.toString()
        menu(R.id.send_desktop)
        val d = dialog()
        // The shortcut label is entered into the dialog's input field.
        d.getInputField().setText("a.png")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // single() requires exactly one pinned shortcut. Its id and its intent's imageId extra
        // must both equal the photo id as text, the same extra the viewer is opened with.
        val pinned = app.getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals(id, pinned.id)
        assertEquals("a.png", pinned.shortLabel.toString())
        assertEquals(id, pinned.intent!!.getStringExtra("imageId"))
    }

    @Test
    fun shareStartsChooserWithUri() {
        val uri = photo().uri
        // Share starts a chooser that wraps an ACTION_SEND whose EXTRA_STREAM is the photo uri.
        viewer.binding.btnShare.performClick()
        val started = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val send = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun openWithOtherAppStartsView() {
        val uri = photo().uri
        menu(R.id.open_by_other_app)
        val started = shadowOf(viewer).nextStartedActivity!!
        // Either a direct ACTION_VIEW or a chooser wrapping one is accepted. Both must carry the
        // photo uri as data.
        val view = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
    }

    @Test
    fun setWallpaperStartsCropChooser() {
        val uri = photo().uri
        menu(R.id.set_wallpaper)
        // The chooser's wrapped intent uses AppConstants.wallpaperCropAction with the photo uri as
        // data.
        val crop = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(AppConstants.wallpaperCropAction, crop.action)
        assertEquals(uri, crop.data)
    }

    @Test
    fun rotateRightTurnsThePage() {
        menu(R.id.right_ration)
        // After one right turn the page's zoom view must report exactly 90 degrees of rotation,
        // with zero tolerance.
        val view = ViewPagerActivity.currentPhotoView(viewer) as com.github.panpf.zoomimage.GlideZoomImageView
        assertEquals(90f, view.zoomable.transformState.value.rotation, 0f)
    }

    @Test
    fun favouriteShowsInFavouritesAlbum() {
        // Each id then listed in HiddenAlbums.ids is toggled once before the favourite button is
        // used.
        HiddenAlbums.ids.forEach { HiddenAlbums.toggle(it) }
        val id = photo().id
        viewer.binding.btnFavaite.performClick()
        // A fresh PhotoListActivity opened on AppConstants.markedAlbumId must list exactly the
        // marked photo.
        val album = Robolectric.buildActivity(PhotoListActivity::class.java, Intent(app, PhotoListActivity::class.java)
            .putExtra("albumId", AppConstants.markedAlbumId)).setup().get()
        assertEquals(listOf(id), album.currentItems().map { it.id })
        // A second click unmarks the photo, after which HiddenAlbums.ids is expected to be empty.
        viewer.binding.btnFavaite.performClick()
        assertTrue(HiddenAlbums.ids.isEmpty())
    }

    /** Unchecking the bin choice asks the system to delete; once the user agrees the photo leaves the viewer. */
    @Test
    fun deleteForGoodAfterSystemConfirms() {
        val uri = photo().uri
        val id = photo().id
        viewer.binding.btnDelete.performClick()
        val d = dialog()
        (find(d.window!!.decorView) { it is RadioButton } as RadioButton).performClick()
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // The viewer sends an IntentSender request, and the photo stays listed until its result
        // arrives.
        val request = shadowOf(viewer).lastIntentSenderRequest!!
        assertTrue(MyApplication.app.photos.any { it.id == id })
        // The test removes the row itself, as the system would once the user agrees. It then
        // returns RESULT_OK under the request's own code.
        app.contentResolver.delete(uri, null, null)
        shadowOf(viewer).callOnActivityResult(request.requestCode, android.app.Activity.RESULT_OK, null)
        idle()
        assertTrue(MyApplication.app.photos.none { it.id == id })
    }

    /** Edit goes straight to the editor remembered from the app list. */
    @Test
    fun editOpensRememberedEditor() {
        val editor = android.content.ComponentName("org.example.editor", "org.example.editor.Edit")
        shadowOf(app.packageManager).addActivityIfNotPresent(editor)
        shadowOf(app.packageManager).addIntentFilterForActivity(editor, android.content.IntentFilter(Intent.ACTION_EDIT).apply { addDataType("image/*") })
        AppConfig.setRememberEditPhoto(true)
        AppConfig.setEditPhotoIntent("org.example.editor:org.example.editor.Edit")
        // With an editor remembered, the edit item starts it directly with the photo uri rather
        // than through a chooser.
        menu(R.id.edit)
        val started = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, started.action)
        assertEquals(editor, started.component)
        assertEquals(photo().uri, started.data)
    }

    /** The photo shown has left the photo list (deleted elsewhere, list reloaded): the web viewer item says not found. */
    @Test
    fun webViewerOfAPhotoGoneFromTheListSaysNotFound() {
        // Drops the current page's photo from the list while the viewer still shows it.
        MyApplication.app.photos.removeIf { it.id.toString() == viewer.currentFileId }
        menu(R.id.fix_imageview)
        // The toast must read the not_found string.
        val shown = ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(android.R.id.message).text.toString()
        assertEquals(app.getString(R.string.not_found), shown)
    }

    /** A video page's play button offers the program's own player first; picking it plays the video. */
    @Test
    fun videoPagePlaysInProgramsPlayer() {
        // Writes a 64-byte clip into DCIM/Camera and inserts a media row pointing at it by _data.
        // The list is then queried again so the clip gets an id.
        val clip = File(root, "DCIM/Camera/v.mp4").apply { writeBytes(ByteArray(64)) }
        val uri = app.contentResolver.insert(MediaStoreProvider.filesUri, android.content.ContentValues().apply { put("_data", clip.path) })!!
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val id = android.content.ContentUris.parseId(uri).toString()
        // This viewer is opened without the entrance extra.
        val video = Robolectric.buildActivity(ViewPagerActivity::class.java, Intent(app, ViewPagerActivity::class.java).putExtra("imageId", id)).setup().get()
        idle()
        // Takes the page at position 0 from the ViewPager's inner RecyclerView.
        val page = (video.binding.viewPager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(0)!!
        // The play button must be visible on a video page. Clicking it opens a dialog listing
        // apps.
        page.findViewById<View>(R.id.play_video).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        idle()
        val apps = find(dialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        apps.measure(1080, 1920); apps.layout(0, 0, 1080, 1920)
        // Position 0 of the app list is the program's own player. It must start
        // SimplePlayerActivity with the clip's uri.
        apps.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(video).nextStartedActivity
        assertEquals(com.cytano.gallery.player.SimplePlayerActivity::class.java.name, started.component!!.className)
        assertEquals(MyApplication.app.photos.first { it.id.toString() == id }.uri, started.data)
    }

    /** A GIF page plays as an animation (Glide's GifDrawable), not the error layout. */
    @Test
    fun gifPageLoadsAsAnimation() {
        // a 1x1 GIF89a: header, screen, 2-colour table, image block, trailer
        val gif = File(root, "DCIM/Camera/g.gif").apply { writeBytes(byteArrayOf(71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, 0, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59)) }
        val uri = app.contentResolver.insert(MediaStoreProvider.filesUri, android.content.ContentValues().apply { put("_data", gif.path) })!!
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val pager = Robolectric.buildActivity(ViewPagerActivity::class.java, Intent(app, ViewPagerActivity::class.java)
            .putExtra("imageId", android.content.ContentUris.parseId(uri).toString())).setup().get()
        val image = { ViewPagerActivity.currentPhotoView(pager) as? android.widget.ImageView }
        // Idles up to 300 times while the drawable is not yet a GifDrawable. Each idle takes about
        // 100 ms of sleep, so the wait tops out near 30 s.
        repeat(300) { if (image()?.drawable !is com.bumptech.glide.load.resource.gif.GifDrawable) idle() }
        // On failure the message shows which drawable the page holds.
        assertTrue(image()?.drawable.toString(), image()?.drawable is com.bumptech.glide.load.resource.gif.GifDrawable)
    }

    /**
     * Depth-first and pre-order: the given view is tested before its children, and the first match
     * wins. It returns null when nothing in the tree matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
