// Stands for GSYVideoPlayer's SystemPlayerManager: the engine over android.media.MediaPlayer,
// used when PlayerFactory has no other engine set.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.model.GSYModel;

import java.util.List;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SystemPlayerManager extends BasePlayerManager {
    private AndroidMediaPlayer mediaPlayer;

    @Override
    public void initVideoPlayer(Context context, Message msg, List optionModelList, ICacheManager cacheManager) {
        mediaPlayer = new AndroidMediaPlayer();
        GSYModel model = (GSYModel) msg.obj;
        try {
            if (model.isCache() && cacheManager != null) {
                cacheManager.doCacheLogic(context, mediaPlayer, model.getUrl(), model.getMapHeadData(), model.getCachePath());
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(model.getUrl()), model.getMapHeadData());
            }
            mediaPlayer.setLooping(model.isLooping());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSuccess(model);
    }

    @Override public IMediaPlayer getMediaPlayer() { return mediaPlayer; }

    @Override
    public void showDisplay(Message msg) {
        if (mediaPlayer != null) mediaPlayer.setSurface((Surface) msg.obj);
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        if (mediaPlayer == null || !mediaPlayer.isPlayable()) return;
        try {
            mediaPlayer.getInternalMediaPlayer().setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void setSpeedPlaying(float speed, boolean soundTouch) { setSpeed(speed, soundTouch); }
    @Override public void setNeedMute(boolean needMute) { setVolume(needMute ? 0 : 1, needMute ? 0 : 1); }
    @Override public void setVolume(float left, float right) { if (mediaPlayer != null) mediaPlayer.setVolume(left, right); }
    @Override public void releaseSurface() { }
    @Override public void release() { if (mediaPlayer != null) mediaPlayer.release(); mediaPlayer = null; }
    @Override public int getBufferedPercentage() { return -1; }
    /**
     * This stub always reports 0, while GSYVideoPlayer's SystemPlayerManager works out a download
     * speed from traffic byte counts.
     */
    @Override public long getNetSpeed() { return 0; }
    @Override public boolean isSurfaceSupportLockCanvas() { return false; }
    @Override public void start() { if (mediaPlayer != null) mediaPlayer.start(); }
    @Override public void stop() { if (mediaPlayer != null) mediaPlayer.stop(); }
    @Override public void pause() { if (mediaPlayer != null) mediaPlayer.pause(); }
    @Override public int getVideoWidth() { return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0; }
    @Override public int getVideoHeight() { return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0; }
    @Override public boolean isPlaying() { return mediaPlayer != null && mediaPlayer.isPlaying(); }
    @Override public void seekTo(long time) { if (mediaPlayer != null) mediaPlayer.seekTo(time); }
    @Override public long getCurrentPosition() { return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0; }
    @Override public long getDuration() { return mediaPlayer != null ? mediaPlayer.getDuration() : 0; }
    @Override public int getVideoSarNum() { return 1; }
    @Override public int getVideoSarDen() { return 1; }
}
