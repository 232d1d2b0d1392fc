// Stands for GSYVideoPlayer's GSYVideoType: how the video picture fills the player.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Whole picture inside the player, aspect ratio kept. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    private static int sShowType = SCREEN_TYPE_DEFAULT;

    public static void setShowType(int type) { sShowType = type; }
}
