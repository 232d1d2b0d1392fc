/*
 * Drives PrivacyAlbumActivity through its PIN, album and share-in flows with Robolectric. The
 * helpers type a code into an OtpTextView and drain the main looper, find the single dialog
 * fragment of a type, collect every TextView's text under a view, and fetch the newest
 * MaterialDialog, which is how the album menus, name prompts and confirmations are answered.
 * store() writes a real PNG into an album folder under the store's root and adds its record.
 * drop() clears the JobA, JobB and Shared albums from both the store and the disk before and after
 * each test. Each flow is checked through PinStorage, PrivacyMediaStore and the files on disk, not
 * only through the screen.
 */
package com.cytano.gallery.activity.privacy

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.album.move.AlbumHelper
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.config.OtpVerifyDialog
import app.config.PinChangeDialog
import app.config.PinDialogFragment
import app.config.PinStorage
import app.core.AppConstants
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import `in`.aabhasjindal.otptextview.OtpTextView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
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

/** The private space's own jobs: PIN setup, a wrong PIN refused, PIN change, album rename, move out and delete, photos shared in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PrivacyAlbumJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Advances main-looper virtual time, one second by default, and runs everything that falls
     * due.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)
    /**
     * Up to 100 rounds of a one-second idle plus 20 ms of real sleep, stopping once the condition
     * holds; a timeout does not fail here.
     */
    private fun settle(until: () -> Boolean) { repeat(100) { idle(); if (until()) return; Thread.sleep(20) } }
    /**
     * Writes the code into the OtpTextView's inner EditText, then idles so whatever that entry
     * sets off completes.
     */
    private fun type(dialog: DialogFragment, id: Int, otp: String) { dialog.requireView().findViewById<OtpTextView>(id).otpChildEditText.setText(otp); idle() }
    /**
     * single() fails when there is no such fragment or more than one.
     */
    private inline fun <reified T : DialogFragment> dialogOf(activity: PrivacyAlbumActivity) = activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    private fun open() = Robolectric.buildActivity(PrivacyAlbumActivity::class.java).setup().get()
    /**
     * Walks the view tree depth first and collects the text of every TextView.
     */
    private fun texts(v: android.view.View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? android.widget.TextView)?.text?.toString())
    private fun md() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * Returns the file itself, since apply hands back its receiver; the added record points at its
     * absolute path under the given album.
     */
    private fun store(album: String) = File(PrivacyMediaStore.getAlbumRoot(), "$album/p.png").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrivacyMediaStore.addMedia(PrivacyPhoto(name, 1, 1000L, length(), 1000L, 0, 0, 4, 3, 0, absolutePath, album, true))
    }

    /**
     * Removes both the store records and the folders, so one test's albums and files never reach
     * the next.
     */
    private fun drop() = listOf("JobA", "JobB", "Shared").forEach { PrivacyMediaStore.removeAlbumMedia(it); File(PrivacyMediaStore.getAlbumRoot(), it).deleteRecursively() }

    @Before
    fun start() { MMKV.initialize(app); drop() }

    @After
    fun clean() { drop(); PinStorage.savePin("") }

    @Test
    fun pinIsCreatedThenAWrongPinIsRefusedAndTheRightOneOpens() {
        PinStorage.savePin("")
        val first = open()
        val setup = dialogOf<PinDialogFragment>(first)
        // otp_view takes the new PIN and otp_view1 its repeat. 1357 followed by 2468 does not
        // match, so nothing is saved; repeating 1357 saves it.
        type(setup, R.id.otp_view, "1357")
        type(setup, R.id.otp_view1, "2468")
        assertEquals("", PinStorage.getPin())
        type(setup, R.id.otp_view1, "1357")
        assertEquals("1357", PinStorage.getPin())
        // After the PIN is saved, a MaterialDialog shows the privacy album tips.
        assertTrue(first.getString(R.string.use_privacy_album_tips) in texts(md().window!!.decorView))

        val second = open()
        val verify = dialogOf<OtpVerifyDialog>(second)
        // A wrong code leaves the verify dialog up; the right one dismisses it.
        type(verify, R.id.otp_view, "0000")
        assertTrue(verify.dialog!!.isShowing)
        type(verify, R.id.otp_view, "1357")
        assertFalse(verify.dialog?.isShowing ?: false)

        // a rotation while the PIN setup shows brings the setup back
        PinStorage.savePin("")
        // recreate() stands in for the rotation; the setup fragment must come back with the new
        // activity.
        val rotated = Robolectric.buildActivity(PrivacyAlbumActivity::class.java).setup().recreate().get()
        assertTrue(rotated.supportFragmentManager.fragments.any { it is PinDialogFragment })
    }

    @Test
    fun changePinAsksTheCurrentOneAndTheNewOneTwice() {
        PinStorage.savePin("1111")
        val activity = open()
        activity.toolbar.menu.performIdentifierAction(R.id.change_your_pin, 0)
        idle()
        val change = dialogOf<PinChangeDialog>(activity)
        type(change, R.id.otp_view, "9999")
        // A wrong current PIN keeps the new-PIN field hidden.
        assertEquals(android.view.View.GONE, change.requireView().findViewById<OtpTextView>(R.id.otp_view1).visibility)
        type(change, R.id.otp_view, "1111")
        type(change, R.id.otp_view1, "2222")
        // The confirmation 2223 differs from 2222, so the stored PIN stays 1111 until the matching
        // repeat is typed.
        type(change, R.id.otp_view2, "2223")
        assertEquals("1111", PinStorage.getPin())
        type(change, R.id.otp_view2, "2222")
        assertEquals("2222", PinStorage.getPin())
    }

    @Test
    fun longPressRenamesThenDeletesTheAlbum() {
        PinStorage.savePin("1234")
        store("JobA")
        val activity = open()
        val grid = activity.findViewById<RecyclerView>(R.id.privacy_album_view)
        // Waits until the album is in the adapter, lays the grid out so its holders exist, and
        // returns the holder whose tag names the album.
        fun cell(name: String): PrivacyAlbumActivity.PrivacyAlbumViewHolder {
            settle { activity.adapter.currentList.any { it.albumName == name } }
            grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
            return (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as PrivacyAlbumActivity.PrivacyAlbumViewHolder }
                .first { (it.view.tag as PrivacyPhotoItem).albumName == name }
        }
        // Clicks a row in the latest MaterialDialog's list; in the long-press menu, index 1
        // renames and index 0 deletes, as the steps below show.
        fun choose(index: Int) {
            val list = md().getRecyclerView()
            list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(index)!!.itemView.performClick(); idle()
        }
        cell("JobA").cover.performLongClick(); idle()
        choose(1)
        md().getInputField().setText("JobB")
        md().getActionButton(WhichButton.POSITIVE).performClick()
        settle { activity.adapter.currentList.any { it.albumName == "JobB" } }
        // Renaming moves both file and record: JobA ends up empty, and JobB's single record points
        // at a file that exists.
        assertTrue(PrivacyMediaStore.getAlbumMedias("JobA").isEmpty())
        val moved = File(PrivacyMediaStore.getAlbumMedias("JobB").single().path)
        assertTrue(moved.exists())

        cell("JobB").cover.performLongClick(); idle()
        choose(0)
        // Confirming the delete removes the records, the file and the grid entry.
        md().getActionButton(WhichButton.POSITIVE).performClick()
        settle { activity.adapter.currentList.none { it.albumName == "JobB" } }
        assertTrue(PrivacyMediaStore.getAlbumMedias("JobB").isEmpty() && !moved.exists())
        assertTrue(activity.adapter.currentList.none { it.albumName == "JobB" })
    }

    /** Moving an album out to a DCIM folder that holds a file of the same name replaces neither file nor drops the record. */
    @Test
    fun albumMovedOutLeavesAFileOfTheSameNameInTheTarget() {
        PinStorage.savePin("1234")
        val own = store("JobA")
        val there = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/JobOut"), "p.png")
        // A three-byte file with the same name as the album's photo is planted in DCIM/JobOut.
        there.parentFile!!.mkdirs(); there.writeBytes(byteArrayOf(1, 2, 3))
        try {
            var done = false
            // The callback sets done when the move finishes, and settle waits for it.
            AlbumHelper.showMoveToAlbumByName(open(), "JobA") { done = true }
            md().getInputField().setText("JobOut")
            md().getActionButton(WhichButton.POSITIVE).performClick()
            settle { done }
            assertTrue(done)
            // The planted bytes are untouched, and the private file and its record both stay in
            // JobA.
            assertArrayEquals(byteArrayOf(1, 2, 3), there.readBytes())
            assertTrue(own.exists())
            assertEquals(own.absolutePath, PrivacyMediaStore.getAlbumMedias("JobA").single().path)
        } finally {
            // Removes DCIM/JobOut even when an assertion fails, so the planted file never reaches
            // another test.
            there.parentFile!!.deleteRecursively()
        }
    }

    @Test
    fun photoSharedInIsCopiedIntoTheNamedPrivateAlbum() {
        val src = File(app.cacheDir, "shared.png").apply { outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // An ACTION_SEND whose stream is a file URI; neither PIN dialog may show, and the activity
        // asks for an album name instead.
        val intent = Intent(Intent.ACTION_SEND).setClass(app, PrivacyAlbumActivity::class.java).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src))
        val activity = Robolectric.buildActivity(PrivacyAlbumActivity::class.java, intent).setup().get()
        assertTrue(activity.supportFragmentManager.fragments.none { it is PinDialogFragment || it is OtpVerifyDialog })
        val ask = md()
        ask.getInputField().setText("Shared")
        ask.getActionButton(WhichButton.POSITIVE).performClick()
        // The activity finishing marks the end of the copy; the stored file must then have the
        // source's length.
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(src.length(), File(PrivacyMediaStore.getAlbumMedias("Shared").single().path).length())
    }

    /** A photo whose EXIF date does not parse is still stored, with its size read and no date. */
    @Test
    fun sharedPhotoWithAnUnparsableExifDateIsStillStored() {
        // A JPEG holding only an EXIF block: width 4, height 3 and the date "not a date".
        val exif = "4d4d002a00000008000301000003000000010004000001010003000000010003000001320002" +
            "0000000b00000032000000006e6f742061206461746500"
        val jpeg = "ffd8ffe10045" + "457869660000" + exif + "ffd9"
        // Parses the hex two digits at a time into bytes and writes them as the shared file.
        val src = File(app.cacheDir, "shared.jpg").apply { writeBytes(jpeg.chunked(2).map { it.toInt(16).toByte() }.toByteArray()) }
        val intent = Intent(Intent.ACTION_SEND).setClass(app, PrivacyAlbumActivity::class.java).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src))
        val activity = Robolectric.buildActivity(PrivacyAlbumActivity::class.java, intent).setup().get()
        val ask = md()
        ask.getInputField().setText("Shared")
        ask.getActionButton(WhichButton.POSITIVE).performClick()
        settle { activity.isFinishing }
        val stored = PrivacyMediaStore.getAlbumMedias("Shared").single()
        // listOf<Number> lets 0L and the Int literals share one list; equality compares boxed
        // types, so the assert passes only if dateToken is a Long and width and height are Ints.
        assertEquals(listOf<Number>(0L, 4, 3), listOf(stored.dateToken, stored.width, stored.height))
    }

    /** A blank album name is refused: the dialog stays and nothing is copied. */
    @Test
    fun sharedPhotoIsNotCopiedUnderABlankAlbumName() {
        val src = File(app.cacheDir, "shared.png").apply { writeBytes(ByteArray(16)) }
        val intent = Intent(Intent.ACTION_SEND).setClass(app, PrivacyAlbumActivity::class.java).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src))
        val activity = Robolectric.buildActivity(PrivacyAlbumActivity::class.java, intent).setup().get()
        val ask = md()
        // A single space counts as a blank name.
        ask.getInputField().setText(" ")
        ask.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertTrue(ask.isShowing && !activity.isFinishing)
        // Searches the whole album root, so a copy under any album name would fail the test.
        assertTrue(PrivacyMediaStore.getAlbumRoot()!!.walk().none { it.name == "shared.png" })
    }

    @Test
    fun tappingAnAlbumOpensItsPhotoList() {
        PinStorage.savePin("1234")
        val file = store("JobA")
        val activity = open()
        settle { activity.adapter.currentList.any { it.albumName == "JobA" } }
        val grid = activity.findViewById<RecyclerView>(R.id.privacy_album_view)
        // Lays out the grid, then taps the cover of the JobA cell.
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as PrivacyAlbumActivity.PrivacyAlbumViewHolder }
            .first { (it.view.tag as PrivacyPhotoItem).albumName == "JobA" }.cover.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyPhotoListActivity::class.java.name, started.component!!.className)
        // The list is opened with the path of the album's photo, the file that store() returned.
        assertEquals(file.absolutePath, started.getStringExtra(AppConstants.filePathKey))
    }
}
