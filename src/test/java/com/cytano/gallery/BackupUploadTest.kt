package com.cytano.gallery

import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import app.backup.BackUpAlbumStore
import app.config.AppConfig
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan
import com.jeremyliao.liveeventbus.LiveEventBus
import com.relaxpic.uploader.DownloadService
import java.io.File
import media.photoProjection
import media.readPhotos
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.DavServer
import testsupport.MediaStoreProvider

/** With a default account and a backed-up album, a refresh uploads that album's photos (not others) and flags them on the cloud;
 * the next refresh finds them there and uploads nothing again. */
@RunWith(RobolectricTestRunner::class)
class BackupUploadTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    private val root = Environment.getExternalStorageDirectory()
    private val server = DavServer(password = "pw")

    @After
    fun stop() {
        server.close()
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf()))
        NetDiskConfigStore.currentId = null
        BackUpAlbumStore.INSTANCE.removeIds(BackUpAlbumStore.INSTANCE.ids.map { it.toString() })
    }

    private fun image(path: String, color: Int) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun refreshUploadsTheBackedUpAlbumAndFlagsItsPhotos() {
        val a = image("DCIM/Camera/a.png", 0xFF00FF00.toInt())
        val b = image("DCIM/Camera/b.png", 0xFF0000FF.toInt())
        image("Pictures/Other/c.png", 0xFFFF0000.toInt())
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        app.replacePhotos(readPhotos(app.contentResolver.query(MediaStore.Files.getContentUri("external"), photoProjection.toTypedArray(), null, null, null), app.albumNames))
        val byName = app.photos.associateBy { it.name }
        BackUpAlbumStore.INSTANCE.addIds(listOf(byName.getValue("a.png").albumId.toString()))
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf(UploadItem("acc1", "user", "pw", server.url, isDefault = true))))
        NetDiskConfigStore.currentId = "acc1"

        LiveEventBus.get<String>("refreh_all_event").post("")
        val ids = listOf(byName.getValue("a.png").id, byName.getValue("b.png").id)
        waitFor("the uploads and flags") { ids.all { app.onCloudFlags[it] == true } }
        val remote = "/慢图浏览/public/DCIM/Camera"
        assertEquals(setOf("$remote/a.png", "$remote/b.png"), server.puts.keys)
        assertArrayEquals(a.readBytes(), server.puts["$remote/a.png"])
        assertArrayEquals(b.readBytes(), server.puts["$remote/b.png"])

        // LiveEventBus is static: earlier tests' applications observe the event too, so let their uploads settle first;
        // the marker key goes when this application's refresh replaces its flags.
        waitFor("the queue") { DownloadService.getInstance(app).remaining == 0 }
        Thread.sleep(1000)
        server.puts.clear()
        app.onCloudFlags[-1L] = true
        LiveEventBus.get<String>("refreh_all_event").post("")
        waitFor("the refreshed flags") { synchronized(app) { -1L !in app.onCloudFlags } }
        assertTrue(ids.all { app.onCloudFlags[it] == true })
        Thread.sleep(500)
        assertTrue(server.puts.isEmpty())
    }

    /** A photo tile's upload that failed while the server was down is queued again from the tile and goes through once the server is back
     * (the account is not the default one, so no refresh queues the photo; the app's start runs the queue). */
    @Test
    fun failedUploadGoesThroughOnceTheServerIsBack() {
        val a = image("DCIM/Camera/a.png", 0xFF00FF00.toInt())
        MediaStoreProvider.install(File(root, "DCIM"))
        val photo = readPhotos(app.contentResolver.query(MediaStore.Files.getContentUri("external"), photoProjection.toTypedArray(), null, null, null), app.albumNames).single()
        BackUpAlbumStore.INSTANCE.addIds(listOf(photo.albumId.toString()))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        AppConfig.setAgreement(true)
        val port = java.net.URI(server.url).port
        server.close() // the server is down
        NetDiskConfigStore.instance.saveConfigs(UploadPlan(mutableListOf(UploadItem("acc1", "user", "pw", server.url))))
        NetDiskConfigStore.currentId = "acc1"
        var failed = false
        val log = object : timber.log.Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (tag == "upload") failed = true }
        }
        timber.log.Timber.plant(log)
        val upload = { // start the app, tap the photo tile's cloud mark; a second later the start runs the upload queue
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor("the photo tab") { runCatching { main.photoFream.adapter.sections.isNotEmpty() }.getOrDefault(false) }
            val rv = main.photoFream.recyclerView!!
            rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
            (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<android.view.View>(com.cytano.gallery.preview.R.id.upload_cloud) }.single().performClick()
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
        try {
            upload()
            waitFor("the failed upload") { failed }
            DavServer(port = port).use { back ->
                upload()
                waitFor("the upload") { back.puts.isNotEmpty() }
                assertArrayEquals(a.readBytes(), back.puts["/慢图浏览/public/DCIM/Camera/a.png"])
            }
        } finally { timber.log.Timber.uproot(log) }
    }
}
