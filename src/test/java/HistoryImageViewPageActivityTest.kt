package com.cytano.gallery.activity.latestimage.viewpager

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.album.api.Photo
import app.event.HistoryImages
import app.store.HistoryImagesStore
import com.cytano.gallery.MyApplication
import history.HistoryRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class HistoryImageViewPageActivityTest {
    private fun photo(id: Long, name: String) =
        Photo(id, name, 1, 5, 10, 0, 0, id * 1000, 7, "", 0, 4, 3, Uri.parse("content://media/external/images/media/$id"), "", 0, "/sdcard/x/$name")

    @Test
    fun pagesTheHistoryRecordsAndTitlesThePosition() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        MyApplication.instance.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg"), photo(2, "b.jpg"), photo(3, "c.jpg"))) }
        MyApplication.instance.albumNames[7L] = "/sdcard/x"
        // Record 9 names no library photo, so it gets no page.
        HistoryImagesStore.save(HistoryImages(mutableListOf(HistoryRecord("1", "u1", "/sdcard/x/a.jpg"),
            HistoryRecord("9", "u9", "/sdcard/x/z.jpg"), HistoryRecord("3", "u3", "/sdcard/x/c.jpg"))))
        val intent = Intent(ApplicationProvider.getApplicationContext(), HistoryImageViewPageActivity::class.java).putExtra("fileUUID", "u3")
        val activity = Robolectric.buildActivity(HistoryImageViewPageActivity::class.java, intent).setup().get()
        val adapter = activity.binding.viewPager.adapter as adapter.HistoryImageViewPagerAdapter
        assertEquals(setOf("u1", "u3"), adapter.items().map { it.uuid() }.toSet())
        val start = adapter.items().indexOfFirst { it.uuid() == "u3" }
        assertEquals(start, activity.binding.viewPager.currentItem)
        assertEquals("${start + 1}/2", activity.binding.toolbar.subtitle.toString())
        assertEquals("c.jpg", activity.binding.toolbar.title.toString())
    }
}
