// Stands for GSYVideoPlayer's BasePlayerManager: engines report a finished init through initSuccess.
package com.shuyu.gsyvideoplayer.player;

import com.shuyu.gsyvideoplayer.model.GSYModel;

public abstract class BasePlayerManager implements IPlayerManager {
    protected IPlayerInitSuccessListener mPlayerInitSuccessListener;

    public void setPlayerInitSuccessListener(IPlayerInitSuccessListener listener) {
        mPlayerInitSuccessListener = listener;
    }

    protected void initSuccess(GSYModel model) {
        if (mPlayerInitSuccessListener != null) mPlayerInitSuccessListener.onPlayerInitSuccess(getMediaPlayer(), model);
    }

    /** Seek made while the user drags; this engine shows the frame by seeking. */
    public void previewSeek(long position) { seekTo(position); }

    public void resume() { start(); }
}
