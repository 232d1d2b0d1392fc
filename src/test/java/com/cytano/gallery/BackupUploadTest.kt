package com.cytano.gallery

import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import app.backup.BackUpAlbumStore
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
import org.robolectric.RobolectricTestRunner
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
}
