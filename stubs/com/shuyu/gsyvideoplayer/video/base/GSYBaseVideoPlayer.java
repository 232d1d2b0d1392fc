// Stands for GSYVideoPlayer's video view layers (GSYTextureRenderView, GSYVideoView,
// GSYVideoControlView and GSYBaseVideoPlayer) in one class: a FrameLayout that inflates
// getLayoutId(), plays through getGSYVideoManager() onto a TextureView in surface_container,
// and drives the control views, progress and touch gestures. Subclasses supply the UI states.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1, mPlayPosition = -22, mScreenWidth, mScreenHeight, mBackUpPlayingBufferState = -1;
    protected int mThreshold = 80, mSeekEndOffset, mDismissControlTime = 2500, mGestureDownVolume, mEnlargeImageRes = -1;
    protected long mCurrentPosition, mDownPosition, mSeekTimePosition;
    protected float mSpeed = 1, mDownX, mDownY, mBrightnessData = -1;
    protected boolean mIfCurrentIsFullscreen, mHadPlay, mStartAfterPrepared = true, mPauseBeforePrepared, mHadPrepared,
            mLooping, mCache, mSoundTouch, mReleaseWhenLossAudio = true, mNeedOrientationUtils;
    protected boolean mTouchingProgressBar, mChangeVolume, mChangePosition, mShowVKey, mBrightness, mFirstTouch, mHideKey = true,
            mIsTouchWiget = true, mIsTouchWigetFull = true, mThumbPlay, mSurfaceErrorPlay = true, mLockCurScreen, mNeedLockFull,
            mHadSeekTouch, mNeedShowWifiTip = true;
    protected String mUrl, mOriginUrl, mTitle;
    protected Context mContext;
    protected AudioManager mAudioManager;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected File mCachePath;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYStateUiListener mGSYStateUiListener;
    protected LockClickListener mLockClickListener;
    protected GestureDetector mGestureDetector;
    protected Surface mSurface;
    protected TextureView mTextureView;
    protected ViewGroup mTextureViewContainer, mTopContainer, mBottomContainer, mThumbImageViewLayout;
    protected View mStartButton, mLoadingProgressBar, mThumbImageView;
    protected SeekBar mProgressBar;
    protected ImageView mFullscreenButton, mBackButton, mLockScreen;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected ProgressBar mBottomProgressBar;

    private final Runnable progressTask = new Runnable() {
        @Override public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0);
                postDelayed(this, 1000);
            }
        }
    };

    private final Runnable dismissControlTask = () -> {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && getActivityContext() != null) {
            hideAllWidget();
            setViewShowState(mLockScreen, GONE);
            if (mHideKey && mIfCurrentIsFullscreen && mShowVKey) CommonUtil.hideNavKey(mContext);
        }
    };

    protected final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = change -> post(() -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS && mReleaseWhenLossAudio) {
            if (isCurrentMediaListener()) onCompletion();
        } else if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            onVideoPause();
        }
    });

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract GSYVideoViewBridge getGSYVideoManager();

    protected abstract void showWifiDialog();
    protected abstract void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration);
    protected abstract void dismissProgressDialog();
    protected abstract void showVolumeDialog(float deltaY, int volumePercent);
    protected abstract void dismissVolumeDialog();
    protected abstract void showBrightnessDialog(float percent);
    protected abstract void dismissBrightnessDialog();
    protected abstract void onClickUiToggle(MotionEvent e);
    protected abstract void hideAllWidget();
    protected abstract void changeUiToNormal();
    protected abstract void changeUiToPreparingShow();
    protected abstract void changeUiToPlayingShow();
    protected abstract void changeUiToPauseShow();
    protected abstract void changeUiToError();
    protected abstract void changeUiToCompleteShow();
    protected abstract void changeUiToPlayingBufferingShow();

    protected void init(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        mContext = activity != null ? activity : context;
        View.inflate(mContext, getLayoutId(), this);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mStartButton = findViewById(R.id.start);
        mTitleTextView = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mProgressBar = findViewById(R.id.progress);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mTopContainer = findViewById(R.id.layout_top);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLockScreen = findViewById(R.id.lock_screen);
        mLoadingProgressBar = findViewById(R.id.loading);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        if (isInEditMode()) return;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mSeekEndOffset = CommonUtil.dip2px(mContext, 50);
        for (View v : new View[]{mStartButton, mBottomContainer, mTextureViewContainer, mThumbImageViewLayout}) {
            if (v != null) v.setOnClickListener(this);
        }
        if (mTextureViewContainer != null) mTextureViewContainer.setOnTouchListener(this);
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
            mProgressBar.setOnTouchListener(this);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(getEnlargeImageRes());
            mFullscreenButton.setOnTouchListener(this);
            mFullscreenButton.setOnClickListener(v -> toggleOrientation());
        }
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setVisibility(GONE);
        if (mLockScreen != null) {
            mLockScreen.setVisibility(GONE);
            mLockScreen.setOnClickListener(v -> {
                if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE || mCurrentState == CURRENT_STATE_ERROR) return;
                lockTouchLogic();
                if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
            });
        }
        mGestureDetector = new GestureDetector(mContext.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return super.onDoubleTap(e);
            }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mChangePosition && !mChangeVolume && !mBrightness) onClickUiToggle(e);
                return super.onSingleTapConfirmed(e);
            }

            @Override public void onLongPress(MotionEvent e) { touchLongPress(e); }
        });
    }

    // ---- play control ----

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = mOriginUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
        startDismissControlViewTimer();
    }

    public void prepareVideo() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.listener() != null) manager.listener().onCompletion();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        manager.setListener(this);
        manager.setPlayPosition(mPlayPosition);
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        mBackUpPlayingBufferState = -1;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath);
    }

    public void startAfterPrepared() {
        if (!mHadPrepared) {
            prepareVideo();
            return;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.start();
        if (mSpeed != 1) manager.setSpeed(mSpeed, mSoundTouch);
        setStateAndUi(CURRENT_STATE_PLAYING);
        addTextureView();
        mHadPlay = true;
        if (mPauseBeforePrepared) {
            onVideoPause();
            mPauseBeforePrepared = false;
        }
    }

    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) return;
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mCurrentState != CURRENT_STATE_AUTO_COMPLETE && isShowNetConfirm()) {
                showWifiDialog();
                return;
            }
            prepareVideo();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (!mHadPlay && !mStartAfterPrepared) startAfterPrepared();
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    protected boolean isShowNetConfirm() {
        return mNeedShowWifiTip && mOriginUrl != null && mOriginUrl.startsWith("http") && !NetworkUtils.isWifiConnected(getContext());
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) mPauseBeforePrepared = true;
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.isPlaying()) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            mCurrentPosition = manager.getCurrentPosition();
            manager.pause();
        }
    }

    @Override
    public void onVideoResume() { onVideoResume(true); }

    @Override
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState != CURRENT_STATE_PAUSE || mCurrentPosition < 0) return;
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (seek) manager.seekTo(mCurrentPosition);
        manager.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mAudioManager != null && !mReleaseWhenLossAudio) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        mCurrentPosition = 0;
    }

    public void seekTo(long position) {
        if (position > 0) getGSYVideoManager().seekTo(position);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if ((state == CURRENT_STATE_NORMAL && isCurrentMediaListener()) || state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR) {
            mHadPrepared = false;
        }
        switch (state) {
            case CURRENT_STATE_NORMAL:
                if (isCurrentMediaListener()) {
                    cancelProgressTimer();
                    getGSYVideoManager().releaseMediaPlayer();
                    if (mAudioManager != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                }
                changeUiToNormal();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                if (isCurrentMediaListener()) startProgressTimer();
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                startProgressTimer();
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_ERROR:
                if (isCurrentMediaListener()) getGSYVideoManager().releaseMediaPlayer();
                changeUiToError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                if (mBottomProgressBar != null) mBottomProgressBar.setProgress(100);
                if (mCurrentTimeTextView != null && mTotalTimeTextView != null) mCurrentTimeTextView.setText(mTotalTimeTextView.getText());
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
        }
        if (mGSYStateUiListener != null) mGSYStateUiListener.onStateChanged(state);
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    // ---- events from the manager ----

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mHadPrepared = true;
        if (mVideoAllCallBack != null && isCurrentMediaListener()) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        if (!mStartAfterPrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        startAfterPrepared();
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mCurrentPosition = 0;
        removeTextureView();
        if (!mIfCurrentIsFullscreen) getGSYVideoManager().setLastListener(null);
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        if (mVideoAllCallBack != null && isCurrentMediaListener()) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        mHadPlay = false;
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        mCurrentPosition = 0;
        removeTextureView();
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onComplete(mOriginUrl, mTitle, this);
        mHadPlay = false;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING && percent > 0) setTextAndProgress(percent);
    }

    @Override
    public void onSeekComplete() { setTextAndProgress(0); }

    @Override
    public void onError(int what, int extra) {
        if (what == 38 || what == -38) return;
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState > 0) setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END && mBackUpPlayingBufferState != -1) {
            if (mBackUpPlayingBufferState == CURRENT_STATE_PLAYING_BUFFERING_START) mBackUpPlayingBufferState = CURRENT_STATE_PLAYING;
            if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState > 0) setStateAndUi(mBackUpPlayingBufferState);
            mBackUpPlayingBufferState = -1;
        }
    }

    @Override
    public void onVideoSizeChanged() { applyVideoTransform(); }

    @Override
    public void onBackFullscreen() {
        Activity activity = getActivityContext() instanceof Activity ? (Activity) getActivityContext() : null;
        if (mNeedOrientationUtils && activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    // ---- picture ----

    protected void addTextureView() {
        if (mTextureViewContainer == null) return;
        removeTextureView();
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void removeTextureView() {
        if (mTextureViewContainer != null && mTextureView != null) mTextureViewContainer.removeView(mTextureView);
        mTextureView = null;
    }

    /** The TextureView stretches the picture to its size; this scales it back to the video's aspect ratio. */
    protected void applyVideoTransform() {
        // This stub always fits the whole picture and never reads the type given to
        // GSYVideoType.setShowType, while GSYVideoPlayer's render view sizes the picture by that
        // show type.
        GSYVideoViewBridge manager = getGSYVideoManager();
        int vw = manager.getCurrentVideoWidth(), vh = manager.getCurrentVideoHeight();
        if (mTextureView == null || vw <= 0 || vh <= 0 || mTextureView.getWidth() <= 0 || mTextureView.getHeight() <= 0) return;
        float w = mTextureView.getWidth(), h = mTextureView.getHeight(), s = Math.min(w / vw, h / vh);
        Matrix matrix = new Matrix();
        matrix.setScale(vw * s / w, vh * s / h, w / 2, h / 2);
        mTextureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        getGSYVideoManager().setDisplay(mSurface);
        applyVideoTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) { applyVideoTransform(); }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(null);
        if (mSurface != null) mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { onSurfaceUpdated(mSurface); }

    /** Called for each new frame on the surface. */
    protected void onSurfaceUpdated(Surface surface) { }

    /** A TextureView keeps its last frame while paused, so no cover bitmap is needed. */
    protected void updatePauseCover() { }

    // ---- progress and timers ----

    protected void startProgressTimer() {
        cancelProgressTimer();
        postDelayed(progressTask, 300);
    }

    protected void cancelProgressTimer() { removeCallbacks(progressTask); }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        postDelayed(dismissControlTask, mDismissControlTime);
    }

    protected void cancelDismissControlViewTimer() { removeCallbacks(dismissControlTask); }

    protected void setTextAndProgress(int secProgress) {
        long position = getCurrentPositionWhenPlaying(), duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mProgressBar != null) {
            if (!mTouchingProgressBar && !mHadSeekTouch && progress != 0) mProgressBar.setProgress(progress);
            if (secProgress > 0) mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
        if (mCurrentTimeTextView != null && position > 0) mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        if (mBottomProgressBar != null && progress != 0) mBottomProgressBar.setProgress(progress);
    }

    protected void resetProgressAndTime() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);
        }
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(0);
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(CommonUtil.stringForTime(0));
    }

    // ---- clicks and gestures ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mHideKey && mIfCurrentIsFullscreen) CommonUtil.hideNavKey(mContext);
        if (id == R.id.start) {
            clickStartIcon();
        } else if (id == R.id.surface_container && mCurrentState == CURRENT_STATE_ERROR) {
            prepareVideo();
        } else if (id == R.id.thumb) {
            if (!mThumbPlay || TextUtils.isEmpty(mUrl)) return;
            if (mCurrentState == CURRENT_STATE_NORMAL) {
                if (isShowNetConfirm()) showWifiDialog();
                else startPlayLogic();
            } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                onClickUiToggle(null);
            }
        } else if (id == R.id.surface_container) {
            startDismissControlViewTimer();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        float x = event.getX(), y = event.getY();
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            onClickUiToggle(event);
            startDismissControlViewTimer();
            return true;
        }
        if (id == R.id.fullscreen) return false;
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchSurfaceDown(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - mDownX, deltaY = y - mDownY;
                    if ((mIfCurrentIsFullscreen && mIsTouchWigetFull) || (mIsTouchWiget && !mIfCurrentIsFullscreen)) {
                        if (!mChangePosition && !mChangeVolume && !mBrightness) touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(deltaY));
                    }
                    touchSurfaceMove(deltaX, deltaY, y);
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    touchSurfaceUp();
                    startProgressTimer();
                    if (mHideKey && mShowVKey) return true;
                    break;
            }
            mGestureDetector.onTouchEvent(event);
        } else if (id == R.id.progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                case MotionEvent.ACTION_MOVE:
                    cancelProgressTimer();
                    disallowParentsIntercept(true);
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    startProgressTimer();
                    disallowParentsIntercept(false);
                    mBrightnessData = -1f;
                    break;
            }
        }
        return false;
    }

    private void disallowParentsIntercept(boolean disallow) {
        for (ViewParent p = getParent(); p != null; p = p.getParent()) p.requestDisallowInterceptTouchEvent(disallow);
    }

    protected void touchSurfaceDown(float x, float y) {
        mTouchingProgressBar = true;
        mDownX = x;
        mDownY = y;
        mChangeVolume = mChangePosition = mShowVKey = mBrightness = false;
        mFirstTouch = true;
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX <= mThreshold && absDeltaY <= mThreshold) return;
        cancelProgressTimer();
        if (absDeltaX >= mThreshold) {
            if (Math.abs(getWidth() - mDownX) > mSeekEndOffset) {
                mChangePosition = true;
                mDownPosition = getCurrentPositionWhenPlaying();
            } else {
                mShowVKey = true;
            }
        } else {
            boolean noEnd = Math.abs(getHeight() - mDownY) > mSeekEndOffset;
            if (mFirstTouch) {
                mBrightness = mDownX < getWidth() * 0.5f && noEnd;
                mFirstTouch = false;
            }
            if (!mBrightness) {
                mChangeVolume = noEnd;
                mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            mShowVKey = !noEnd;
        }
    }

    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        int width = Math.max(1, getWidth()), height = Math.max(1, getHeight());
        if (mChangePosition) {
            long total = getDuration();
            mSeekTimePosition = Math.max(0, Math.min(total, (long) (mDownPosition + deltaX * total / width)));
            showProgressDialog(deltaX, CommonUtil.stringForTime(mSeekTimePosition), mSeekTimePosition, CommonUtil.stringForTime(total), total);
        } else if (mChangeVolume) {
            deltaY = -deltaY;
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int deltaV = (int) (max * deltaY * 3 / height);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
            showVolumeDialog(-deltaY, (int) (mGestureDownVolume * 100 / Math.max(1, max) + deltaY * 3 * 100 / height));
        } else if (mBrightness && Math.abs(deltaY) > mThreshold) {
            onBrightnessSlide(-deltaY / height);
            mDownY = y;
        }
    }

    protected void touchSurfaceUp() {
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        if (mChangePosition && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            getGSYVideoManager().seekTo(mSeekTimePosition);
            long duration = getDuration();
            int progress = duration > 0 ? (int) (mSeekTimePosition * 100 / duration) : 0;
            if (mProgressBar != null) mProgressBar.setProgress(progress);
            if (mBottomProgressBar != null) mBottomProgressBar.setProgress(progress);
        }
    }

    protected void touchDoubleUp(MotionEvent e) {
        if (mHadPlay) clickStartIcon();
    }

    /** Hook for a long press on the picture. */
    protected void touchLongPress(MotionEvent e) { }

    protected void onBrightnessSlide(float percent) {
        if (!(mContext instanceof Activity)) return;
        WindowManager.LayoutParams lpa = ((Activity) mContext).getWindow().getAttributes();
        mBrightnessData = lpa.screenBrightness <= 0f ? 0.5f : Math.max(0.01f, lpa.screenBrightness);
        lpa.screenBrightness = Math.max(0.01f, Math.min(1f, mBrightnessData + percent));
        showBrightnessDialog(lpa.screenBrightness);
        ((Activity) mContext).getWindow().setAttributes(lpa);
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        mLockScreen.setImageResource(mLockCurScreen ? R.drawable.video_lock : R.drawable.video_unlock);
        if (mLockCurScreen) hideAllWidget();
    }

    protected void toggleOrientation() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (!mNeedOrientationUtils || activity == null) return;
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(progress * getDuration() / 100));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { mHadSeekTouch = true; }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mHadPlay) getGSYVideoManager().seekTo(seekBar.getProgress() * getDuration() / 100);
        mHadSeekTouch = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelProgressTimer();
        cancelDismissControlViewTimer();
    }

    /** Copies the play settings of one player view to another, e.g. a full screen twin. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mLooping = from.mLooping;
        to.mSpeed = from.mSpeed;
        to.mPlayPosition = from.mPlayPosition;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mCurrentState = from.mCurrentState;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    // ---- accessors ----

    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) position = getGSYVideoManager().getCurrentPosition();
        return position == 0 && mCurrentPosition > 0 ? mCurrentPosition : position;
    }

    public long getDuration() { return getGSYVideoManager().getDuration(); }

    public int getCurrentState() { return mCurrentState; }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public float getSpeed() { return mSpeed; }

    public void setSpeed(float speed) { setSpeed(speed, false); }

    public void setSpeed(float speed, boolean soundTouch) {
        mSpeed = speed;
        mSoundTouch = soundTouch;
        if (isCurrentMediaListener()) getGSYVideoManager().setSpeed(speed, soundTouch);
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
        if (isCurrentMediaListener()) getGSYVideoManager().setSpeedPlaying(speed, soundTouch);
    }

    public void setLooping(boolean looping) { mLooping = looping; }

    public boolean isLooping() { return mLooping; }

    public int getPlayPosition() { return mPlayPosition; }

    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }

    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }

    public void setGSYStateUiListener(GSYStateUiListener listener) { mGSYStateUiListener = listener; }

    public void setLockClickListener(LockClickListener listener) { mLockClickListener = listener; }

    public void setNeedLockFull(boolean needLockFull) { mNeedLockFull = needLockFull; }

    public void setIsTouchWiget(boolean isTouchWiget) { mIsTouchWiget = isTouchWiget; }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) { mReleaseWhenLossAudio = releaseWhenLossAudio; }

    /** With it set, the full screen button turns the activity between portrait and landscape. */
    public void setNeedOrientationUtils(boolean needOrientationUtils) { mNeedOrientationUtils = needOrientationUtils; }

    /** This player has no full screen animation. */
    public void setShowFullAnimation(boolean showFullAnimation) { }

    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        if (mFullscreenButton != null) mFullscreenButton.setImageResource(getEnlargeImageRes());
    }

    public int getEnlargeImageRes() { return mEnlargeImageRes == -1 ? R.drawable.video_enlarge : mEnlargeImageRes; }

    public TextView getTitleTextView() { return mTitleTextView; }

    public ImageView getBackButton() { return mBackButton; }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout == null) return;
        mThumbImageView = view;
        mThumbImageViewLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public GSYBaseVideoPlayer getCurrentPlayer() { return this; }

    public Context getActivityContext() { return CommonUtil.scanForActivity(getContext()); }

    public AudioManager getAudioManager() { return mAudioManager; }
}
