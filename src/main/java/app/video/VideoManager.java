/*
 * Lazily created singleton over BaseVideoManager that uses the regular fullscreen and window IDs
 * from VideoIds. It offers static helpers to release playback and to leave fullscreen, both acting
 * on the one shared instance.
 */
package app.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class VideoManager extends BaseVideoManager {

    public static String TAG = "GSYVideoManager";

    public static final int fullscreenViewId = VideoIds.fullscreenId;
    public static final int windowViewId = VideoIds.windowId;

    private static VideoManager instance;

    private VideoManager() {
        init();
    }

    /**
     * Synchronized, so two threads calling this for the first time cannot each create a separate
     * instance.
     */
    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /**
     * Fires onCompletion on the current listener first, if one exists, then releases the media
     * player. getInstance builds the manager if it is missing.
     */
    public static void release() {
        if (getInstance().listener() != null) {
            getInstance().listener().onCompletion();
        }
        getInstance().releaseMediaPlayer();
    }

    /**
     * Fullscreen counts as showing only when a view with fullscreenViewId exists under the
     * activity's content root. In that case it hides the navigation keys, notifies the last
     * listener through onBackFullscreen and returns true.
     */
    public static boolean exitFullscreenIfShowing(Context context) {
        ViewGroup vp = (CommonUtil.scanForActivity(context)).findViewById(Window.ID_ANDROID_CONTENT);
        View full = vp.findViewById(fullscreenViewId);
        if (full != null) {
            CommonUtil.hideNavKey(context);
            if (getInstance().lastListener() != null) {
                getInstance().lastListener().onBackFullscreen();
            }
            return true;
        }
        return false;
    }
}
