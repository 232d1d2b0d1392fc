/*
 * Wraps an ExoPlayer behind the ijk AbstractMediaPlayer interface and listens to it as a
 * Player.Listener, turning its events into ijk callbacks. setDataSource builds a MediaSource
 * through the data source factory from flags the manager sets beforehand, and prepareAsync posts a
 * PrepareTask while no ExoPlayer exists. Until exoPlayer is set, control calls are no-ops.
 * Playback state and playWhenReady are cached so onPlayerStateUpdated reacts only to changes,
 * firing prepared once on the first ready state and completion on ended; releaseResources resets
 * everything.
 */
package k3.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import androidx.core.math.MathUtils;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class MyIjkExo2MediaPlayer extends AbstractMediaPlayer implements Player.Listener {
    public ExoPlayer exoPlayer;
    public Surface surface;
    public int videoWidth;
    public int videoHeight;
    public Context appContext;
    public String cacheKey;
    public DataSourceFactory dataSourceFactory;
    public Clock clock;
    public TrackSelector trackSelector;
    public BandwidthMeter bandwidthMeter;
    public boolean initialized;
    public MediaSource mediaSource;
    public HashMap headers;
    public LoadControl loadControl;
    public boolean useProxyCache;
    public boolean hasHeaders;
    public PlaybackParameters playbackParameters;

    public boolean buffering;
    public boolean loopEnabled;
    public boolean autoStartPending;
    public boolean playWhenReady;
    public int playbackState;

    @Override
    public final void setDataSource(Context context, Uri uri, Map header) {
        HashMap headers = this.headers;
        // A null map keeps the current headers; otherwise the shared map is refilled in place, so
        // the factory holding the same instance sees the new entries.
        if (header != null) {
            headers.clear();
            headers.putAll(header);
        }

        String url = uri.toString();
        // hasHeaders, useProxyCache and cacheKey are read now, so they must be set before this
        // call.
        this.mediaSource = this.dataSourceFactory.createMediaSource(url, this.hasHeaders, this.useProxyCache, this.cacheKey);
    }

    public final void prepare() {
    }

    @Override
    public final void prepareAsync() {
        if (this.exoPlayer == null) {
            // Looper.myLooper() is null on a thread without a Looper, so this must be called from
            // a Looper thread; the task runs later on that same thread.
            new Handler(Looper.myLooper()).post(new PrepareTask(this, 20));
        } else {
            throw new IllegalStateException("can't prepare a prepared player");
        }

    }

    public final void releaseResources() {
        ExoPlayer exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.release();
            this.exoPlayer = null;
        }

        DataSourceFactory dataSourceFactory = this.dataSourceFactory;
        // Runs after the ExoPlayer is released; the directory field is cleared afterwards so a
        // second call skips the deletion.
        if (dataSourceFactory != null && !TextUtils.isEmpty(dataSourceFactory.cacheDirectory)) {
            DataSourceFactory.deleteCache(dataSourceFactory.cacheDirectory);
            dataSourceFactory.cacheDirectory = null;
        }

        this.surface = null;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.clock = null;
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        ExoPlayer exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            // The two channels become one clamped volume: (0, 1) gives 0.5 and (1.5, 1.5) gives 1.
            // ExoPlayer is told only when the value differs.
            float volume = MathUtils.clamp((leftVolume + rightVolume) / 2.0F, 0.0F, 1.0F);

            if (exoPlayer.getVolume() != volume) {
                exoPlayer.setVolume(volume);
            }
        }
    }

    public final void setVideoSurface(Surface surface) {
        // The surface is stored even without an ExoPlayer. Once one exists, an invalid surface
        // becomes null, the old surface is cleared, then the current one is set.
        this.surface = surface;
        if (this.exoPlayer != null) {
            if (surface != null && !surface.isValid()) {
                this.surface = null;
            }

            ExoPlayer exoPlayer = this.exoPlayer;
            exoPlayer.clearVideoSurface();
            exoPlayer.setVideoSurface(this.surface);
        }
    }

    public final void onPlayerStateUpdated(int playbackState, boolean playWhenReady) {
        // Repeated reports with the same state and playWhenReady are ignored. Trace: idle (1) to
        // buffering (2) sets buffering; ready (3) then clears it, fires prepared and drops
        // autoStartPending, so a later buffering-to-ready cycle fires nothing; ended (4) fires
        // completion.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            ExoPlayer exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.getBufferedPercentage();
            }

            if (this.buffering && (playbackState == 3 || playbackState == 4)) {
                this.buffering = false;
            }

            if (this.autoStartPending && playbackState == 3) {
                this.notifyOnPrepared();
                this.autoStartPending = false;
            }

            if (playbackState == 2) {
                this.buffering = true;
            } else if (playbackState == 4) {
                this.notifyOnCompletion();
            }
        }

        // Stored only after the checks, so the comparison above uses the previous values.
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Pixel aspect ratio is folded into the width: 720 pixels at ratio 1.5 reports 1080, which
        // is why the sample aspect ratio is passed as 1:1.
        this.videoWidth = (int) ((float) videoSize.width * videoSize.pixelWidthHeightRatio);
        this.videoHeight = videoSize.height;
        this.notifyOnVideoSizeChanged(this.videoWidth, this.videoHeight, 1, 1);
    }

    /**
     * Cues with null text, such as bitmap cues, are left out of the joined caption.
     */
    @Override
    public final void onCues(CueGroup cueGroup) {
        // The cues on screen now, one line each; an empty group clears the caption.
        this.notifyOnTimedText(new IjkTimedText(null, cueGroup.cues.stream().filter(cue -> cue.text != null).map(cue -> cue.text.toString()).collect(Collectors.joining("\n"))));
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Passes the cached playWhenReady, so through this listener only a change of state gets
        // past the change check.
        this.onPlayerStateUpdated(playbackState, this.playWhenReady);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Reason 1 is ExoPlayer's seek reason, so automatic transitions, such as moving to the
        // next item, do not report seek complete.
        if (reason == 1) {
            this.notifyOnSeekComplete();
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override public void start() { if (exoPlayer != null) exoPlayer.setPlayWhenReady(true); }
    @Override public void pause() { if (exoPlayer != null) exoPlayer.setPlayWhenReady(false); }
    @Override public void stop() { if (exoPlayer != null) exoPlayer.stop(); }
    @Override public void release() { releaseResources(); }
    @Override public void seekTo(long msec) { if (exoPlayer != null) exoPlayer.seekTo(msec); }
    /**
     * Uses the state cached by onPlayerStateUpdated, whereas the manager asks ExoPlayer directly.
     */
    @Override public boolean isPlaying() { return exoPlayer != null && (playbackState == 2 || playbackState == 3) && exoPlayer.getPlayWhenReady(); }
    @Override public long getCurrentPosition() { return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0; }
    @Override public long getDuration() { return exoPlayer != null ? exoPlayer.getDuration() : 0; }
    @Override public int getVideoWidth() { return videoWidth; }
    @Override public int getVideoHeight() { return videoHeight; }
    @Override public int getVideoSarNum() { return 1; }
    @Override public int getVideoSarDen() { return 1; }
    @Override public void setSurface(Surface surface) { setVideoSurface(surface); }
    @Override public void setAudioStreamType(int streamType) { }
    /**
     * Only records the flag here.
     */
    @Override public void setLooping(boolean looping) { loopEnabled = looping; }
}
