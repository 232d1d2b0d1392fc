/*
 * Runs WorkService against a local WebDAV test server. The upload test writes two camera images
 * and one elsewhere, indexes them, chooses only the camera bucket for backup, and saves a default
 * account pointing at the server. It starts the service twice: the first run must queue both files
 * in the upload database, and the second must upload them, empty the queue and mark each file in
 * the upload_state store. The other test holds the file-transfer port before sending a
 * start-HTTP-server command and expects the port-occupied toast.
 */
package k3.work

import android.app.Application
import android.content.Intent
import android.widget.TextView
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.HttpService
import org.robolectric.shadows.ShadowToast
import shadows.ShadowDallevan
import android.graphics.Bitmap
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import app.backup.BackUpAlbumStore
import app.config.AppConfig
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan
import com.cytano.gallery.MyApplication
import com.tencent.mmkv.MMKV
import java.io.File
import k3.work.dbnew.UploadBatabase
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.DavServer
import testsupport.MediaStoreProvider

/** Auto-backup: a default WebDAV account and a chosen album; the service uploads that album's media and marks them uploaded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class WorkServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Each test instance gets its own server, which is closed after the test.
     */
    private val server = DavServer()

    @After
    fun stop() = server.close()

    /**
     * Writes a 4x3 PNG filled with one colour; different colours keep the files' bytes distinct,
     * so each upload can be matched to its source.
     */
    private fun image(path: String, color: Int) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Unlike the other polls, this one fails with a message after 20 s, idling the main looper and
     * sleeping 50 ms between checks.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Runs f on a new single-thread executor and blocks for its result, so the database is queried
     * off the test's main thread.
     */
    private fun <T> offMain(f: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(f).get()

    @Test
    fun uploadsTheChosenAlbumToTheDefaultAccount() {
        MMKV.initialize(app)
        val a = image("DCIM/Camera/a.png", 0xFF00FF00.toInt())
        val b = image("DCIM/Camera/b.png", 0xFF0000FF.toInt())
        // This file is outside the chosen bucket; the expected uploads below hold only a and b.
        image("Pictures/Other/c.png", 0xFFFF0000.toInt())
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        // The Camera bucket id is taken from a's indexed row and stored as the only backup album
        // id.
        val camera = MediaStoreHelper.queryByPath(app, a.path)!!.bucketId
        BackUpAlbumStore.INSTANCE.addIds(listOf(camera.toString()))
        // The id acc1 prefixes both the queue rows and the upload state keys checked below.
        val account = UploadItem("acc1", "user", "pw", server.url, isDefault = true)
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf(account)))

        // The first run queues the chosen album's files; the upload loop polls the queue, so a restart picks them up.
        val first = Robolectric.buildService(WorkService::class.java).create().startCommand(0, 1)
        val dao = UploadBatabase.getDatabase().uploadDao()
        // Queue rows are matched by account id, the folder path with a trailing slash, and the
        // file name.
        waitFor("the upload tasks") { offMain { dao.exists("acc1", "${a.parent}/", "a.png") && dao.exists("acc1", "${b.parent}/", "b.png") } }
        first.destroy()
        val second = Robolectric.buildService(WorkService::class.java).create().startCommand(0, 2)
        // Finished when both files have been PUT and next() finds no pending task.
        waitFor("the uploads") { server.puts.size == 2 && offMain { dao.next() } == null }
        second.destroy()

        // The remote path keeps the local DCIM/Camera path below the storage root, placed under
        // the remote base folder.
        val remote = "/慢图浏览/public/DCIM/Camera"
        assertEquals(setOf("$remote/a.png", "$remote/b.png"), server.puts.keys)
        assertArrayEquals(a.readBytes(), server.puts["$remote/a.png"])
        assertArrayEquals(b.readBytes(), server.puts["$remote/b.png"])
        val state = MMKV.mmkvWithID("upload_state")
        // State keys are the account id, a colon and the local path, e.g.
        // acc1:<root>/DCIM/Camera/a.png.
        assertTrue(state.getBoolean("acc1:${a.path}", false) && state.getBoolean("acc1:${b.path}", false))
    }

    @Test
    fun portClashOfTheCommandStartedServerIsReported() {
        MMKV.initialize(app)
        HttpService.prepare()
        // Holding the manager's port makes the server started by the command unable to bind it.
        ShadowDallevan.holdPort(MyApplication.manager.port)
        val start = Intent(app, WorkService::class.java).putExtra(Constants.EXTRA_COMMAND, Constants.COMMAND_START_HTTP_SERVER)
        Robolectric.buildService(WorkService::class.java, start).create().startCommand(0, 1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val shown = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()
        // The toast must show the formatted port-occupied string containing the held port number.
        assertEquals(app.getString(R.string.file_transfer_port_occupied, MyApplication.manager.port), shown)
    }
}
