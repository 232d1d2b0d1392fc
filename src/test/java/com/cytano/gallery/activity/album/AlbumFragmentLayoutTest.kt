package com.cytano.gallery.activity.album

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.FastScrollerHelper
import com.cytano.gallery.preview.R
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The album tab's pull-down header tells that pulling opens the privacy album; its list takes a fast scroller. */
@RunWith(RobolectricTestRunner::class)
class AlbumFragmentLayoutTest {
    @Test
    fun pullDownHeaderAnnouncesPrivacyAlbum() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar)
        val root = LayoutInflater.from(ctx).inflate(R.layout.album_fragment, null)
        val header = root.findViewById<MyClassicsHeader>(R.id.refresh_header).setMode(1)
        val title = header.findViewById<TextView>(ClassicsAbstract.ID_TEXT_TITLE)
        assertEquals(ctx.getString(R.string.pull_to_privacy_album), title.text.toString())
        header.onStateChanged(root.findViewById<SmartRefreshLayout>(R.id.refreshLayout), RefreshState.PullDownToRefresh, RefreshState.ReleaseToRefresh)
        assertEquals(ctx.getString(R.string.release_to_privacy_album), title.text.toString())
        FastScrollerHelper.create(root.findViewById<RecyclerView>(R.id.gallery))
    }
}
