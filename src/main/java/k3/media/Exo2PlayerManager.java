package k3.media;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

import unnamed.BasePlayerManager;
import unnamed.BufferAllocator;
import unnamed.BufferTarget;
import unnamed.DataSourceFactory;
import unnamed.ExoPlayerImpl;
import unnamed.FallbackSurface;
import unnamed.LoadControlConfig;
import unnamed.MediaSourceOpener;
import unnamed.PlayRequest;
import unnamed.PlaybackParameters;
import unnamed.PlayerCore;
import unnamed.SeekSettings;

/**
 * Every call tolerates a null player or exoPlayer and returns 0, false or does nothing, so calls
 * before start or after release are harmless.
 */
public class Exo2PlayerManager extends BasePlayerManager {
    public MyIjkExo2MediaPlayer player;

    public Surface surface;

    public FallbackSurface lockManager;

    public Exo2PlayerManager() {
        super(0);
    }

    @Override
    public final PlayerCore getPlayer() {
        return this.player;
    }

    @Override
    public final int getBufferedPercentage() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayerImpl exoPlayer = player.exoPlayer;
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
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                return exoPlayer.getDuration();
            }
        }

        return 0L;
    }

    @Override
    public final boolean isNetworkPlayer() {
        return false;
    }

    @Override
    public final long getTrafficSpeed() {
        return 0L;
    }

    @Override
    public final long getBufferedPosition() {
        MyIjkExo2MediaPlayer player = this.player;
        if (player != null) {
            ExoPlayerImpl exoPlayer = player.exoPlayer;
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
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                int playbackState = exoPlayer.getPlaybackState();
                // Only states 2 and 3 can count as playing, and then only while play-when-ready is
                // set.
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
            // The surface is detached before the player is released; nulling the field turns later
            // calls into no-ops.
            player.setVideoSurface(null);
            this.player.releaseResources();
            this.player = null;
        }

        // The fallback surface is released after the player, so the player no longer renders into
        // it.
        if (lockManager != null){
            lockManager.release();
            lockManager = null;
        }
    }

    @Override
    public final void clearSurface() {
        // This drops the reference only; the player keeps rendering to whatever surface it already
        // has.
        if (this.surface != null) {
            this.surface = null;
        }
    }

    @Override
    public final void seekTo(long position) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            SeekSettings seekSettings = SeekSettings.PREFERRED;
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.verifyApplicationThread();
                if (seekSettings == null) {
                    seekSettings = SeekSettings.DEFAULT;
                }
                // The seek settings message goes to the internal player only when the settings
                // change, so repeated seeks send no extra messages.
                if (!exoPlayer.seekSettings.equals(seekSettings)) {
                    exoPlayer.seekSettings = seekSettings;
                    exoPlayer.internalPlayer.handler.obtainMessage(5, seekSettings).sendToTarget();
                }
            }
            ExoPlayerImpl current = this.player.exoPlayer;
            if (current != null) {
                current.seekTo(position);
            }
        }
    }

    @Override
    public final void seekToAccurate(long position) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            // These are the same settings as in seekTo, so accurate and normal seeks behave alike
            // here.
            SeekSettings seekSettings = SeekSettings.PREFERRED;
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.verifyApplicationThread();
                if (seekSettings == null) {
                    seekSettings = SeekSettings.DEFAULT;
                }
                if (!exoPlayer.seekSettings.equals(seekSettings)) {
                    exoPlayer.seekSettings = seekSettings;
                    exoPlayer.internalPlayer.handler.obtainMessage(5, seekSettings).sendToTarget();
                }
            }
            ExoPlayerImpl current = this.player.exoPlayer;
            if (current != null) {
                current.seekTo(position);
            }
        }
    }

    @Override
    public final void setMute(boolean mute) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            if (mute) {
                // Unmuting always restores full volume, not an earlier level.
                player.setVolume(0.0F, 0.0F);
            } else {
                player.setVolume(1.0F, 1.0F);
            }
        }
    }

    @Override
    public final void setScrubbing(boolean enable) {
        MyIjkExo2MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        ExoPlayerImpl exoPlayer = player.exoPlayer;
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setScrubbingModeEnabled(enable);
    }

    @Override
    public final void setSpeed(float speed, boolean soundTouch) {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            try {
                // Pitch stays at 1.0. The parameters are stored on the player even when exoPlayer
                // does not exist yet.
                PlaybackParameters playbackParameters = player.playbackParameters = new PlaybackParameters(speed, 1.0F);
                ExoPlayerImpl exoPlayer = player.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlaybackParameters(playbackParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Volume can only be changed through setMute.
     */
    @Override
    public final void setVolume(float volume) {
    }

    @Override
    public final void setSurface(Message msg) {
        MyIjkExo2MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        Object obj = msg.obj;
        // Without a surface, rendering goes to the fallback surface, which is still null if start
        // has not run.
        if (obj == null) {
            // no surface given: render into the fallback surface
            player.setVideoSurface(this.lockManager);
        } else {
            // A non-null obj that is not a Surface throws ClassCastException.
            this.surface = (Surface) obj;
            player.setVideoSurface(this.surface);
        }
    }

    @Override
    public final void start() {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public final void pause() {
        MyIjkExo2MediaPlayer player = this.player;

        if (player != null) {
            ExoPlayerImpl exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public final void start(Context context, Message msg, MediaSourceOpener opener) {
        // The player and data source factory hold only the application context; the passed context
        // still goes to the fallback surface and the data source.
        Context appContext = context.getApplicationContext();
        MyIjkExo2MediaPlayer exo = new MyIjkExo2MediaPlayer();
        HashMap headers = exo.headers = new HashMap<>();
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
        // The factory and the player share one headers map, so headers set later on the player
        // reach the factory.
        dataSourceFactory.headers = headers;
        exo.dataSourceFactory = dataSourceFactory;
        this.player = exo;
        exo.initialized = true;

        // 50 s buffer with a fixed target buffer size
        HashMap bufferSizes = new HashMap<>();
        bufferSizes.put(BufferTarget.DEFAULT.key, 144179200);
        // These checks use literal copies of the constructor values below; keep both in step. Max
        // and min buffer are both 50000, so max equals min.
        LoadControlConfig.assertGreaterOrEqual("bufferForPlaybackMs", 0, 0, "0");
        LoadControlConfig.assertGreaterOrEqual("bufferForPlaybackAfterRebufferMs", 0, 0, "0");
        LoadControlConfig.assertGreaterOrEqual("minBufferMs", 50000, 0, "bufferForPlaybackMs");
        LoadControlConfig.assertGreaterOrEqual("minBufferMs", 50000, 0, "bufferForPlaybackAfterRebufferMs");
        LoadControlConfig.assertGreaterOrEqual("maxBufferMs", 50000, 50000, "minBufferMs");
        BufferAllocator allocator = new BufferAllocator(2);
        LoadControlConfig loadControl = new LoadControlConfig(allocator, 50000, 0, 0, 0, 0, false, bufferSizes);
        this.player.loadControl = loadControl;

        // The fallback surface is created once and reused across starts until release.
        if (lockManager == null) {
            lockManager = FallbackSurface.create(context, false);
        }
        // A non-PlayRequest obj throws here, outside the try; a null obj fails on the next read
        // and is only printed.
        PlayRequest urls = (PlayRequest) msg.obj;

        try {
            MyIjkExo2MediaPlayer player = this.player;
            boolean loop = urls.loop;
            String url = urls.url;
            Map requestHeaders = urls.headers;
            player.loopEnabled = loop;
            // An empty header map counts as no headers.
            player.hasHeaders = requestHeaders != null && requestHeaders.size() > 0;
            boolean useProxy = urls.useProxy;
            // The proxy path leaves useProxyCache and cacheKey untouched; with a null opener, a
            // proxy request falls back to the direct path with useProxyCache set.
            if (useProxy && opener != null) {
                opener.open(context, this.player, url, requestHeaders);
            } else {
                exo = this.player;
                exo.useProxyCache = useProxy;
                exo.cacheKey = urls.cacheKey;
                exo.setDataSource(context, Uri.parse(url), requestHeaders);
            }
            float speed = urls.speed;
            // Speed is applied only when it is positive and not 1.0; zero or negative speeds are
            // ignored.
            if (speed != 1.0F && speed > 0.0F) {
                exo = this.player;
                PlaybackParameters playbackParameters = exo.playbackParameters = new PlaybackParameters(speed, 1.0F);
                ExoPlayerImpl exoPlayer = exo.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlaybackParameters(playbackParameters);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
