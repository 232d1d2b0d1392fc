/*
 * Adapts the GSY video player's manager interface to an ExoPlayer held inside a
 * MyIjkExo2MediaPlayer wrapper. initVideoPlayer must run first: it builds the wrapper with its
 * shared header map, data source factory, load control and a placeholder surface, then reads the
 * GSYModel from the message and either hands the wrapper to the cache manager or sets its data
 * source directly. No ExoPlayer is created here, so until the wrapper has one, queries return 0 or
 * false and control calls do nothing. release tears down both the wrapper and the placeholder
 * surface.
 */
package k3.media;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.video.PlaceholderSurface;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Exo2PlayerManager extends BasePlayerManager {
    /**
     * Null before initVideoPlayer and after release; each method checks it, and most also check
     * its exoPlayer.
     */
    public MyIjkExo2MediaPlayer player;

    public Surface surface;

    /**
     * Fallback surface for showDisplay when no real surface is given; created once, kept across
     * later initVideoPlayer calls, and released only by release.
     */
    public PlaceholderSurface lockManager;

    public Exo2PlayerManager() {
        super();
    }

    @Override
    public final IMediaPlayer getMediaPlayer() {
        return this.player;
    }

    @Override
    public final int getBufferedPercentage() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                return exoPlayer.getBufferedPercentage();
            }
        }

        return 0;
    }

    @Override
    public final long getDuration() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                return exoPlayer.getDuration();
            }
        }

        return 0L;
    }

    @Override
    public final boolean isSurfaceSupportLockCanvas() {
        return false;
    }

    @Override
    public final long getNetSpeed() {
        return 0L;
    }

    @Override
    public final long getCurrentPosition() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                return exoPlayer.getCurrentPosition();
            }
        }

        return 0L;
    }

    @Override
    public final int getVideoHeight() {
        MyIjkExo2MediaPlayer player = this.player;
        return player != null ? player.videoHeight : 0;
    }

    /**
     * The wrapper already multiplies the width by the pixel aspect ratio in onVideoSizeChanged, so
     * the sample aspect ratio reported here is 1:1.
     */
    @Override
    public final int getVideoSarNum() {
        return 1;
    }

    @Override
    public final int getVideoSarDen() {
        return 1;
    }

    @Override
    public final int getVideoWidth() {
        MyIjkExo2MediaPlayer player = this.player;
        return player != null ? player.videoWidth : 0;
    }

    @Override
    public final boolean isPlaying() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                // Reads ExoPlayer's live state: playing means buffering (2) or ready (3) with
                // playWhenReady set, so a paused player, or one that is idle (1) or ended (4),
                // reports false.
                int playbackState = exoPlayer.getPlaybackState();
                if (playbackState == 2 || playbackState == 3) {
                    return player.exoPlayer.getPlayWhenReady();
                }
            }
        }

        return false;
    }

    @Override
    public final void release() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            // The surface is detached before the wrapper releases its ExoPlayer and deletes its
            // cache directory; with player null afterwards, every other method does nothing until
            // initVideoPlayer runs again.
            player.setVideoSurface(null);
            this.player.releaseResources();
            this.player = null;
        }

        if (lockManager != null){
            lockManager.release();
            lockManager = null;
        }
    }

    @Override
    public final void releaseSurface() {
        // Only drops this reference; the wrapper keeps whatever surface it was last given.
        if (this.surface != null) {
            this.surface = null;
        }
    }

    @Override
    public final void seekTo(long position) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            // Each seek restores exact seeking, so a CLOSEST_SYNC setting left by
            // setScrubbing(true) lasts only until the next seekTo or previewSeek.
            SeekParameters seekSettings = SeekParameters.EXACT;
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setSeekParameters(seekSettings);
            }
            ExoPlayer current = this.player.exoPlayer;
            if (current != null) {
                current.seekTo(position);
            }
        }
    }

    @Override
    public final void previewSeek(long position) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            // Same steps as seekTo.
            SeekParameters seekSettings = SeekParameters.EXACT;
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setSeekParameters(seekSettings);
            }
            ExoPlayer current = this.player.exoPlayer;
            if (current != null) {
                current.seekTo(position);
            }
        }
    }

    @Override
    public final void setNeedMute(boolean mute) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            // Goes through the wrapper, which averages and clamps the pair; with no ExoPlayer yet
            // the change is dropped.
            if (mute) {
                player.setVolume(0.0F, 0.0F);
            } else {
                player.setVolume(1.0F, 1.0F);
            }
        }
    }

    /** Scrubbing (ExoPlayer's scrubbing mode is newer than media3 1.4) seeks to the closest key frame. */
    public final void setScrubbing(boolean enable) {
        MyIjkExo2MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        ExoPlayer exoPlayer = player.exoPlayer;
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setSeekParameters(enable ? SeekParameters.CLOSEST_SYNC : SeekParameters.EXACT);
    }

    @Override
    public final void setSpeed(float speed, boolean soundTouch) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            try {
                // Pitch stays 1.0. PlaybackParameters rejects a speed of zero or less by throwing,
                // which is caught below; the assignment then never happens, so the previously
                // stored parameters survive. A valid value is stored on the wrapper even when
                // there is no ExoPlayer to apply it to yet.
                PlaybackParameters playbackParameters = player.playbackParameters = new PlaybackParameters(speed, 1.0F);
                ExoPlayer exoPlayer = player.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlaybackParameters(playbackParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty: in this manager volume changes only through setNeedMute.
     */
    @Override
    public final void setVolume(float left, float right) {
    }

    @Override
    public final void setSpeedPlaying(float speed, boolean soundTouch) {
        // soundTouch is passed along, but setSpeed does not use it.
        setSpeed(speed, soundTouch);
    }

    @Override
    public final void stop() {
        if (player != null) player.stop();
    }

    @Override
    public final void showDisplay(Message msg) {
        MyIjkExo2MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        Object obj = msg.obj;
        // A non-null msg.obj is cast to Surface, remembered in surface and given to the wrapper,
        // which swaps an invalid surface for null.
        if (obj == null) {
            // no surface given: render into the fallback surface
            player.setVideoSurface(this.lockManager);
        } else {
            this.surface = (Surface) obj;
            player.setVideoSurface(this.surface);
        }
    }

    @Override
    public final void start() {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public final void pause() {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public final void initVideoPlayer(Context context, Message msg, List optionModelList, ICacheManager opener) {
        Context appContext = context.getApplicationContext();
        MyIjkExo2MediaPlayer exo = new MyIjkExo2MediaPlayer();
        // The same map instance goes to the data source factory below, so headers copied in later
        // by setDataSource are the ones the factory sees.
        HashMap headers = exo.headers = new HashMap<>();
        // autoStartPending lets the wrapper fire its prepared callback the first time ExoPlayer
        // reports the ready state; playbackState 1 matches ExoPlayer's idle state.
        exo.autoStartPending = true;
        exo.buffering = false;
        exo.loopEnabled = false;
        exo.hasHeaders = false;
        exo.useProxyCache = false;
        exo.initialized = false;
        exo.appContext = appContext;
        exo.playbackState = 1;
        DataSourceFactory dataSourceFactory = new DataSourceFactory();
        dataSourceFactory.context = appContext;
        dataSourceFactory.headers = headers;
        exo.dataSourceFactory = dataSourceFactory;
        this.player = exo;
        exo.initialized = true;

        // 50 s buffer with a fixed target buffer size. Max and min buffer are both 50000.
        this.player.loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 0, 0).setTargetBufferBytes(144179200).build();

        if (lockManager == null) {
            // Passing false asks for a non-secure placeholder surface.
            lockManager = PlaceholderSurface.newInstance(context, false);
        }
        // msg.obj must carry a GSYModel; any exception while applying it is printed, and
        // initSuccess still runs afterwards.
        GSYModel urls = (GSYModel) msg.obj;

        try {
            MyIjkExo2MediaPlayer player = this.player;
            boolean loop = urls.isLooping();
            String url = urls.getUrl();
            Map requestHeaders = urls.getMapHeadData();
            player.loopEnabled = loop;
            // Must be set before setDataSource or the cache logic runs, because setDataSource
            // passes hasHeaders to the factory when building the media source.
            player.hasHeaders = requestHeaders != null && requestHeaders.size() > 0;
            boolean useProxy = urls.isCache();
            // With caching requested and a cache manager present, the manager receives the wrapper
            // and sets it up; otherwise the source is set here, and useProxyCache still records
            // the request when no manager was passed.
            if (useProxy && opener != null) {
                opener.doCacheLogic(context, this.player, url, requestHeaders, urls.getCachePath());
            } else {
                exo = this.player;
                exo.useProxyCache = useProxy;
                exo.cacheKey = urls.getCachePath() != null ? urls.getCachePath().getPath() : null;
                exo.setDataSource(context, Uri.parse(url), requestHeaders);
            }
            float speed = urls.getSpeed();
            // A speed of 1 needs no change and non-positive speeds are skipped; if there is no
            // ExoPlayer yet, the value only waits in playbackParameters.
            if (speed != 1.0F && speed > 0.0F) {
                exo = this.player;
                PlaybackParameters playbackParameters = exo.playbackParameters = new PlaybackParameters(speed, 1.0F);
                ExoPlayer exoPlayer = exo.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlaybackParameters(playbackParameters);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        initSuccess(urls);
    }
}
