package com.cytano.gallery.player

import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.Spinner
import androidx.test.core.app.ApplicationProvider
import app.core.AppConstants
import com.tencent.mmkv.MMKV
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.MediaSessionService
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.MediaStoreProvider
import tv.danmaku.ijk.media.player.AndroidMediaPlayer

/** Play mode "repeat list": when a video ends, the player goes on to the next one of the list. */
@RunWith(RobolectricTestRunner::class)
class SimplePlayerActivityTest {
    @Test
    fun repeatListPlaysTheNextVideoWhenOneEnds() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        MMKV.initialize(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        listOf("a.mp4", "b.mp4").forEach { File(dir, it).writeBytes(ByteArray(64)) }
        val uris = MediaStoreProvider.install().scan(dir).map { ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
        PlayerFactory.setPlayManager(MySystemPlayerManager::class.java)
        // background play is on by default: the activity binds the session service
        val serviceIntent = Intent(app, MediaSessionService::class.java)
        val service = Robolectric.buildService(MediaSessionService::class.java, serviceIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
            ComponentName(app, MediaSessionService::class.java), service.onBind(serviceIntent))

        val intent = Intent(Intent.ACTION_VIEW, uris[0]).setClass(app, SimplePlayerActivity::class.java)
            .putParcelableArrayListExtra(AppConstants.urlsKey, ArrayList<Uri>(uris)).putExtra(AppConstants.positionKey, 0)
        val activity = Robolectric.buildActivity(SimplePlayerActivity::class.java, intent).setup().get()
        activity.findViewById<Spinner>(R.id.play_mode).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        val player = activity.videoPlayer
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
        assertEquals(0, player.playPosition)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        assertEquals(1, player.playPosition)
        assertEquals("b.mp4", player.titleTextView.text.toString())
        val engine = GSYVideoManager.instance().player.mediaPlayer as AndroidMediaPlayer
        assertEquals(DataSource.toDataSource(app, uris[1], emptyMap()), shadowOf(engine.internalMediaPlayer).dataSource)
    }
}
