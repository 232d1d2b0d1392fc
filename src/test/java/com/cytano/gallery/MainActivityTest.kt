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
import app.config.LicenseDialogFragment
import app.core.AppConstants
import app.album.api.PhotoBatch
import app.store.PhotoDataStore
import com.cytano.gallery.preview.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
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
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun init() {
        MMKV.initialize(app)
        PhotoDataStore.save(PhotoBatch(emptyList<Any>()))
        MyApplication.app.replacePhotos(emptyList<app.album.api.Photo>())
        AppConfig.config.tabStore.setTab(0); AppConfig.settings.photoConfig.sortType = 0; AppConfig.save()
    }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    private fun consent(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<LicenseDialogFragment>().singleOrNull()

    private fun file(path: String, time: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        if (name.endsWith(".mp4")) writeBytes(ByteArray(64))
        else outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        setLastModified(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time)!!.time)
    }

    /** Media on the device, access granted and consent given, as LaunchApp starts the app. */
    private fun seeded(): MainActivity {
        file("DCIM/Camera/a.png", "2024-03-05"); file("DCIM/Camera/b.png", "2024-04-02"); file("DCIM/Camera/v.mp4", "2024-04-03")
        file("Pictures/Screenshots/s.png", "2024-04-20")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        AppConfig.setAgreement(true)
        return launch()
    }

    @Test
    fun consentShownUntilAgreedAndDisagreeCloses() {
        AppConfig.setAgreement(false)
        val first = launch()
        val dialog = consent(first)!!
        assertTrue(dialog.dialog!!.isShowing)
        dialog.requireView().findViewById<View>(R.id.agree).performClick(); settle()
        assertNull(consent(first))
        assertTrue(AppConfig.isAgreementAccepted())
        assertNull(consent(launch()))

        AppConfig.setAgreement(false)
        val other = launch()
        consent(other)!!.requireView().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun albumTabShowsFolderCellsAndVirtualAlbums() {
        val a = seeded()
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
        assertEquals(1, a.viewPager2.currentItem)
        val rv = a.albumFream.recyclerView
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        val cells = (0 until rv.childCount).map { rv.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.albumName).text.toString() to it.findViewById<TextView>(R.id.photoCount).text.toString().substringBefore(" ·")
        }
        val n = { c: Int -> a.getString(R.string.items, c.toString()) }
        assertEquals(mapOf(a.getString(R.string.recent) to n(4), a.getString(R.string.video) to n(1), "Camera" to n(3), "Screenshots" to n(1)), cells)
        assertEquals(1, launch().viewPager2.currentItem) // the next start opens on the album tab
    }

    @Test
    fun toolbarChoicesAreSavedAndReadByPhotoTab() {
        AppConfig.settings.photoConfig.groupType = AppConstants.GROUP_BY_Day
        AppConfig.settings.photoConfig.gridCount = 3
        AppConfig.save()
        val a = seeded()
        assertEquals(4, a.photoFream.adapter.sections.size)
        a.toolbar.menu.performIdentifierAction(R.id.photoGroupByMonth, 0)
        a.toolbar.menu.performIdentifierAction(R.id.gridadd, 0); settle()
        assertEquals(listOf(3, 1), a.photoFream.adapter.sections.map { it.items.size })
        val b = launch() // a new start reads both choices back
        assertEquals(listOf(3, 1), b.photoFream.adapter.sections.map { it.items.size })
        assertEquals(4, (b.photoFream.recyclerView!!.layoutManager as GridLayoutManager).spanCount)
    }

    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    @Test
    fun photoSelectionMenuSelectsAllSharesAndCancels() {
        val a = seeded()
        val rv = a.photoFream.recyclerView!!
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        rv.tree().first { it.isLongClickable }.performLongClick(); settle()
        val menu = a.toolbar.menu
        assertEquals(1, a.photoFream.selectedItems.size)
        assertTrue(menu.findItem(R.id.share).isVisible && !menu.findItem(R.id.photoSort).isVisible)
        menu.performIdentifierAction(R.id.select_all, 0); settle()
        assertEquals(4, a.photoFream.selectedItems.size)
        menu.performIdentifierAction(R.id.share, 0); settle()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(a.photoFream.selectedItems.map { Uri.parse(it.uri) }.toSet(), sent.toSet())
        menu.performIdentifierAction(R.id.cancelSelect, 0); settle()
        assertTrue(a.photoFream.selectedItems.isEmpty())
        assertTrue(!menu.findItem(R.id.share).isVisible && menu.findItem(R.id.photoSort).isVisible)
    }

    @Test
    fun photoSortDialogSavesAscendingOrder() {
        AppConfig.settings.photoConfig.groupType = AppConstants.GROUP_BY_Day; AppConfig.save()
        val a = seeded()
        val order = { x: MainActivity -> x.photoFream.adapter.sections.flatMap { it.items }.map { File(it.currentPath).name } }
        assertEquals(listOf("s.png", "v.mp4", "b.png", "a.png"), order(a))
        a.toolbar.menu.performIdentifierAction(R.id.photoSort, 0); settle()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getCustomView().findViewById<RadioButton>(R.id.sort_type_asc_btn).performClick()
        d.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertEquals(listOf("a.png", "b.png", "v.mp4", "s.png"), order(a))
        assertEquals(listOf("a.png", "b.png", "v.mp4", "s.png"), order(launch()))
    }
}
