package k3.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

import unnamed.BandwidthMeter;
import unnamed.Clock;
import unnamed.CuesEvent;
import unnamed.DataSourceFactory;
import unnamed.EventTask;
import unnamed.ExoPlayerImpl;
import unnamed.Listener;
import unnamed.LoadControlConfig;
import unnamed.Logger2;
import unnamed.MathUtils;
import unnamed.MediaItem;
import unnamed.MediaSource;
import unnamed.Metadata;
import unnamed.PlaybackError;
import unnamed.PlaybackParameters;
import unnamed.PlayerCore;
import unnamed.PlayerListener;
import unnamed.PlayerManager;
import unnamed.PositionInfo;
import unnamed.PrepareTask;
import unnamed.TrackSelector;
import unnamed.VideoSize;
import unnamed.VolumeEvent;

/**
 * Bridges exoPlayer callbacks to the PlayerCore managers, posting events to their handlers instead
 * of calling them inline.
 */
public class MyIjkExo2MediaPlayer extends PlayerCore implements PlayerListener, Listener {
    public ExoPlayerImpl exoPlayer;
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
    public LoadControlConfig loadControl;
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
        // A null header map keeps the previous headers; a non-null one replaces them in the shared
        // map.
        if (header != null) {
            headers.clear();
            headers.putAll(header);
        }

        String url = uri.toString();
        // hasHeaders, useProxyCache and cacheKey must be set before this call, since they are read
        // here.
        this.mediaSource = this.dataSourceFactory.createMediaSource(url, this.hasHeaders, this.useProxyCache, this.cacheKey);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void prepareAsync() {
        if (this.exoPlayer == null) {
            // Creation is posted to the calling thread's Looper, so this must be called on a
            // thread that has one.
            new Handler(Looper.myLooper()).post(new PrepareTask(this, 20));
        } else {
            Logger2.warn("can't prepare a prepared player");
        }

    }

    public final void releaseResources() {
        ExoPlayerImpl exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.release();
            this.exoPlayer = null;
        }

        DataSourceFactory dataSourceFactory = this.dataSourceFactory;
        // The cache directory is cleared after deletion so a second release does not delete it
        // again.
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
        ExoPlayerImpl exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.verifyApplicationThread();
            // Channels are averaged then clamped, so 0.2 and 0.6 give 0.4, and 1.5 and 1.5 give
            // 1.0.
            float volume = MathUtils.clamp((leftVolume + rightVolume) / 2.0F, 0.0F, 1.0F);

            // The message and the volume event are sent only when the volume actually changes.
            if (exoPlayer.volume != volume) {
                exoPlayer.volume = volume;
                exoPlayer.internalPlayer.handler.obtainMessage(32, volume).sendToTarget();
                exoPlayer.listeners.sendEvent(22, new VolumeEvent(volume));
            }
        }
    }

    public final void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (this.exoPlayer != null) {
            if (surface != null && !surface.isValid()) {
                this.surface = null;
            }

            ExoPlayerImpl exoPlayer = this.exoPlayer;
            exoPlayer.verifyApplicationThread();
            exoPlayer.clearVideoSurface();
            exoPlayer.setVideoSurface(surface);
            int size = surface == null ? 0 : -1;
            exoPlayer.setVideoSurfaceSize(size, size);
        }
    }

    @Override
    public final void onPlayerStateUpdated(int playbackState, boolean playWhenReady) {
        // Side effects run only when the state or play-when-ready changes, but both fields are
        // always updated below.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            ExoPlayerImpl exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.getBufferedPercentage();
            }

            // Buffering ends on state 3 or 4 and starts again on state 2.
            if (this.buffering && (playbackState == 3 || playbackState == 4)) {
                this.buffering = false;
            }

            // This runs only the first time state 3 is reached after start.
            if (this.autoStartPending && playbackState == 3) {
                this.releaseNothingPending();
                this.autoStartPending = false;
            }

            if (playbackState == 2) {
                this.buffering = true;
            } else if (playbackState == 4) {
                PlayerManager manager = this.manager;
                if (manager != null) {
                    manager.handler.post(new EventTask(manager, 1));
                }
            }
        }

        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Width is scaled by the pixel ratio and height is not, so 720 wide at ratio 1.5 gives
        // 1080.
        this.videoWidth = (int) ((float) videoSize.width * videoSize.pixelRatio);
        this.videoHeight = videoSize.height;
        PlayerManager sizeManager = this.sizeManager;
        if (sizeManager != null) {
            sizeManager.videoWidth = this.videoWidth;
            sizeManager.videoHeight = this.videoHeight;
            sizeManager.handler.post(new EventTask(sizeManager, 3));
        }
    }

    @Override
    public final void onCuesChanged(CuesEvent event) {
        dispatchCues(event.cues, 1);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason, long positionMs) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // The last known play-when-ready is kept, so only the state can change here.
        this.onPlayerStateUpdated(playbackState, this.playWhenReady);
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        // Only reason 1 is forwarded; other discontinuities are ignored.
        if (reason == 1) {
            PlayerManager secondaryManager = this.secondaryManager;
            if (secondaryManager != null) {
                secondaryManager.handler.post(new EventTask(secondaryManager, 2));
            }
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
}
