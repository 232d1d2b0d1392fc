// Stands for GSYVideoPlayer's StandardGSYVideoPlayer: the stock controls (layout video_layout_standard),
// their show/hide per state, and a centred text overlay for the seek, volume and brightness gestures.
package com.shuyu.gsyvideoplayer.video;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import moe.codeest.enviews.ENDownloadView;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    protected TextView mGestureText;

    public StandardGSYVideoPlayer(Context context) { super(context); }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) { super(context, fullFlag); }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public int getLayoutId() { return R.layout.video_layout_standard; }

    @Override
    protected void showWifiDialog() {
        if (getActivityContext() == null) return;
        new AlertDialog.Builder(getActivityContext())
                .setMessage(R.string.tips_not_wifi)
                .setPositiveButton(R.string.tips_not_wifi_confirm, (d, w) -> { d.dismiss(); startPlayLogic(); })
                .setNegativeButton(R.string.tips_not_wifi_cancel, (d, w) -> d.dismiss())
                .show();
    }

    protected void showGestureText(String text) {
        if (mGestureText == null) {
            mGestureText = new TextView(getContext());
            mGestureText.setTextColor(Color.WHITE);
            mGestureText.setTextSize(18);
            mGestureText.setBackgroundColor(0x99000000);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            mGestureText.setPadding(pad, pad / 2, pad, pad / 2);
            addView(mGestureText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mGestureText.setText(text);
        mGestureText.setVisibility(VISIBLE);
    }

    protected void hideGestureText() {
        if (mGestureText != null) mGestureText.setVisibility(GONE);
    }

    @Override
    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        // The library's StandardGSYVideoPlayer shows the seek, volume and brightness readouts in
        // Dialog windows built from its own layouts, not as text in the player view.
        showGestureText((deltaX > 0 ? "\u25B6\u25B6 " : "\u25C0\u25C0 ") + seekTime + " / " + totalTime);
    }

    @Override protected void dismissProgressDialog() { hideGestureText(); }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        showGestureText("\u266A " + Math.max(0, Math.min(100, volumePercent)) + "%");
    }

    @Override protected void dismissVolumeDialog() { hideGestureText(); }

    @Override
    protected void showBrightnessDialog(float percent) { showGestureText("\u2600 " + (int) (percent * 100) + "%"); }

    @Override protected void dismissBrightnessDialog() { hideGestureText(); }

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                if (shown) hideAllWidget(); else changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                if (shown) hideAllWidget(); else changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (shown) hideAllWidget(); else changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (shown) hideAllWidget(); else changeUiToCompleteShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                if (shown) hideAllWidget(); else changeUiToPlayingBufferingShow();
                break;
        }
    }

    /** topVis, bottomVis, startVis, loadingVis, thumbVis, bottomProgressVis; the lock shows in full screen when wanted. */
    protected void showControls(int top, int bottom, int start, int loading, int thumb, int bottomProgress) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, bottomProgress);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull && bottom == VISIBLE ? VISIBLE : GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ENDownloadView loadingView = (ENDownloadView) mLoadingProgressBar;
            if (loading == VISIBLE) loadingView.start(); else loadingView.reset();
        }
        updateStartImage();
    }

    @Override
    protected void hideAllWidget() { showControls(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE); }

    @Override
    protected void changeUiToNormal() { showControls(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE); }

    @Override
    protected void changeUiToPreparingShow() { showControls(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE); }

    @Override
    protected void changeUiToPlayingShow() { showControls(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE); }

    @Override
    protected void changeUiToPauseShow() {
        showControls(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updatePauseCover();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() { showControls(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE); }

    @Override
    protected void changeUiToCompleteShow() { showControls(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE); }

    @Override
    protected void changeUiToError() { showControls(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE); }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING ? R.drawable.video_pause : R.drawable.video_play);
        }
    }
}
