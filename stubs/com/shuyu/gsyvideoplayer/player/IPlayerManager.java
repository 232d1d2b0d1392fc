// Stands for GSYVideoPlayer's IPlayerManager: one playback engine behind GSYVideoBaseManager.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.os.Message;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IPlayerManager {
    IMediaPlayer getMediaPlayer();
    /** msg.obj is the GSYModel to play. */
    void initVideoPlayer(Context context, Message msg, List optionModelList, ICacheManager cacheManager);
    /** msg.obj is the Surface to show on, or null to detach. */
    void showDisplay(Message msg);
    void setSpeed(float speed, boolean soundTouch);
    void setSpeedPlaying(float speed, boolean soundTouch);
    void setNeedMute(boolean needMute);
    void setVolume(float left, float right);
    void releaseSurface();
    void release();
    int getBufferedPercentage();
    long getNetSpeed();
    boolean isSurfaceSupportLockCanvas();
    void start();
    void stop();
    void pause();
    int getVideoWidth();
    int getVideoHeight();
    boolean isPlaying();
    void seekTo(long time);
    long getCurrentPosition();
    long getDuration();
    int getVideoSarNum();
    int getVideoSarDen();
}
