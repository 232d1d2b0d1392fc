/*
 * Runs SimplePlayerActivity under Robolectric on videos written into Movies. start() writes up to
 * three 64-byte files, scans them into the test media store, and opens the activity with the
 * chosen uri, the whole uri list and the index. Before launch it creates MediaSessionService and
 * registers its binder, so the activity's bind reaches that instance. Playback runs through
 * MySystemPlayerManager, whose Android MediaPlayer is Robolectric's shadow: every source reports
 * the duration given to start(), and mp()/engine() expose the data source actually loaded. Tests
 * then work the spinners, buttons and touch events and check position, title, speed, seek offsets,
 * notifications and bound services.
 */
package com.cytano.gallery.player

import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.MediaStoreProvider
import tv.danmaku.ijk.media.player.AndroidMediaPlayer

/** The player's jobs, on videos seeded in Movies and opened as ExternalAppLauncher.openWithExtras opens them. */
@RunWith(RobolectricTestRunner::class)
class SimplePlayerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Filled by start() in the order the scan returns ids. Tests index into it to name the
     * expected video.
     */
    private lateinit var uris: List<Uri>
    private lateinit var service: MediaSessionService
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Unwraps the player manager's AndroidMediaPlayer to its MediaPlayer. This throws if another
     * player kind is active.
     */
    private fun mp() = (GSYVideoManager.instance().player.mediaPlayer as AndroidMediaPlayer).internalMediaPlayer
    private fun engine() = shadowOf(mp())

    /**
     * count takes that many of a, b and c, and index picks the one opened first. speed is passed
     * as given, and duration is the length in ms every source reports.
     */
    private fun start(count: Int, index: Int = 0, speed: String? = null, duration: Int = 5_000): ActivityController<SimplePlayerActivity> {
        MMKV.initialize(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        listOf("a.mp4", "b.mp4", "c.mp4").take(count).forEach { File(dir, it).writeBytes(ByteArray(64)) }
        // The scan's ids become video content uris, the form the activity receives in its list.
        uris = MediaStoreProvider.install().scan(dir).map { ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it) }
        // Every data source reports duration ms. The 5,000 default lets a 6-second idle run a
        // video to its end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(duration, 0) }
        PlayerFactory.setPlayManager(MySystemPlayerManager::class.java)
        // background play is on by default: the activity binds the session service
        val serviceIntent = Intent(app, MediaSessionService::class.java)
        // The created service's binder is registered for this intent, so the activity's
        // bindService connects to it.
        service = Robolectric.buildService(MediaSessionService::class.java, serviceIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
            ComponentName(app, MediaSessionService::class.java), service.onBind(serviceIntent))
        // The list extra carries every uri and the index extra marks the opened one, alongside
        // ACTION_VIEW on that same uri.
        val intent = Intent(Intent.ACTION_VIEW, uris[index]).setClass(app, SimplePlayerActivity::class.java)
            .putParcelableArrayListExtra(AppConstants.urlsKey, ArrayList<Uri>(uris)).putExtra(AppConstants.indexKey, index)
        speed?.let { intent.putExtra(AppConstants.playbackSpeedKey, it) }
        return Robolectric.buildActivity(SimplePlayerActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Each event fixes y at 200 and uses the same time as its down time and event time. The time
     * gaps between calls decide taps and swipes.
     */
    private fun touch(view: View, action: Int, x: Float, time: Long) =
        MotionEvent.obtain(time, time, action, x, 200f, 0).also { view.dispatchTouchEvent(it) }

    @Test
    fun repeatListPlaysTheNextVideoWhenOneEnds() {
        val activity = start(2).get()
        // Picks position 2 of the play-mode spinner, the mode the test name calls repeat list.
        activity.findViewById<Spinner>(R.id.play_mode).setSelection(2)
        idle()
        val player = activity.videoPlayer
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
        assertEquals(0, player.playPosition)

        // Advancing 6 s passes the 5 s duration, so the first clip completes and the list moves to
        // position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        assertEquals(1, player.playPosition)
        assertEquals("b.mp4", player.titleTextView.text.toString())
        // The engine must have loaded the second uri, not just updated the title.
        assertEquals(DataSource.toDataSource(app, uris[1], emptyMap()), engine().dataSource)
    }

    @Test
    fun opensTheChosenVideoOfTheListAndStepsWithNextAndPrevious() {
        // Opening at index 1, next goes to 2. Two presses of previous then reach 0.
        val activity = start(3, index = 1).get()
        val player = activity.videoPlayer
        activity.findViewById<View>(R.id.play_next).performClick(); idle()
        assertEquals(2, player.playPosition)
        assertEquals(DataSource.toDataSource(app, uris[2], emptyMap()), engine().dataSource)
        activity.findViewById<View>(R.id.play_previous).performClick(); idle()
        activity.findViewById<View>(R.id.play_previous).performClick(); idle()
        assertEquals(0, player.playPosition)
        assertEquals(DataSource.toDataSource(app, uris[0], emptyMap()), engine().dataSource)
    }

    @Test
    fun playsAtTheDefaultSpeedAndTheSpeedListChangesIt() {
        // The speed extra is the text "1.5X", which must come out as 1.5.
        val activity = start(1, speed = "1.5X").get()
        assertEquals(1.5f, activity.videoPlayer.speed)
        // Position 5 of the speed spinner gives 2.0.
        activity.findViewById<Spinner>(R.id.speed_spinner).setSelection(5); idle()
        assertEquals(2.0f, activity.videoPlayer.speed)
    }

    @Test
    fun swipeSeeksAlikeBothWaysAndTheLockBlocksIt() {
        // A 120 s duration leaves room to seek 29 s either way.
        val player = start(1, duration = 120_000).get().videoPlayer
        val surface = player.findViewById<View>(R.id.surface_container)
        // Sends down, a move 50 ms later and up at 100 ms, then returns the position change in ms.
        fun swipe(from: Float, to: Float): Double {
            val before = player.currentPositionWhenPlaying
            val t = SystemClock.uptimeMillis()
            touch(surface, MotionEvent.ACTION_DOWN, from, t); touch(surface, MotionEvent.ACTION_MOVE, to, t + 50)
            touch(surface, MotionEvent.ACTION_UP, to, t + 100); idle()
            return (player.currentPositionWhenPlaying - before).toDouble()
        }
        // half the width of a portrait screen spans 30 s; the code keeps a 1 s dead zone
        assertEquals(29_000.0, swipe(80f, 240f), 100.0)
        // The reverse swipe gives the same size of jump backwards, within 100 ms.
        assertEquals(-29_000.0, swipe(240f, 80f), 100.0)
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
        // With the lock on, the same swipe must leave the position unchanged.
        player.findViewById<View>(R.id.lock_screen).performClick()
        assertEquals(0.0, swipe(80f, 240f), 100.0)
    }

    @Test
    fun doubleTapOnTheRightSkipsTenSecondsAndShowsTheHint() {
        val player = start(1, duration = 120_000).get().videoPlayer
        val surface = player.findViewById<View>(R.id.surface_container)
        val before = player.currentPositionWhenPlaying
        val t = SystemClock.uptimeMillis()
        // Two taps at x 300, 80 ms apart between the first up and the second down, count as a
        // double tap on the right.
        touch(surface, MotionEvent.ACTION_DOWN, 300f, t); touch(surface, MotionEvent.ACTION_UP, 300f, t + 40)
        touch(surface, MotionEvent.ACTION_DOWN, 300f, t + 120); touch(surface, MotionEvent.ACTION_UP, 300f, t + 160); idle()
        // The position moves forward 10 s and the hint shows "+10s".
        assertEquals(10_000.0, (player.currentPositionWhenPlaying - before).toDouble(), 100.0)
        assertEquals("+10s", player.doubleTapSeekView.label)
        assertEquals(View.VISIBLE, player.doubleTapSeekView.visibility)
    }

    @Test
    fun backgroundPlayKeepsPlayingAndTheSessionNotificationShowsIt() {
        val controller = start(1)
        val player = controller.get().videoPlayer
        // Pausing and stopping the activity must leave playback running.
        controller.pause().stop(); idle()
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
        // Exactly one notification must exist: titled with the clip name, with pause as its first
        // action.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("a.mp4", shadowOf(notification).contentTitle.toString())
        assertEquals(app.getString(R.string.player_pause), notification.actions[0].title.toString())
        // Destroying the activity must leave no service connection bound.
        controller.destroy()
        assertEquals(listOf<Any>(), shadowOf(app).boundServiceConnections)
    }

    @Test
    fun aVideoTheMediaStoreDoesNotListYetStartsWithoutWaiting() {
        start(1)
        val file = File(Environment.getExternalStorageDirectory(), "Movies/new.mp4").apply { writeBytes(ByteArray(64)) }
        // start(1) leaves one video id in the store. Adding 1 gives a uri the store does not hold
        // yet.
        val pending = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uris[0]) + 1)
        val began = System.currentTimeMillis()
        Robolectric.buildActivity(SimplePlayerActivity::class.java, Intent(Intent.ACTION_VIEW, pending).setClass(app, SimplePlayerActivity::class.java)).setup()
        // The activity's setup must return in under 5 s rather than wait for the row.
        assertTrue(System.currentTimeMillis() - began < 5_000)
        // Inserts the row for new.mp4 only after the activity has already started.
        app.contentResolver.insert(MediaStoreProvider.filesUri, ContentValues().apply { put("_data", file.path) }) // the store catches up
        Thread.sleep(2_500) // the name lookup's next try finds it
    }
}
