/*
 * Plays media through Android's MediaPlayer, reached through a MediaPlayerHolder, behind the
 * BasePlayerManager interface. prepare builds a new holder from the PlayRequest in a message and
 * opens the source, either through the given opener or directly. Playback, seek, volume, surface
 * and speed calls then forward to that MediaPlayer. release drops the holder and sets released, so
 * later calls return defaults or do nothing until prepare runs again. getNetworkSpeed compares
 * received-byte counters between successive calls.
 */
package k3.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import java.util.Map;

import unnamed.BasePlayerManager;
import unnamed.MediaPlayerHolder;
import unnamed.MediaSourceOpener;
import unnamed.PlayRequest;
import unnamed.PlayerCore;

/**
 * 使用 Android 自带的播放器
 *
 */
@Deprecated(since = "未来即将删除")
public class MySystemPlayerManager extends BasePlayerManager {
  public MediaPlayerHolder player;

  /**
   * Set false by prepare and true by release; the volume, surface and speed methods check it
   * before touching the player.
   */
  public boolean released;
  /**
   * This holds the last surface given to setDisplay; removeDisplay only clears this reference and
   * does not detach it from the player.
   */
  public Surface surface;
  /**
   * The counter (KiB) and time (ms) of the previous getNetworkSpeed sample; both are reset to 0 by
   * release.
   */
  public long lastRxBytes = 0;
  public long lastSampleTime = 0;

  /**
   * Set by start and pause; setDisplay reads it to pause again when a surface arrives while
   * playback is not wanted.
   */
  public boolean playing = false;
  public Context context;

  public MySystemPlayerManager() {
    super(0);
  }

  @Override
  public final int getBufferedPercentage() {
    // -1 is returned because buffering progress is not tracked here.
    return -1;
  }

  @Override
  public final long getCurrentPosition() {
    if (player != null) {
      try {
        return player.mediaPlayer.getCurrentPosition();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        return 0;
      }
    }
    return 0;
  }

  @Override
  public final long getDuration() {
    if (this.player != null) {
      try {
        return this.player.mediaPlayer.getDuration();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        return 0;
      }
    }
    return 0;
  }

  @Override
  public final PlayerCore getPlayer() {
    return player;
  }

  @Override
  public final long getNetworkSpeed() {
    if (player == null || context == null)
      return 0;
    final long rxBytes;
    if (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == (TrafficStats.UNSUPPORTED)) {
      rxBytes = 0;
    } else {
      // The counter is converted to KiB, so the rate below comes out in KiB per second.
      rxBytes = TrafficStats.getTotalRxBytes() / 1024;
    }
    final long currentSampleTime = System.currentTimeMillis();
    final long timeSpan = currentSampleTime - this.lastSampleTime;
    // Two calls within the same millisecond return 0 rather than dividing by zero.
    if (timeSpan == 0)
      return timeSpan;
    // For example, 500 more KiB over 2000 ms gives 1000 * 500 / 2000 = 250 KiB/s. After release,
    // lastSampleTime is 0, so the first span is huge and the result is near 0.
    final long kiloBytesPerSecond = 1000 * (rxBytes - this.lastRxBytes) / timeSpan;
    this.lastSampleTime = currentSampleTime;
    this.lastRxBytes = rxBytes;
    return kiloBytesPerSecond;
  }

  @Override
  public final int getVideoHeight() {
    if (player != null) {
      return player.mediaPlayer.getVideoHeight();
    }
    return 0;
  }

  @Override
  public final int getVideoSarNum() {
    // The sample aspect ratio is fixed at 1:1, so width and height are taken as square pixels.
    return 1;
  }

  @Override
  public final int getVideoSarDen() {
    return 1;
  }

  @Override
  public final int getVideoWidth() {
    if (player != null) {
      return player.mediaPlayer.getVideoWidth();
    }
    return 0;
  }

