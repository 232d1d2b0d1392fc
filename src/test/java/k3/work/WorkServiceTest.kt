package k3.work

import android.app.Application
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
import java.io.InputStream
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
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
import testsupport.MediaStoreProvider

/** A tiny WebDAV server on 127.0.0.1: PROPFIND (207 for a stored file or folder, else 404), MKCOL and PUT (kept in [files]). */
class DavServer : AutoCloseable {
    private val socket = ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))
    val url = "http://127.0.0.1:${socket.localPort}"
    val files = ConcurrentHashMap<String, ByteArray>()
    val puts = ConcurrentHashMap<String, ByteArray>()
    private val dirs = ConcurrentHashMap.newKeySet<String>()

    init {
        Thread { while (!socket.isClosed) runCatching { socket.accept().use { serve(it.getInputStream(), it.getOutputStream()) } } }.start()
    }

    private fun line(inp: InputStream) = generateSequence { inp.read().takeIf { it >= 0 } }.takeWhile { it != '\n'.code }
        .map { it.toByte() }.toList().toByteArray().toString(Charsets.UTF_8).trimEnd('\r')

    private fun serve(inp: InputStream, out: java.io.OutputStream) {
        val (method, raw) = line(inp).split(" ").let { it[0] to it[1] }
        val headers = generateSequence { line(inp).takeIf { it.isNotEmpty() } }.associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val body = if (headers["transfer-encoding"] == "chunked") {
            generateSequence { line(inp).toInt(16).takeIf { it > 0 }?.let { n -> inp.readNBytes(n).also { line(inp) } } }.fold(ByteArray(0)) { a, b -> a + b }
        } else inp.readNBytes(headers["content-length"]?.toInt() ?: 0)
        // Under Robolectric getExternalStoragePublicDirectory("/") is "/", so uploadFile keeps the storage root in its remote
        // path while fileExists drops it (on a device both drop it): the server files both under the path below that root.
        val path = URLDecoder.decode(raw, "UTF-8").trimEnd('/').replace(Regex("^(/慢图浏览/public)/?tmp/robolectric[^/]*/external-[a-z]+"), "$1")
        val (code, text) = when (method) {
            "PUT" -> { files[path] = body; puts[path] = body; 201 to "" }
            "MKCOL" -> { dirs.add(path); 201 to "" }
            else -> {
                val entries = files.filterKeys { it == path || it.startsWith("$path/") }
                if (entries.isEmpty() && path !in dirs) 404 to "" else 207 to "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" +
                    entries.entries.joinToString("") { "<D:response><D:href>${it.key}</D:href><D:propstat><D:prop><D:getcontentlength>${it.value.size}</D:getcontentlength></D:prop></D:propstat></D:response>" } +
                    "</D:multistatus>"
            }
        }
        val bytes = text.toByteArray()
        out.write("HTTP/1.1 $code X\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray() + bytes)
        out.flush()
    }

    override fun close() = socket.close()
}

/** Auto-backup: a default WebDAV account and a chosen album; the service uploads that album's media and marks them uploaded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class WorkServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()
    private val server = DavServer()

    @After
    fun stop() = server.close()

    private fun image(path: String, color: Int) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun <T> offMain(f: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(f).get()

    @Test
    fun uploadsTheChosenAlbumToTheDefaultAccount() {
        MMKV.initialize(app)
        val a = image("DCIM/Camera/a.png", 0xFF00FF00.toInt())
        val b = image("DCIM/Camera/b.png", 0xFF0000FF.toInt())
        image("Pictures/Other/c.png", 0xFFFF0000.toInt())
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        val camera = MediaStoreHelper.queryByPath(app, a.path)!!.bucketId
        BackUpAlbumStore.INSTANCE.addIds(listOf(camera.toString()))
        val account = UploadItem("acc1", "user", "pw", server.url, isDefault = true)
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf(account)))

        // The first run queues the chosen album's files; the upload loop polls the queue, so a restart picks them up.
        val first = Robolectric.buildService(WorkService::class.java).create().startCommand(0, 1)
        val dao = UploadBatabase.getDatabase().uploadDao()
        waitFor("the upload tasks") { offMain { dao.exists("acc1", "${a.parent}/", "a.png") && dao.exists("acc1", "${b.parent}/", "b.png") } }
        first.destroy()
        val second = Robolectric.buildService(WorkService::class.java).create().startCommand(0, 2)
        waitFor("the uploads") { server.puts.size == 2 && offMain { dao.next() } == null }
        second.destroy()

        val remote = "/慢图浏览/public/DCIM/Camera"
        assertEquals(setOf("$remote/a.png", "$remote/b.png"), server.puts.keys)
        assertArrayEquals(a.readBytes(), server.puts["$remote/a.png"])
        assertArrayEquals(b.readBytes(), server.puts["$remote/b.png"])
        val state = MMKV.mmkvWithID("upload_state")
        assertTrue(state.getBoolean("acc1:${a.path}", false) && state.getBoolean("acc1:${b.path}", false))
    }
}
