// Stands for GSYVideoPlayer's GSYVideoViewBridge: what a video view asks of its manager.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import java.io.File;
import java.util.Map;

public interface GSYVideoViewBridge {
    GSYMediaPlayerListener listener();
    GSYMediaPlayerListener lastListener();
    void setListener(GSYMediaPlayerListener listener);
    void setLastListener(GSYMediaPlayerListener lastListener);
    void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath);
    void releaseMediaPlayer();
    void setDisplay(Surface surface);
    IPlayerManager getPlayer();
    void start();
    void pause();
    void seekTo(long time);
    long getCurrentPosition();
    long getDuration();
    boolean isPlaying();
    void setSpeed(float speed, boolean soundTouch);
    void setSpeedPlaying(float speed, boolean soundTouch);
    int getCurrentVideoWidth();
    int getCurrentVideoHeight();
    void setPlayPosition(int playPosition);
    int getPlayPosition();
}
