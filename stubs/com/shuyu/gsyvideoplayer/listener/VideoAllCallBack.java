// Stands for GSYVideoPlayer's VideoAllCallBack: play events reported to the app (objects[0] is the title, objects[1] the view).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);
    void onPrepared(String url, Object... objects);
    void onAutoComplete(String url, Object... objects);
    void onComplete(String url, Object... objects);
    void onPlayError(String url, Object... objects);
}
