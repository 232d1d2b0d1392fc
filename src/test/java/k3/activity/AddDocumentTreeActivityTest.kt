/*
 * Checks the folder-picking flow end to end. On setup the activity must ask for a document tree.
 * Replaying an OK result carrying a tree URI must persist that URI's permission and finish the
 * activity. MMKV is initialized before the activity is built.
 */
package k3.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AddDocumentTreeActivityTest {
    @Test
    fun pickedTreeKeepsItsGrant() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(AddDocumentTreeActivity::class.java).setup().get()
        // Pops the recorded launch so its intent can be replayed through receiveResult.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM")
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(tree))
        // The persisted grants must be exactly this one tree.
        assertEquals(listOf(tree), activity.contentResolver.persistedUriPermissions.map { it.uri })
        assertTrue(activity.isFinishing)
    }
}
