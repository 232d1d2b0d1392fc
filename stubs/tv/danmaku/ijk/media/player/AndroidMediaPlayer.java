// Stands for ijkplayer's AndroidMediaPlayer: IMediaPlayer over android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * Unlike ijkplayer's AndroidMediaPlayer, which extends AbstractMediaPlayer, this class implements
 * IMediaPlayer directly. It hands each listener straight to MediaPlayer, wrapped so that callbacks
 * receive this object rather than the MediaPlayer.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean playable;

    public MediaPlayer getInternalMediaPlayer() { return player; }

    /** True once prepared, until stop or release. */
    public boolean isPlayable() { return playable; }

    @Override public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }
    @Override public void prepareAsync() { player.prepareAsync(); }
    @Override public void start() { player.start(); }
    @Override public void stop() { playable = false; player.stop(); }
    @Override public void pause() { player.pause(); }
    @Override public void release() { playable = false; player.release(); }
    @Override public void seekTo(long msec) { player.seekTo((int) msec); }
    @Override public boolean isPlaying() { try { return player.isPlaying(); } catch (IllegalStateException e) { return false; } }
    @Override public long getCurrentPosition() { try { return player.getCurrentPosition(); } catch (IllegalStateException e) { return 0; } }
    @Override public long getDuration() { try { return player.getDuration(); } catch (IllegalStateException e) { return 0; } }
    @Override public int getVideoWidth() { return player.getVideoWidth(); }
    @Override public int getVideoHeight() { return player.getVideoHeight(); }
    @Override public int getVideoSarNum() { return 1; }
    @Override public int getVideoSarDen() { return 1; }
    @Override public void setSurface(Surface surface) { player.setSurface(surface); }
    @Override public void setVolume(float left, float right) { player.setVolume(left, right); }
    @Override public void setAudioStreamType(int streamType) { player.setAudioStreamType(streamType); }
    @Override public void setLooping(boolean looping) { player.setLooping(looping); }

    @Override public void setOnPreparedListener(OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : mp -> { playable = true; l.onPrepared(this); });
    }
    @Override public void setOnCompletionListener(OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l == null ? null : (mp, p) -> l.onBufferingUpdate(this, p));
    }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(l == null ? null : mp -> l.onSeekComplete(this));
    }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h, 1, 1));
    }
    @Override public void setOnErrorListener(OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
    }
    @Override public void setOnInfoListener(OnInfoListener l) {
        player.setOnInfoListener(l == null ? null : (mp, what, extra) -> l.onInfo(this, what, extra));
    }
}
