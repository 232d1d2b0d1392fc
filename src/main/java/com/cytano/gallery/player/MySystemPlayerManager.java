/*
 * Drives video playback for the GSY player framework through an AndroidMediaPlayer wrapper.
 * initVideoPlayer creates the player, sets its source either directly or through the cache
 * manager, applies looping and speed, and then reports success. After that, start, pause, seek,
 * surface and query calls act on this player until release discards it; once it is gone, the null
 * checks make calls do nothing or return fixed defaults. The started flag lets showDisplay keep a
 * video that has not started paused, and getNetSpeed derives a download rate from traffic counters
 * between successive calls.
 */
package com.cytano.gallery.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import java.util.List;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

import com.shuyu.gsyvideoplayer.model.GSYModel;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 基于 IMediaPlayer 的自定义播放器管理器
 */
public class MySystemPlayerManager extends BasePlayerManager {
    private AndroidMediaPlayer mediaPlayer;

    private Context appContext;

    private Surface mSurface;

    private boolean released;

    /**
     * Received total in KB at the previous getNetSpeed call; together with lastTimeStamp it forms
     * the baseline for the next rate, and release resets both.
     */
    private long lastTotalRxBytes = 0; //网速统计用

    private long lastTimeStamp = 0;

    @Override
    public void initVideoPlayer(Context context, Message msg, List optionModelList, ICacheManager mediaHandler) {
        // The application context is what getNetSpeed later reads, not the context passed in.
        appContext = context.getApplicationContext();
        mediaPlayer = new AndroidMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Clears a flag left by an earlier release, so a manager that is initialized again accepts
        // speed and surface calls.
        released = false;

        GSYModel playModel = (GSYModel) (msg.obj);
        try {
            //处理缓存
            /* 启用缓存且有缓存管理器时，由缓存管理器设置数据源 */
            if (playModel.isCache() && mediaHandler != null) {
                mediaHandler.doCacheLogic(context, mediaPlayer, playModel.getUrl(), playModel.getMapHeadData(), playModel.getCachePath());
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(playModel.getUrl()), playModel.getMapHeadData());
            }
            mediaPlayer.setLooping(playModel.isLooping());
            // Speed 1 is already the default and non-positive speeds are ignored, so only values
            // such as 0.5 or 2 reach setSpeed.
            if (playModel.getSpeed() != 1 && playModel.getSpeed() > 0) {
                setSpeed(playModel.getSpeed());
            }


        } catch (Exception e) {
            // Setup failures are only printed, and control still reaches initSuccess below.
            e.printStackTrace();
        }
        initSuccess(playModel);
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * True between start and the next pause or stop; showDisplay reads it.
     */
    private boolean started = false;

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            started = true;
        }

    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            started = false;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            started = false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        if (mediaPlayer != null) {
            try {
                if (!released) {
                    /* volume - 以下为范围 0.0 到 1.0 */
                    if (needMute) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Set before the release so that later speed and surface calls return early; dropping
            // the reference then makes the null checks elsewhere fall back to their defaults.
            released = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        lastTotalRxBytes = 0;
        lastTimeStamp = 0;
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        setSpeed(speed);
    }

    private void setSpeed(float speed) {
        if (released) {
            return;
        }
        // The speed goes to the internal Android MediaPlayer through PlaybackParams, and only when
        // the wrapper reports that it is playable; otherwise the request has no effect.
        if (mediaPlayer != null && mediaPlayer.getInternalMediaPlayer() != null && mediaPlayer.isPlayable()) {
            try {
                PlaybackParams pp = new PlaybackParams();
                pp.setSpeed(speed);
                mediaPlayer.getInternalMediaPlayer().setPlaybackParams(pp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
    }

    @Override
    public void showDisplay(Message msg) {
        // A null surface detaches video output from a live player; a non-null one is remembered
        // and is attached only while it is still valid.
        if (msg.obj == null && mediaPlayer != null && !released) {
            mediaPlayer.setSurface(null);

        } else if (msg.obj != null) {
            Surface holder = (Surface) msg.obj;
            mSurface = holder;

            // 播放器存在且 surface 有效时设置 surface 以显示视频画面
            if (mediaPlayer != null && holder.isValid() && !released) {
                mediaPlayer.setSurface(holder);
            }
            /* 尚未开始播放时保持暂停 */
            if (!started) {
                pause();
            }
        }
    }

    @Override
    public int getVideoWidth() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoSarNum();
        }
        // A numerator and denominator of 1 describe square pixels when no player exists.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoSarDen();
        }
        return 1;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    //不提供缓冲进度
    @Override
    public int getBufferedPercentage() {
        return -1;
    }

    @Override
    public boolean isSurfaceSupportLockCanvas() {

        return false;
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public long getNetSpeed() {
        if (mediaPlayer != null) {
            return getNetSpeed(appContext);
        }
        return 0;
    }

    private long getNetSpeed(Context context) {
        if (context == null) {
            return 0;
        }
        // The per-app counter only tests for support; the rate itself comes from the device-wide
        // received total divided by 1024 into KB, and an unsupported counter reads as 0.
        long nowTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);  //转为KB
        long nowTimeStamp = System.currentTimeMillis();
        // On the first call lastTimeStamp is 0, so the interval is the whole clock value and the
        // returned rate is tiny; that call mostly sets the baseline.
        long calculationTime = (nowTimeStamp - lastTimeStamp);
        // Two calls in the same millisecond return 0 and keep the old baseline, which avoids
        // dividing by zero.
        if (calculationTime == 0) {
            return calculationTime;
        }
        //毫秒转换
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / calculationTime);

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return speed;
    }

    @Override
    public void releaseSurface() {
        // Only forgets the remembered surface; any surface already set on the player stays
        // attached.
        if (mSurface != null) {
            mSurface = null;
        }
    }
}
