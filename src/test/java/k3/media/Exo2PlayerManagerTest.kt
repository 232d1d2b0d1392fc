/*
 * Tests the ExoPlayer-backed manager with a generated 0.2 s WAV clip. The first test hooks the
 * prepared, completion and seek listeners once the player reports a successful init, prepares
 * asynchronously, and checks a single prepare report, the 200 ms duration and the 1.5 speed. It
 * then checks muting, playing, a single seek, completion, and release clearing the player. The
 * second test feeds cue groups straight to the player and checks what the timed-text listener
 * receives.
 */
package k3.media

import android.app.Application
import android.os.Looper
import android.os.Message
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.shuyu.gsyvideoplayer.model.GSYModel
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ExoPlayer engine behind GSY: a local clip is prepared (reported once) at the set speed, plays, seeks and reports its end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class Exo2PlayerManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun settle(until: () -> Boolean) {
        // idleFor moves the clock on, so the player thread's delayed work (ExoPlayer polls every 10 ms) comes due
        repeat(3000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); if (until()) return; Thread.sleep(10) }
    }

    /** 0.2 s of 8 kHz mono 16-bit PCM silence as a WAV file. */
    private fun wav(): File {
        // 1600 samples at 8000 Hz make 0.2 s, the 200 ms duration asserted below; at 2 bytes per
        // 16-bit sample the data chunk holds 3200 bytes.
        val samples = 1600
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is 36 plus the data size, which is the 44-byte header minus the 8 bytes of
        // the RIFF id and its size field.
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray()).put("fmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        return File(app.cacheDir, "clip.wav").apply { writeBytes(b.array()) }
    }

    @Test
    fun localClipPreparesPlaysAndCompletes() {
        val manager = Exo2PlayerManager()
        var prepared = 0
        var completed = false
        var seeks = 0
        // The listeners are attached inside the init-success callback, before prepareAsync, so the
        // prepared report cannot arrive before they exist.
        manager.setPlayerInitSuccessListener { mp, _ ->
            mp.setOnPreparedListener { prepared++ }
            mp.setOnCompletionListener { completed = true }
            mp.setOnSeekCompleteListener { seeks++ }
            mp.prepareAsync()
        }
        // The model carries the clip's file URI and the 1.5 speed checked below; initVideoPlayer
        // triggers the init-success listener set above.
        manager.initVideoPlayer(app, Message.obtain().apply { obj = GSYModel(wav().toURI().toString(), emptyMap(), false, 1.5f, false, null) }, null, null)
        settle { prepared > 0 }
        // Exactly one prepared report; checked again after completion, so a later state change
        // must not report prepare a second time.
        assertEquals(1, prepared)
        assertEquals(200L, manager.duration)
        assertEquals(1.5f, manager.player.exoPlayer.playbackParameters.speed)

        manager.setNeedMute(true)
        assertEquals(0f, manager.player.exoPlayer.volume)
        manager.start()
        assertTrue(manager.isPlaying)
        manager.seekTo(100)
        settle { seeks > 0 }
        assertEquals(1, seeks)
        // Robolectric's AudioTrack never plays out, so the end is the player's STATE_ENDED report.
        manager.player.onPlaybackStateChanged(Player.STATE_ENDED)
        // The completion listener runs synchronously inside the state callback, so no settling is
        // needed first.
        assertTrue(completed)
        assertEquals(1, prepared)
        manager.release()
        assertEquals(null, manager.player)
    }

    @Test
    fun captionCuesReachTheTimedTextListener() {
        val manager = Exo2PlayerManager()
        manager.initVideoPlayer(app, Message.obtain().apply { obj = GSYModel(wav().toURI().toString(), emptyMap(), false, 1f, false, null) }, null, null)
        val shown = mutableListOf<String>()
        // The listener must get the manager's mediaPlayer as its source, compared by identity.
        manager.player.setOnTimedTextListener { mp, text -> assertTrue(mp === manager.mediaPlayer); shown += text.text }
        manager.player.onCues(CueGroup(listOf(Cue.Builder().setText("Hello").build(), Cue.Builder().setText("world").build()), 0))
        manager.player.onCues(CueGroup.EMPTY_TIME_ZERO)
        // The cues of one group are joined with a newline, and an empty group yields an empty
        // string.
        assertEquals(listOf("Hello\nworld", ""), shown)
        manager.release()
    }
}
