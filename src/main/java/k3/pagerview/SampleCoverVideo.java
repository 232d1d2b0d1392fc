/*
 * Video player built on StandardGSYVideoPlayer with its own cover layout. It keeps the thumbnail
 * cover on screen until the first surface update shows real frames. While the player is preparing
 * or playing, it hides the bottom control bar and start button. The userSeeking flag records a tap
 * or seek-bar touch; once set, the playing states stop hiding those controls, and the flag is
 * cleared again when the UI returns to normal.
 */
package k3.pagerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    // Set once the user has touched the player or the seek bar; reset in G()
    public boolean userSeeking;


    public SampleCoverVideo(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public final void init(Context context) {
        super.init(context);
        ImageView thumbImage = (ImageView) findViewById(R.id.thumbImage);
        View thumbLayout = mThumbImageViewLayout;
        if (thumbLayout != null) {
            int state = this.mCurrentState;
            // The cover is forced visible only for mCurrentState values -1, 0 and 7; any other
            // state keeps the visibility the base init gave it.
            if (state == -1 || state == 0 || state == 7) {
                thumbLayout.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public final void changeUiToNormal() {
        super.changeUiToNormal();
        userSeeking = false;
    }

    @Override
    public final void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        // Once the user has tapped or started seeking, the controls are left as the base class
        // shows them instead of being hidden.
        if (!userSeeking) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public final void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (!userSeeking) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public final void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // Unlike the playing states, preparing hides the controls whatever userSeeking holds.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    public final void onClickUiToggle(MotionEvent e) {
        // In locked fullscreen a tap only shows the lock button; it neither sets userSeeking nor
        // toggles the rest of the UI.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        userSeeking = true;
        super.onClickUiToggle(e);
    }

    // The thumb layout is never hidden through this path
    @Override
    public final void setViewShowState(View view, int visibility) {
        // Every base-class hide request for the cover is dropped here, so the only way it
        // disappears is the direct setVisibility call in onSurfaceUpdated.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public final void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        View thumbLayout = mThumbImageViewLayout;
        if (thumbLayout != null && thumbLayout.getVisibility() == VISIBLE) {
            // Bypasses the setViewShowState override so the cover can actually be hidden once
            // frames reach the surface.
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public final void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        SampleCoverVideo sf = (SampleCoverVideo) from;
        SampleCoverVideo st = (SampleCoverVideo) to;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // The base implementation is not called; mHadSeekTouch is set directly instead.
        userSeeking = true;
        mHadSeekTouch = true;
    }

    @Override
    public final void startAfterPrepared() {
        super.startAfterPrepared();
        // After playback starts, only the thin bottom progress bar stays visible in place of the
        // control bar and start button.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }
}
