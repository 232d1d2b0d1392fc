// Stands for GSYVideoPlayer's GSYVideoBaseManager: owns the engine from PlayerFactory and passes
// its events to the listening video view.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Message;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.GSYModel;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class GSYVideoBaseManager implements GSYVideoViewBridge {
    protected Context context;
    protected IPlayerManager playerManager;
    protected WeakReference<GSYMediaPlayerListener> listener;
    protected WeakReference<GSYMediaPlayerListener> lastListener;
    protected int currentVideoWidth, currentVideoHeight, playPosition = -22;
    protected boolean needMute;

    /**
     * Empty in this stub, so prepare, display, seek and release all run on the calling thread.
     * GSYVideoPlayer's manager instead sets up a background handler thread here and posts the
     * player's events back to the main thread.
     */
    protected void init() { }

    public void initContext(Context context) { this.context = context.getApplicationContext(); }

    @Override public GSYMediaPlayerListener listener() { return listener == null ? null : listener.get(); }
    @Override public GSYMediaPlayerListener lastListener() { return lastListener == null ? null : lastListener.get(); }
    @Override public void setListener(GSYMediaPlayerListener l) { listener = l == null ? null : new WeakReference<>(l); }
    @Override public void setLastListener(GSYMediaPlayerListener l) { lastListener = l == null ? null : new WeakReference<>(l); }

    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath) {
        releaseMediaPlayer();
        currentVideoWidth = currentVideoHeight = 0;
        playerManager = PlayerFactory.getPlayManager();
        // Engines based on BasePlayerManager report the set data source through initSuccess.
        boolean reports = playerManager instanceof BasePlayerManager;
        if (reports) ((BasePlayerManager) playerManager).setPlayerInitSuccessListener((mp, model) -> startPrepare(mp));
        Message msg = Message.obtain();
        msg.obj = new GSYModel(url, mapHeadData, loop, speed, cache, cachePath);
        playerManager.initVideoPlayer(context, msg, null, null);
        if (!reports) startPrepare(playerManager.getMediaPlayer());
        playerManager.setNeedMute(needMute);
    }

    private void startPrepare(IMediaPlayer mp) {
        if (mp == null) return;
        mp.setOnPreparedListener(p -> { if (listener() != null) listener().onPrepared(); });
        mp.setOnCompletionListener(p -> { if (listener() != null) listener().onAutoCompletion(); });
        mp.setOnBufferingUpdateListener((p, percent) -> { if (listener() != null) listener().onBufferingUpdate(percent); });
        mp.setOnSeekCompleteListener(p -> { if (listener() != null) listener().onSeekComplete(); });
        mp.setOnErrorListener((p, what, extra) -> { if (listener() != null) listener().onError(what, extra); return true; });
        mp.setOnInfoListener((p, what, extra) -> { if (listener() != null) listener().onInfo(what, extra); return false; });
        mp.setOnVideoSizeChangedListener((p, w, h, sarNum, sarDen) -> {
            currentVideoWidth = w;
            currentVideoHeight = h;
            if (listener() != null) listener().onVideoSizeChanged();
        });
        try {
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener() != null) listener().onError(1, 0);
        }
    }

    @Override
    public void releaseMediaPlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        if (playerManager == null) return;
        Message msg = Message.obtain();
        msg.obj = surface;
        playerManager.showDisplay(msg);
    }

    @Override public IPlayerManager getPlayer() { return playerManager; }
    @Override public void start() { if (playerManager != null) playerManager.start(); }
    @Override public void pause() { if (playerManager != null) playerManager.pause(); }
    @Override public void seekTo(long time) { if (playerManager != null) playerManager.seekTo(time); }
    @Override public long getCurrentPosition() { return playerManager != null ? playerManager.getCurrentPosition() : 0; }
    @Override public long getDuration() { return playerManager != null ? playerManager.getDuration() : 0; }
    @Override public boolean isPlaying() { return playerManager != null && playerManager.isPlaying(); }
    @Override public void setSpeed(float speed, boolean soundTouch) { if (playerManager != null) playerManager.setSpeed(speed, soundTouch); }
    @Override public void setSpeedPlaying(float speed, boolean soundTouch) { if (playerManager != null) playerManager.setSpeedPlaying(speed, soundTouch); }
    @Override public int getCurrentVideoWidth() { return currentVideoWidth; }
    @Override public int getCurrentVideoHeight() { return currentVideoHeight; }
    @Override public void setPlayPosition(int playPosition) { this.playPosition = playPosition; }
    @Override public int getPlayPosition() { return playPosition; }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (playerManager != null) playerManager.setNeedMute(needMute);
    }
}
