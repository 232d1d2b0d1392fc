/*
 * Checks that the privacy album settings screen asks for the PIN and keeps its choices across
 * reopenings. A 4x3 PNG is put into the private store's Travel album, the screen is opened and the
 * Travel row is found. The row's switch is turned on and the photo menu item is toggled. A second
 * instance must show the switch on, list the album's canonical path among the backup album paths,
 * and show photo unchecked but video checked.
 */
package k3.activity.setting

import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.config.OtpVerifyDialog
import app.config.PinStorage
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The private space's PIN guards the backup choices; an album switched on and photos switched off are kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PrivacyAlbumSettingsActivityTest {
    /**
     * Same bounded poll as elsewhere: 200 rounds of idling the main looper and sleeping 10 ms,
     * ending early once done is true.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    }

    private fun open(): Pair<PrivacyAlbumSettingsActivity, SwitchCompat> {
        val a = Robolectric.buildActivity(PrivacyAlbumSettingsActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycle_view)
        // A lambda, so each poll searches the freshly laid-out children for the row whose addr
        // text is Travel.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.addr).text == "Travel" } }
        // The album list fills asynchronously and rows exist only after a layout pass, so the
        // layout is forced inside the poll.
        idleUntil { list.measure(0, 0); list.layout(0, 0, 480, 2000); row() != null }
        // The row's R.id.close view is the album switch handed back to the test.
        return a to row()!!.findViewById(R.id.close)
    }

    @After
    fun dropAlbum() = PrivacyMediaStore.removeAlbumMedia("Travel") // the store is a static that outlives this test's application

    @Test
    fun albumAndMediaChoicesAreSavedBehindThePin() {
        MMKV.initialize(ApplicationProvider.getApplicationContext())
        // A PIN is saved before opening, and the screen is then expected to show the OTP verify
        // dialog.
        PinStorage.savePin("1234")
        // Cleared up front as well as after the test, so a leftover Travel entry cannot start with
        // the switch already on.
        PrivacyMediaStore.removeAlbumMedia("Travel")
        val file = File(PrivacyMediaStore.getAlbumRoot(), "Travel/p.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrivacyMediaStore.addMedia(PrivacyPhoto("p.png", 1, 0, file.length(), 0, 0, 0, 4, 3, 0, file.absolutePath, "Travel", false))

        val (first, switch) = open()
        assertTrue(first.supportFragmentManager.fragments.any { it is OtpVerifyDialog })
        assertFalse(switch.isChecked)
        switch.performClick()
        val menu = first.findViewById<Toolbar>(R.id.my_toolbar).menu
        // Turns the photo item off; after reopening, photo must read unchecked while video stays
        // checked.
        menu.performIdentifierAction(R.id.photo, 0)

        val (again, switchAgain) = open()
        assertTrue(switchAgain.isChecked)
        // The saved path is the canonical album root plus /Travel, so only that exact string
        // matches.
        assertTrue(PrivacyMediaStore.getAlbumRoot().canonicalPath + "/Travel" in PrivacyBackupPrefs.albumPaths())
        val menuAgain = again.findViewById<Toolbar>(R.id.my_toolbar).menu
        assertFalse(menuAgain.findItem(R.id.photo).isChecked)
        assertTrue(menuAgain.findItem(R.id.video).isChecked)
    }
}
