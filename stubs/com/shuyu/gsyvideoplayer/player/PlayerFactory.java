// Stands for GSYVideoPlayer's PlayerFactory: which IPlayerManager class plays the videos.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        // With no engine set, this stub returns a SystemPlayerManager, while GSYVideoPlayer falls
        // back to IjkPlayerManager.
        if (sPlayerManager == null) return new SystemPlayerManager();
        try {
            return sPlayerManager.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