  @Override
  public final void prepare(
          Context context,
          Message msg,
          MediaSourceOpener mediaSourceOpener
  ) {
    // The application context is kept, so the stored context outlives the caller's.
    this.context = context.getApplicationContext();
    this.player = new MediaPlayerHolder();
    // The stream type is set on the fresh MediaPlayer before any data source.
    this.player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    this.released = false;
    // This cast sits outside the try, so a msg.obj that is not a PlayRequest is not caught by it.
    final PlayRequest request = (PlayRequest) msg.obj;
    try {
      boolean useMediaOpener = request.useMediaOpener;
      Map<String, String> headers = request.headers;
      String path = request.path;
      if (useMediaOpener && mediaSourceOpener != null) {
        mediaSourceOpener.open(context, player, path, headers);
      } else {
        player.setDataSource(context, Uri.parse(path), headers);
      }
      player.mediaPlayer.setLooping(request.looping);
      // Speed is applied only when it differs from 1.0 and is positive.
      if (request.speed != 1.0f && request.speed > 0.0f) {
        applyPlaybackSpeed(request.speed);
      }
    } catch (Exception e) {
      // A failure while opening the source is only printed, and the new holder stays in place.
      e.printStackTrace();
    }
  }

  @Override
  public final boolean isPlaying() {
    if (player != null) {
      try {
        return player.mediaPlayer.isPlaying();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  @Override
  public final boolean isSeekable() {
    // false is reported even though seekTo still forwards to the player.
    return false;
  }

  @Override
  public final void pause() {
    if (player != null) {
      this.player.mediaPlayer.pause();
      playing = false;
    }
  }

  @Override
  public final void release() {
    if (player != null) {
      // released is set before the holder is freed and nulled, so guarded calls skip the player
      // from then on.
      this.released = true;
      this.player.release();
      this.player = null;
    }
    lastRxBytes = 0;
    lastSampleTime = 0;
  }

  @Override
  public final void removeDisplay() {
    if (surface != null) {
      this.surface = null;
    }
  }

  @Override
  public final void seekTo(long pos) {
    if (this.player != null) {
      // The position is narrowed to int milliseconds, as MediaPlayer.seekTo takes.
      this.player.mediaPlayer.seekTo((int) pos);
    }
  }

  @Override
  public final void setStartPosition(long position) {
    if (this.player != null) {
      this.player.setStartPosition(position);
    }
  }

  @Override
  public final void setVolumeMuted(boolean mute) {
    try {
      if (this.player != null && !released) {
        MediaPlayer player = this.player.mediaPlayer;
        if (mute) {
          player.setVolume(0f, 0f);
        } else {
          player.setVolume(1f, 1f);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void setEnableHardwareDecode(boolean enable) {}

  @Override
  public final void setVolume(float volumeFloat) {}

  @Override
  public final void setDisplay(Message msg) {
    Object obj = msg.obj;
    // A null surface in the message detaches output from a live player.
    if (obj == null && player != null && !released) {
      player.mediaPlayer.setSurface(null);
      return;
    }
    if (obj != null) {
      final Surface surface = (Surface) obj;
      this.surface = surface;
      if (this.player != null && surface.isValid() && !released) {
        this.player.mediaPlayer.setSurface(surface);
      }
      // pause also records playing as false, and it does nothing when no player exists.
      if (!playing) {
        pause();
      }
    }
  }

  @Override
  public final void start() {
    if (this.player != null) {
      this.player.mediaPlayer.start();
      playing = true;
    }
  }
  @Override
  public final void setSpeed(float speed, boolean reset) {
    applyPlaybackSpeed(speed);
  }
  public final void applyPlaybackSpeed(float speed) {
    // Speed changes are skipped silently when there is no live MediaPlayer.
    if (released || player == null || player.mediaPlayer == null) {
      return;
    }
    try {
      final PlaybackParams params = new PlaybackParams();
      params.setSpeed(speed);
      this.player.mediaPlayer.setPlaybackParams(params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
