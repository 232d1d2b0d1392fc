/*
 * Runs the same scenario against the excluded-folder and scan-folder settings screens.
 * addAndRemove opens the screen and adds a Screenshots folder through the Material Dialogs file
 * chooser reached from the toolbar. It checks the path both in the store read by the given lambda
 * and in the list adapter, then removes the folder with the row's remove button and expects both
 * to be empty. The helpers measure and lay out the RecyclerViews by hand so that view holders
 * exist for the positions they look up. idleUntil polls the main looper while the chooser fills
 * its list.
 */
package k3.activity.setting

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.files.FileChooserAdapter
import com.afollestad.materialdialogs.files.FileChooserViewHolder
import com.afollestad.materialdialogs.customview.getCustomView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FolderSettingsActivityTest {
    /**
     * Up to 200 rounds of idling and 10 ms sleeps; returns as soon as done is true, otherwise
     * leaves the failure to the following assertion.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * Forces a measure and a 1000x2000 layout so holders get bound; returns null when position i
     * has no bound holder yet.
     */
    private fun row(list: RecyclerView, i: Int): FileChooserViewHolder? {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(i) as FileChooserViewHolder?
    }

    private fun shownPaths(a: Activity): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // Reads paths from the adapter's current list rather than from views, so it works without
        // a layout pass; the cast requires the recycler's adapter to be a FolderAdapter.
        return (0 until list.adapter!!.itemCount).map { (list.adapter as FolderAdapter).currentList[it].path }
    }

    /** Adds a folder through the toolbar's folder chooser, then removes it with its row button. */
    private fun <T : Activity> addAndRemove(cls: Class<T>, stored: () -> List<String>) {
        MMKV.initialize(ApplicationProvider.getApplicationContext())
        // Granted before the activity is built, so a storage permission check made on start or by
        // the chooser passes.
        shadowOf(ApplicationProvider.getApplicationContext<MyApplication>()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val folder = File(Environment.getExternalStorageDirectory(), "Screenshots").apply { mkdirs() }
        val activity = Robolectric.buildActivity(cls).setup().get()
        activity.findViewById<Toolbar>(R.id.my_toolbar).menu.performIdentifierAction(R.id.add_folder, 0)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val files = dialog.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)
        val chooser = files.adapter as FileChooserAdapter
        // The chooser lists files asynchronously, so this waits until some bound row is named
        // Screenshots before that row is clicked on the next line.
        idleUntil { (0 until chooser.itemCount).any { row(files, it)?.nameView?.text == "Screenshots" } }
        (0 until chooser.itemCount).map { row(files, it)!! }.first { it.nameView.text == "Screenshots" }.itemView.performClick()
        // The positive button is pressed only after the adapter has recorded the clicked folder as
        // selected.
        idleUntil { chooser.selectedFile != null }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { shownPaths(activity).isNotEmpty() }
        // The store and the shown list must each hold exactly the one absolute path, with no
        // duplicate or other entry.
        assertEquals(listOf(folder.absolutePath), stored())
        assertEquals(listOf(folder.absolutePath), shownPaths(activity))

        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Lays the list out again so the holder for row 0 exists before its remove button is
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.remove_folder).performClick()
        idleUntil { shownPaths(activity).isEmpty() }
        assertEquals(emptyList<String>(), stored())
    }

    /**
     * stored() reads the excluded folder paths here and the scan folder paths in the next test, so
     * one scenario covers both stores.
     */
    @Test
    fun excludedFolderIsAddedAndRemoved() = addAndRemove(ExcludeFolferSettingsActivity::class.java) { AppPrefs.excludedFolders().paths }

    @Test
    fun includedFolderIsAddedAndRemoved() = addAndRemove(ScanFolderSettingsActivity::class.java) { AppPrefs.folderSettings().paths }
}
