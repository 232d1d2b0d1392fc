// Stands for GSYVideoPlayer's GSYStateUiListener: the player view changed state (CURRENT_STATE_*).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onStateChanged(int state);
}
