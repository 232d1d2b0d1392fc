/*
 * Provides a full-screen video player view on top of GSYVideoPlayer, with its own control overlay,
 * touch gestures and floating dialogs. Surface touches go through onTouch. Two-finger events go to
 * gestureHelper for zoom and pan. For one-finger moves, touchSurfaceMoveFullLogic chooses once
 * between drag-seek, volume and brightness, touchSurfaceMove applies the choice, and
 * touchSurfaceUp commits it and closes the dialogs. A double tap seeks 10 s on either side region
 * or toggles pause in the middle, and a long press plays at speed 2 until the finger lifts. The
 * volume, brightness, progress and quick-speed dialogs are built on first use, kept in fields and
 * set back to null when dismissed, and state changes reach progressListener through syncSession
 * and onProgressChanged.
 */
package com.cytano.gallery.player;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import moe.codeest.enviews.ENDownloadView;

public class StandardGSYVideoPlayerNew extends GSYVideoPlayer
{
	public static final int NO_VALUE = 0;

	/**
	 * Seek dialog shared by showProgressDialog and showSeekDialog; null until first needed and
	 * nulled again by dismissProgressDialog, so each gesture inflates a fresh one.
	 */
	public Dialog progressDialog;

	/**
	 * Top banner shown while a long press plays at speed 2; touchSurfaceUp and
	 * onDetachedFromWindow dismiss it and set it to null.
	 */
	public Dialog quickSpeedDialog;

	/**
	 * This and the three views below come from the most recently inflated progress dialog; each
	 * stays null when the layout has no view of the expected type at its id.
	 */
	public ProgressBar progressDialogBar;

	public TextView currentDurationText;

	public TextView allDurationText;

	public ImageView durationImage;

	/**
	 * Built by showVolumeDialog and nulled by dismissVolumeDialog; volumeBar and volumePercent
	 * below point into it.
	 */
	public Dialog volumeDialog;

	public ProgressBar volumeBar;

	public TextView volumePercent;

	/**
	 * Built by showBrightnessDialog and nulled by dismissBrightnessDialog, with brightnessBar and
	 * brightnessPercent pointing into it.
	 */
	public Dialog brightnessDialog;

	public ProgressBar brightnessBar;

	public TextView brightnessPercent;

	/**
	 * Both drawables are applied only when the matching dialog is next inflated, so setting one
	 * while its dialog is open has no effect until that dialog is rebuilt.
	 */
	public Drawable volumeDrawable;

	public Drawable progressDrawable;

	/**
	 * -11 marks an unset color; a progress dialog colors its two texts only when the matching
	 * field differs from -11.
	 */
	public int currentTextColor = -11;

	public int allTextColor = -11;

	public View playNext;

	/**
	 * Main seek bar; showProgressDialog sets it in percent of the duration, 0 to 100.
	 */
	public SeekBar seekBar;

	/**
	 * cloneParams copies its selected position from one player to the other.
	 */
	public AppCompatSpinner speedSpinner;

	public View playPrevious;

	public LinearLayout bottomLayout;

	/**
	 * onClickUiToggle refreshes it with the current time as HH:mm on every tap toggle.
	 */
	public MarqueeTextView mobileTime;

	/**
	 * Created in init; onTouch reads and writes its zoom and pan state directly, and onCompletion
	 * releases it.
	 */
	public ControlHelper gestureHelper;

	/**
	 * May be null; every use is guarded. It gets seekTo during a drag and the play state from
	 * syncSession and onProgressChanged.
	 */
	public PlayerControls progressListener;

	/**
	 * True from a successful touchLongPress until touchSurfaceUp. While set, hideAllWidget does
	 * nothing, touchSurfaceMove returns early and no drag seek can start.
	 */
	public boolean quickSpeeding;

	/**
	 * Signed offset text such as "+ 00:29" built by touchSurfaceMove; showProgressDialog shows it
	 * as the current text.
	 */
	public String progressTimeText = "";
	/**
	 * Speed saved before a long press switches to 2; 0 means there is nothing to restore, and
	 * touchSurfaceUp sets it back to 0 after restoring.
	 */
	public float originalSpeed;
	/**
	 * Overlay for the "+10s"-style hint, added to this view the first time showSeekHint runs.
	 */
	public DoubleTapSeekView doubleTapSeekView;

	/**
	 * The XML constructor sets mIfCurrentIsFullscreen after super returns, so lock-icon and
	 * full-screen touch rules apply to players inflated from layouts.
	 */
	public StandardGSYVideoPlayerNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mIfCurrentIsFullscreen = true;
	}

	/**
	 * Uses the Boolean constructor of the base class with TRUE; the next constructor passes the
	 * caller's flag through unchanged.
	 */
	public StandardGSYVideoPlayerNew(Context context)
	{
		super(context, Boolean.TRUE);
	}

	public StandardGSYVideoPlayerNew(Context context, Boolean isFull)
	{
		super(context, isFull);
	}

	/**
	 * The lookups below run after super.init and search this player's own view tree; any id
	 * missing from the layout leaves its field null.
	 */
	@Override
	public final void init(Context context)
	{
		super.init(context);
		// mSeekEndOffset becomes 10 dp only when an activity context exists.
		if (getActivityContext() != null)
			mSeekEndOffset = CommonUtil.dip2px(getActivityContext(), 10);

		playNext = findViewById(R.id.play_next);

		seekBar = (SeekBar) findViewById(R.id.progress);

		mCurrentTimeTextView = (TextView) findViewById(R.id.current);

		playPrevious = findViewById(R.id.play_previous);

		speedSpinner = (AppCompatSpinner)findViewById(R.id.speed_spinner);

		bottomLayout = findViewById(R.id.layout_bottom);

		mobileTime = findViewById(R.id.mobile_time);

		// Built last, after the view fields above are assigned.
		gestureHelper = new ControlHelper(this);
	}

	/**
	 * Completed layout: top and bottom controls, start button and thumbnail shown, loader and thin
	 * bottom strip hidden, lock icon only when full screen with lock enabled; then the start icon
	 * is refreshed.
	 */
	@Override
	public final void changeUiToCompleteShow()
	{
		setViewShowState(mTopContainer, VISIBLE);
		setViewShowState(mBottomContainer, VISIBLE);
		setViewShowState(mStartButton, VISIBLE);
		setViewShowState(mLoadingProgressBar, INVISIBLE);
		setViewShowState(mThumbImageViewLayout, VISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
		if (mLoadingProgressBar instanceof ENDownloadView)
			((ENDownloadView) mLoadingProgressBar).reset();
		s0AlwaysUpdate();
	}

	/**
	 * Returns false only for rotation 0. Rotation 2 gives true through rotation != 0, and 1 and 3
	 * give true, so an upside-down portrait counts as landscape. Any other value gives false.
	 */
	public static boolean isLandscape(Context activity)
	{
		int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch (rotation)
		{
			case 0/*Surface.ROTATION_0*/:
			case 2 /*Surface.ROTATION_180*/:
				return rotation != 0/*Surface.ROTATION_0*/;
			case 1 /*Surface.ROTATION_90*/:
			case 3 /*Surface.ROTATION_270*/:
				return true;
		}
		return false;
	}

	/**
	 * The event is not read and may be null, as onClick passes. The method first adjusts system
	 * bars unless locked, then stamps the clock, then toggles the overlay for the current state.
	 */
	@Override
	public final void onClickUiToggle(MotionEvent event)
	{
		if (!this.locked)
		{
			// Both container contexts are cast to Activity here and below.
			boolean hasWindow = mTopContainer.getContext() != null && ((Activity) mBottomContainer.getContext()).getWindow() != null;
			// True when the top controls are hidden at the moment of the tap, meaning this tap
			// brings them back.
			boolean fullScreen = hasWindow && bottomLayout != null && (mTopContainer.getVisibility() == GONE || mTopContainer.getVisibility() == INVISIBLE);
			if (hasWindow)
			{
				Activity activity = (Activity) mTopContainer.getContext();
				if (fullScreen)
				{
					// Because isLandscape is true for rotations 1, 2 and 3, the status bar returns
					// only in upright portrait; in landscape the bars stay hidden.
					if (!isLandscape(activity))
					{
						ImmersionBar.showStatusBar(activity.getWindow());
						ImmersionBar bar = ImmersionBar.with(activity);
						bar.statusBarColor(R.color.view_pager_scrim);
						bar.navigationBarColor(R.color.view_pager_scrim);
						bar.hideBar(BarHide.FLAG_SHOW_BAR);
						bar.navigationBarColor(R.color.tr);
						bar.init();
					}
				}
				else
				{
					// Controls are visible, so this tap hides them, and the status bar and
					// navigation keys go with them.
					ImmersionBar.hideStatusBar(activity.getWindow());
					CommonUtil.hideNavKey(activity);
				}
			}
		}
		mobileTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		// The chain tests the lock first, then states 7, 1, 2, 5, 6 and 3 in that order. State 7
		// is handled only in full screen without mSurfaceErrorPlay. Any other state, or a null
		// mBottomContainer, changes nothing after the clock.
		if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull)
			setViewShowState(mLockScreen, VISIBLE);
		else if (mIfCurrentIsFullscreen && !mSurfaceErrorPlay && mCurrentState == 7 && mBottomContainer != null)
		{
			// Visible controls collapse to the thin bottom strip; hidden ones come back with the
			// playing layout.
			if (mBottomContainer.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				setViewShowState(mBottomProgressBar, VISIBLE);
			}
			else
				changeUiToPlayingShow();
		}
		else if (mCurrentState == 1 && mBottomContainer != null)
		{
			// State 1 swaps between the preparing layout and an overlay with everything hidden,
			// including the lock icon.
			if (mBottomContainer.getVisibility() != View.VISIBLE)
				changeUiToPreparingShow();
			else
			{
				setViewShowState(mTopContainer, INVISIBLE);
				setViewShowState(mBottomContainer, INVISIBLE);
				setViewShowState(mStartButton, INVISIBLE);
				setViewShowState(mLoadingProgressBar, INVISIBLE);
				setViewShowState(mThumbImageViewLayout, INVISIBLE);
				setViewShowState(mBottomProgressBar, INVISIBLE);
				setViewShowState(mLockScreen, GONE);
				if (mLoadingProgressBar instanceof ENDownloadView)
					((ENDownloadView) mLoadingProgressBar).reset();
			}
		}
		else if (mCurrentState == 2 && mBottomContainer != null)
		{
			if (mBottomContainer.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				setViewShowState(mBottomProgressBar, VISIBLE);
			}
			else
				changeUiToPlayingShow();
		}
		else if (mCurrentState == 5 && mBottomContainer != null)
		{
			if (mBottomContainer.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				setViewShowState(mBottomProgressBar, VISIBLE);
				// The pause cover is refreshed after hiding, so the paused frame stays on screen
				// without controls.
				updatePauseCover();
			}
			else
				changeUiToPauseShow();
		}
		else if (mCurrentState == 6 && mBottomContainer != null)
		{
			// The hidden variant for state 6 still keeps the start button, thumbnail and bottom
			// strip visible.
			if (mBottomContainer.getVisibility() == View.VISIBLE)
			{
				setViewShowState(mTopContainer, View.INVISIBLE);
				setViewShowState(mBottomContainer, View.INVISIBLE);
				setViewShowState(mStartButton, View.VISIBLE);
				setViewShowState(mLoadingProgressBar, INVISIBLE);
				setViewShowState(mThumbImageViewLayout, View.VISIBLE);
				setViewShowState(mBottomProgressBar, View.VISIBLE);
				setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? View.VISIBLE : View.GONE);
				if (mLoadingProgressBar instanceof ENDownloadView)
					((ENDownloadView) mLoadingProgressBar).reset();
				s0AlwaysUpdate();
			}
			else
				changeUiToCompleteShow();
		}
		else if (mCurrentState == 3 && mBottomContainer != null)
		{
			// The hidden variant for state 3 keeps the loader visible and only starts the
			// ENDownloadView when its state reads 0.
			if (mBottomContainer.getVisibility() == View.VISIBLE)
			{
				setViewShowState(mTopContainer, View.INVISIBLE);
				setViewShowState(mBottomContainer, View.INVISIBLE);
				setViewShowState(mStartButton, View.INVISIBLE);
				setViewShowState(mLoadingProgressBar, VISIBLE);
				setViewShowState(mThumbImageViewLayout, View.INVISIBLE);
				setViewShowState(mBottomProgressBar, View.VISIBLE);
				setViewShowState(mLockScreen, GONE);
				if (mLoadingProgressBar instanceof ENDownloadView && ((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0)
					((ENDownloadView) mLoadingProgressBar).start();
				s0AlwaysUpdate();
			}
			else
				changeUiToPlayingBufferingShow();
		}
	}

	/**
	 * Splits the screen by the system display width, not this view's width: the left 35% gives -1,
	 * the right 35% gives 1, and the middle gives 0. At 1080 px the cut points are 378 and 702, so
	 * x = 378 gives -1, x = 400 gives 0, and x = 702 gives 1.
	 */
	public static int getTouchRegion(MotionEvent e)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int centerStart = (int) ((0.35) * metrics.widthPixels);
		int centerEnd = (int) ((0.65) * metrics.widthPixels);

		float x = e.getX();

		if (x <= centerStart)
			return -1;
		if (x >= centerEnd)
			return 1;
		return 0;
	}

	/**
	 * Both players must be of this class because of the casts. After super copies its part,
	 * progress, buffered progress, speed choice and both time texts are carried over when the
	 * views exist.
	 */
	@Override
	public final void cloneParams(GSYBaseVideoPlayer gsyVideoPlayer, GSYBaseVideoPlayer gsyBaseVideoPlayer)
	{
		super.cloneParams(gsyVideoPlayer, gsyBaseVideoPlayer);
		StandardGSYVideoPlayerNew from = (StandardGSYVideoPlayerNew) gsyVideoPlayer;
		StandardGSYVideoPlayerNew to = (StandardGSYVideoPlayerNew) gsyBaseVideoPlayer;

		if (to.mProgressBar != null && from.mProgressBar != null)
		{
			to.mProgressBar.setProgress(from.mProgressBar.getProgress());
			to.mProgressBar.setSecondaryProgress(from.mProgressBar.getSecondaryProgress());
		}

		if (to.speedSpinner != null)
		{
			to.speedSpinner.setSelection(from.speedSpinner.getSelectedItemPosition(), true);
		}
		if (to.mTotalTimeTextView != null && from.mTotalTimeTextView != null)
			to.mTotalTimeTextView.setText(from.mTotalTimeTextView.getText());
		if (to.mCurrentTimeTextView != null && from.mCurrentTimeTextView != null)
			to.mCurrentTimeTextView.setText(from.mCurrentTimeTextView.getText());
	}

	/**
	 * Stores only; the drawable is used when showVolumeDialog next inflates its dialog.
	 */
	public void setDialogVolumeProgressBar(Drawable drawable)
	{
		volumeDrawable = drawable;
	}

	/**
	 * Stores only; showProgressDialog and showSeekDialog apply it at their next inflation.
	 */
	public void setDialogProgressBar(Drawable drawable)
	{
		progressDrawable = drawable;
	}

	public int getVolumeLayoutId()
	{
		return R.layout.browser_video_volume_dialog;
	}

	public int getVolumeProgressId()
	{
		return R.id.volume_progressbar;
	}

	@Override
	public final void showVolumeDialog(float deltaY, int progress)
	{
		// The dialog is built once and reused. dismissVolumeDialog() dismisses it and drops the reference, so the
		// next call rebuilds it with the orientation at that time: 82 dp from the left edge in
		// landscape, 30 dp otherwise.
		if (volumeDialog == null)
		{
			// The id getters are public, so a subclass can supply another layout; each view is
			// kept only when its type matches.
			View localView = LayoutInflater.from(getActivityContext()).inflate(getVolumeLayoutId(), null);

			if (localView.findViewById(getVolumeProgressId()) instanceof ProgressBar)
			{
				volumeBar = localView.findViewById(getVolumeProgressId());
				if (volumeDrawable != null && volumeBar != null)
					volumeBar.setProgressDrawable(volumeDrawable);
			}

			if (localView.findViewById(R.id.volume_percent) instanceof TextView)
				volumePercent = localView.findViewById(R.id.volume_percent);

			( volumeDialog = new Dialog(
					getActivityContext(), R.style.video_style_dialog_progress) ).setContentView(localView);

			// The window never takes focus or touches, so the finger that opened it keeps sending
			// events to the player below.
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			volumeDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			volumeDialog.getWindow().setLayout(-2, -2);

			WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();

			// With LEFT gravity, x is an offset from the left edge.
			localLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			boolean isLandscape = isLandscape(getContext());
			localLayoutParams.x = CommonUtil.dip2px(getContext(), isLandscape ? 82 : 30);

			localLayoutParams.width = -2;
			localLayoutParams.height = -2;
			if (Build.VERSION.SDK_INT >= 28)
				localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			volumeDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!volumeDialog.isShowing())
			volumeDialog.show();

		// The caller may pass any int; 130 becomes 100 and -5 becomes 0, so the bar and text stay
		// within 0 to 100.
		progress = Math.max(0, Math.min(100, progress));

		if (volumeBar != null)
			volumeBar.setProgress(progress);

		if (volumePercent != null)
			volumePercent.setText(progress + "%");
	}

	public int getBrightnessLayoutId()
	{
		return R.layout.broswer_video_brightness_dialog;
	}

	public int getBrightnessProgessBarId()
	{
		return R.id.brightness_progressbar;
	}

	@Override
	public final void onBrightnessSlide(float percent)
	{
		Activity activity = (Activity) getActivityContext();
		if (activity == null)
			return;
		WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
		// mBrightnessData below 0 means the starting brightness must be read again. A negative window value
		// means the window follows the system setting, so the 0–255 setting is used instead; the
		// default 128 gives about 0.50. The start is then clamped to [0.01, 1].
		if (mBrightnessData < 0.0f)
		{
			mBrightnessData = localLayoutParams.screenBrightness;
			if (mBrightnessData < 0.0F)
				mBrightnessData = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 128) / 255.0F;
			mBrightnessData = Math.max(0.01f, Math.min(1.0f, mBrightnessData));
		}

		// percent is an offset from the brightness at gesture start, not from the previous move,
		// because mBrightnessData stays fixed until the next touch resets it. Start 0.5 plus 0.3
		// gives 0.8; start 0.5 minus 0.7 clamps to 0.01.
		localLayoutParams.screenBrightness = mBrightnessData + percent;
		if (localLayoutParams.screenBrightness > 1.0f)
			localLayoutParams.screenBrightness = 1.0f;
		else if (localLayoutParams.screenBrightness < 0.01f)
			localLayoutParams.screenBrightness = 0.01f;

		// The dialog gets the clamped value before the window applies it.
		showBrightnessDialog(localLayoutParams.screenBrightness);

		activity.getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * Mirrors the volume dialog on the right: with RIGHT gravity, x is an offset from the right
	 * edge, 82 dp in landscape and 30 dp otherwise, fixed when the dialog is built.
	 */
	@Override
	public final void showBrightnessDialog(float brightness)
	{
		if (brightnessDialog == null)
		{
			View localView = LayoutInflater.from(getActivityContext()).inflate(getBrightnessLayoutId(), null);

			if (localView.findViewById(getBrightnessProgessBarId()) instanceof ProgressBar)
				brightnessBar = localView.findViewById(getBrightnessProgessBarId());

			if (localView.findViewById(R.id.brightness_percent) instanceof TextView)
				brightnessPercent = localView.findViewById(R.id.brightness_percent);

			( brightnessDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress) ).setContentView(localView);

			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			brightnessDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			brightnessDialog.getWindow().setLayout(-2, -2);
			WindowManager.LayoutParams localLayoutParams = brightnessDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			boolean isLandscape = isLandscape(getContext());
			localLayoutParams.x = CommonUtil.dip2px(getContext(), isLandscape ? 82 : 30);

			localLayoutParams.width = -2;
			localLayoutParams.height = -2;
			if (Build.VERSION.SDK_INT >= 28)
				localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			brightnessDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!brightnessDialog.isShowing())
			brightnessDialog.show();

		// Truncates toward zero: 0.456 shows 45. From onBrightnessSlide the input lies in [0.01,
		// 1], giving 1 to 100.
		int brightnessPercent_ = (int) (100.0f * brightness);

		if (brightnessBar != null)
			brightnessBar.setProgress(brightnessPercent_);

		if (brightnessPercent != null)
			brightnessPercent.setText(brightnessPercent_ + "%");
	}

	/**
	 * Dropping the reference makes the next call rebuild the dialog, so placement follows the
	 * orientation at that time.
	 */
	@Override
	public final void dismissBrightnessDialog()
	{
		if (brightnessDialog != null)
		{
			brightnessDialog.dismiss();
			brightnessDialog = null;
		}
	}

	/**
	 * Shared by both dialog builders; after this the view fields still point into the dismissed
	 * dialog until the next inflation replaces them.
	 */
	@Override
	public final void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public int getProgressDialogLayoutId()
	{
		return R.layout.video_progress_dialog;
	}

	public int getProgressDialogProgressId()
	{
		return R.id.duration_progressbar;
	}

	public int getProgressDialogCurrentDurationTextId()
	{
		return R.id.tv_current;
	}

	public int getProgressDialogAllDurationTextId()
	{
		return R.id.tv_duration;
	}

	public int getProgressDialogImageId()
	{
		return R.id.duration_image_tip;
	}

	/**
	 * percent carries the horizontal swipe delta, and only its sign is used, to pick the icon.
	 * totalTime is not read. The second text shows the target position, not the total.
	 */
	@Override
	public final void showProgressDialog(float percent, String seekTime, long seekPosition, String totalTime, long duration)
	{
		System.out.println("show process dialog");
		if (progressDialog == null)
		{
			View localView = LayoutInflater.from(getActivityContext()).inflate(getProgressDialogLayoutId(), null);

			if (localView.findViewById(getProgressDialogProgressId()) instanceof ProgressBar)
			{
				progressDialogBar = ( (ProgressBar) localView.findViewById(getProgressDialogProgressId()) );
				if (progressDrawable != null)
					progressDialogBar.setProgressDrawable(progressDrawable);
				// The dialog's bar and icon start GONE; later calls still set their progress and
				// background.
				progressDialogBar.setVisibility(GONE);
			}

			if (localView.findViewById(getProgressDialogCurrentDurationTextId()) instanceof TextView)
				currentDurationText = localView.findViewById(getProgressDialogCurrentDurationTextId());

			if (localView.findViewById(getProgressDialogAllDurationTextId()) instanceof TextView)
				allDurationText = localView.findViewById(getProgressDialogAllDurationTextId());

			if (localView.findViewById(getProgressDialogImageId()) instanceof ImageView)
			{
				durationImage = localView.findViewById(getProgressDialogImageId());
				durationImage.setVisibility(GONE);
			}

			( progressDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress) ).setContentView(localView);

			progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			// setLayout asks for the whole display, but width and height are overwritten below
			// with this player's size, and setAttributes applies that size.
			progressDialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

			if (allTextColor != -11 && allDurationText != null)
				allDurationText.setTextColor(allTextColor);

			if (currentTextColor != -11 && currentDurationText != null)
				currentDurationText.setTextColor(currentTextColor);

			WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.CENTER;
			localLayoutParams.width = getWidth();
			localLayoutParams.height = getHeight();
			if (Build.VERSION.SDK_INT >= 28)
				localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			progressDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!progressDialog.isShowing())
			progressDialog.show();

		if (currentDurationText != null)
			currentDurationText.setText(progressTimeText);

		if (allDurationText != null)
			allDurationText.setText(" / " + CommonUtil.stringForTime(seekPosition));

		// With a zero or negative duration, nothing is previewed and no progress is set. Position
		// 30000 of 120000 sets both bars to 25.
		if (duration > 0)
		{
			if (progressDialogBar != null)
				progressDialogBar.setProgress((int) (seekPosition * 100L / duration));
			try
			{
				// The preview seek runs only for a position above 0 and a BasePlayerManager
				// player. A thrown exception is printed, and the rest of the update still runs.
				if (getGSYVideoManager() != null && seekPosition > 0)
				{
					IPlayerManager player = getGSYVideoManager().getPlayer();
					if (player instanceof BasePlayerManager)
						((BasePlayerManager) player).previewSeek(seekPosition);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (seekBar != null)
			{
				seekBar.setProgress((int) (100L * seekPosition / duration));
				// progressListener hears every intermediate drag position, not only the final one.
				if (progressListener != null)
					progressListener.seekTo(seekPosition);
			}
			mCurrentTimeTextView.setText(seekTime);
		}

		// A positive delta selects the forward icon; zero or negative selects the backward icon.
		if (percent > 0.0F)
		{
			if (durationImage != null)
				durationImage.setBackgroundResource(R.drawable.video_forward_icon);
		}
		else if (durationImage != null)
		{
			durationImage.setBackgroundResource(R.drawable.video_backward_icon);
		}
	}

	@Override
	public final void dismissVolumeDialog()
	{
		if (volumeDialog != null)
		{
			volumeDialog.dismiss();
			volumeDialog = null;
		}
	}

	/**
	 * super runs first, then the zoom helper is released.
	 */
	@Override
	public final void onCompletion()
	{
		super.onCompletion();
		if (gestureHelper != null)
			gestureHelper.release();
	}

	/**
	 * Does nothing while quickSpeeding, so an auto-hide timer cannot clear the screen during a
	 * long press. Otherwise it also hides the status and navigation bars.
	 */
	@Override
	public final void hideAllWidget()
	{
		if (!quickSpeeding)
		{
			setViewShowState(mBottomContainer, INVISIBLE);
			setViewShowState(mTopContainer, INVISIBLE);
			setViewShowState(mBottomProgressBar, GONE);
			setViewShowState(mStartButton, INVISIBLE);
			Activity activity = CommonUtil.scanForActivity(getContext());
			if (activity != null && activity.getWindow() != null)
			{
				ImmersionBar.hideStatusBar(activity.getWindow());
				ImmersionBar.with(activity).hideBar(BarHide.FLAG_HIDE_BAR);
			}
		}
	}

	/**
	 * The icon follows mLockCurScreen as left by super.
	 */
	@Override
	public final void lockTouchLogic()
	{
		super.lockTouchLogic();
		mLockScreen.setImageResource(mLockCurScreen ? R.drawable.player_lock_24 : R.drawable.player_lock_open_24);
	}

	/**
	 * Error layout: only the start button stays visible, the lock icon depends on full screen and
	 * lock, and the loader animation is reset.
	 */
	@Override
	public final void changeUiToError()
	{
		setViewShowState(mTopContainer, INVISIBLE);
		setViewShowState(mBottomContainer, INVISIBLE);
		setViewShowState(mStartButton, VISIBLE);
		setViewShowState(mLoadingProgressBar, INVISIBLE);
		setViewShowState(mThumbImageViewLayout, INVISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);

		if (mLoadingProgressBar instanceof ENDownloadView)
			((ENDownloadView) mLoadingProgressBar).reset();
		s0AlwaysUpdate();
	}

	@Override
	public final void startPlayLogic()
	{
		// prepareVideo starts loading before the callbacks are scheduled.
		prepareVideo();
		// DelayedAction runs 200 ms after prepareVideo(), and startDismissControlViewTimer() runs at once.
		postDelayed(this::syncSession, 200);
		startDismissControlViewTimer();
	}

	/**
	 * Normal layout keeps the top bar and thumbnail visible but hides the bottom controls.
	 */
	@Override
	public final void changeUiToNormal()
	{
		setViewShowState(mTopContainer, VISIBLE);
		setViewShowState(mBottomContainer, INVISIBLE);
		setViewShowState(mStartButton, VISIBLE);
		setViewShowState(mLoadingProgressBar, INVISIBLE);
		setViewShowState(mThumbImageViewLayout, VISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
		s0AlwaysUpdate();
		if (mLoadingProgressBar instanceof ENDownloadView)
			((ENDownloadView) mLoadingProgressBar).reset();
	}

	/**
	 * With the screen locked, only the lock icon is shown and the method returns before the icon
	 * and pause-cover updates. During a drag seek, visibility is left alone, so the controls do
	 * not pop up mid-drag, but the icon and cover still refresh.
	 */
	@Override
	public final void changeUiToPauseShow()
	{
		if (mLockCurScreen && mNeedLockFull)
		{
			setViewShowState(mLockScreen, VISIBLE);
			return;
		}
		if (!seekingByGesture)
		{
			setViewShowState(mTopContainer, VISIBLE);
			setViewShowState(mBottomContainer, VISIBLE);
			setViewShowState(mStartButton, VISIBLE);
			setViewShowState(mLoadingProgressBar, INVISIBLE);
			setViewShowState(mThumbImageViewLayout, INVISIBLE);
			setViewShowState(mBottomProgressBar, INVISIBLE);
			setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
		}
		if (mLoadingProgressBar instanceof ENDownloadView)
			((ENDownloadView) mLoadingProgressBar).reset();
		s0AlwaysUpdate();
		updatePauseCover();
	}

	/**
	 * Buffering layout shows the loader and both control bars and hides the lock icon, starting
	 * the ENDownloadView only when its state reads 0.
	 */
	@Override
	public final void changeUiToPlayingBufferingShow()
	{
		setViewShowState(mTopContainer, VISIBLE);
		setViewShowState(mBottomContainer, VISIBLE);
		setViewShowState(mStartButton, INVISIBLE);
		setViewShowState(mLoadingProgressBar, VISIBLE);
		setViewShowState(mThumbImageViewLayout, INVISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, GONE);
		if (mLoadingProgressBar instanceof ENDownloadView && ( (ENDownloadView) mLoadingProgressBar ).getCurrentState() == 0)
			( (ENDownloadView) mLoadingProgressBar ).start();
	}

	/**
	 * Same lock and drag-seek rules as changeUiToPauseShow; the start icon shows pause only when
	 * the state is 2.
	 */
	@Override
	public final void changeUiToPlayingShow()
	{
		if (mLockCurScreen && mNeedLockFull)
		{
			setViewShowState(mLockScreen, VISIBLE);
			return;
		}
		if (!seekingByGesture)
		{
			setViewShowState(mTopContainer, VISIBLE);
			setViewShowState(mBottomContainer, VISIBLE);
			setViewShowState(mStartButton, VISIBLE);
			setViewShowState(mLoadingProgressBar, INVISIBLE);
			setViewShowState(mThumbImageViewLayout, INVISIBLE);
			setViewShowState(mBottomProgressBar, INVISIBLE);
			setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
		}
		if (mLoadingProgressBar instanceof ENDownloadView)
			( (ENDownloadView) mLoadingProgressBar ).reset();
		s0AlwaysUpdate();
	}

	/**
	 * mLoadingProgressBar is set GONE, yet an ENDownloadView in state 0 is still started.
	 */
	@Override
	public final void changeUiToPreparingShow()
	{
		setViewShowState(mTopContainer, VISIBLE);
		setViewShowState(mBottomContainer, VISIBLE);
		setViewShowState(mStartButton, INVISIBLE);
		setViewShowState(mLoadingProgressBar, GONE);
		setViewShowState(mThumbImageViewLayout, INVISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, GONE);
		if (mLoadingProgressBar instanceof ENDownloadView && ( (ENDownloadView) mLoadingProgressBar ).getCurrentState() == 0)
			( (ENDownloadView) mLoadingProgressBar ).start();
	}

	/**
	 * Closes the volume, brightness and quick-speed dialogs once the view leaves its window; the
	 * progress dialog is not touched here.
	 */
	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		dismissVolumeDialog();
		dismissBrightnessDialog();
		if (quickSpeedDialog != null)
		{
			quickSpeedDialog.dismiss();
			quickSpeedDialog = null;
		}
	}

	/**
	 * Hides every overlay element, lock icon included, and resets the loader; tap toggles follow
	 * it with the thin bottom strip.
	 */
	public final void hideAllControls()
	{
		setViewShowState(mTopContainer, INVISIBLE);
		setViewShowState(mBottomContainer, INVISIBLE);
		setViewShowState(mStartButton, INVISIBLE);
		setViewShowState(mLoadingProgressBar, INVISIBLE);
		setViewShowState(mThumbImageViewLayout, INVISIBLE);
		setViewShowState(mBottomProgressBar, INVISIBLE);
		setViewShowState(mLockScreen, GONE);
		if (mLoadingProgressBar instanceof ENDownloadView)
			( (ENDownloadView) mLoadingProgressBar ).reset();
	}

	/**
	 * Only state 2 gets the pause icon; every other state, including 3 and 5, shows the play
	 * arrow. Each layout method calls this after changing visibility.
	 */
	public final void s0AlwaysUpdate()
	{
		if (mStartButton instanceof ImageView)
			( (ImageView) mStartButton ).setImageResource(mCurrentState == 2 ?
												R.drawable.ic_baseline_pause_24 : R.drawable.ic_baseline_play_arrow_24);
	}

	public long quickSpeedStartPosition = 0;

	/**
	 * Runs only in state 2 and only when no quick speed is active, the speed is not already 2, and
	 * no volume, brightness or progress dialog is open, so a long press during a swipe gesture is
	 * ignored.
	 */
	@Override
	public final void touchLongPress(MotionEvent e)
	{
		if (getCurrentState() == 2 && !quickSpeeding)
		{
			boolean isDialogShowing = volumeDialog != null && volumeDialog.isShowing() || brightnessDialog != null && brightnessDialog.isShowing() || progressDialog != null && progressDialog.isShowing();
			if (getSpeed() != 2 && !isDialogShowing)
			{
				// The value is taken from mDownPosition only while still 0, so later runs keep the first
				// value.
				if (quickSpeedStartPosition == 0)
					quickSpeedStartPosition = mDownPosition;

				quickSpeeding = true;
				// Saved before setSpeed(2), so touchSurfaceUp can restore it.
				originalSpeed = getSpeed();
				setSpeed(2);
				System.out.println("showQucikSpeedPlay");
				if (quickSpeedDialog == null)
				{
					View localView = LayoutInflater.from(getActivityContext()).inflate(R.layout.video_play_quick_dialog, null);
					quickSpeedDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress);
					quickSpeedDialog.setContentView(localView);
					quickSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					quickSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					quickSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					quickSpeedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					quickSpeedDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					quickSpeedDialog.getWindow().setLayout(-2, -2);
					WindowManager.LayoutParams localLayoutParams = quickSpeedDialog.getWindow().getAttributes();
					localLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					localLayoutParams.width = getWidth();
					// The banner spans the player's width and one third of its height: a 1920 x
					// 1080 player gives 1920 x 360 at the top center.
					localLayoutParams.height = getHeight() / 3;
					if (Build.VERSION.SDK_INT >= 28)
						localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					quickSpeedDialog.getWindow().setAttributes(localLayoutParams);
				}
				if (!quickSpeedDialog.isShowing())
					quickSpeedDialog.show();
			}
		}
	}

	/**
	 * This runs only when mHadPlay holds and mUrl is not empty. States 0 and 7 start through prepareVideo(), or through
	 * showWifiDialog() when isShowNetConfirm() holds. In states 2 and 5, a tap in an outer region seeks. A middle tap calls
	 * onVideoPause() and moves 2 to 5, or resumes the player and moves 5 to 2. State 6 calls prepareVideo(). Every
	 * branch except a side tap clears the double-tap streak.
	 */
	@Override
	public final void touchDoubleUp(MotionEvent event)
	{
		if (!mHadPlay)
			return;
		if (TextUtils.isEmpty(mUrl))
		{
			getResources().getString(R.string.no_url);
			return;
		}
		int currentState = mCurrentState;
		if (currentState == 0 || currentState == 7)
		{
			// Starting playback ends any double-tap streak, so the next side tap counts from 1.
			seekCount = 0;
			lastSeekTime = 0;
			lastSeekBackward = false;
			if (!isShowNetConfirm())
				prepareVideo();
			else
				showWifiDialog();
		}
		else if (currentState == 2)
		{
			// In state 2 a side tap seeks and returns at once, keeping the streak; only a middle
			// tap pauses.
			int region = getTouchRegion(event);
			if (region == -1)
			{
				seekByDoubleTap(false);
				return;
			}
			else if (region == 1)
			{
				seekByDoubleTap(true);
				return;
			}
			seekCount = 0;
			lastSeekTime = 0;
			lastSeekBackward = false;
			try
			{
				// A failing onVideoPause() is printed, and the state still moves to 5.
				onVideoPause();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The state moves to 5 even if onVideoPause threw.
			setStateAndUi(5);
		}
		else if (currentState == 5)
		{
			int region = getTouchRegion(event);
			if (region == -1)
			{
				seekByDoubleTap(false);
				return;
			}
			else if (region == 1)
			{
				seekByDoubleTap(true);
				return;
			}
			seekCount = 0;
			lastSeekTime = 0;
			lastSeekBackward = false;
			if (!mHadPlay && !mStartAfterPrepared)
				startAfterPrepared();
			try
			{
				// Resumes through BasePlayerManager directly; state 2 is set even when the player
				// is another type or the call throws.
				IPlayerManager player = getGSYVideoManager().getPlayer();
				if (player instanceof BasePlayerManager)
					((BasePlayerManager) player).resume();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			setStateAndUi(2);
		}
		else if (currentState == 6)
		{
			seekCount = 0;
			lastSeekTime = 0;
			lastSeekBackward = false;
			prepareVideo();
		}
	}

	@Override
	public final void showWifiDialog()
	{
		// With no network, startPlayLogic() runs at once; otherwise the user must first confirm through a
		// dialog.
		if (!NetworkUtils.isAvailable(mContext))
		{
			startPlayLogic();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
		builder.setMessage(getResources().getString(R.string.tips_not_wifi));
		// Only the positive button starts playback; cancel just closes the dialog.
		builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), (dialog, which) -> { dialog.dismiss(); startPlayLogic(); });
		builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/**
	 * Streak state for seekByDoubleTap: time of the last tap in ms, taps in the current streak,
	 * and the direction of the last tap. Tap-driven playback starts and showSeekDialog reset all
	 * three.
	 */
	public long lastSeekTime = 0;
	public int seekCount = 0;
	public boolean lastSeekBackward = false;

	/**
	 * Each call seeks exactly 10 s from the current position; the streak count only changes the
	 * label. Forward taps at 0 ms and 600 ms give counts 1 and 2; a third at 1900 ms is 1300 ms
	 * later and restarts at 1; a reverse tap within 1 s also restarts at 1.
	 */
	public final void seekByDoubleTap(boolean forward)
	{
		boolean backward = !forward;
		long currentTime = System.currentTimeMillis();

		// taps within a second in the same direction add up
		if (currentTime - lastSeekTime > 1000)
			seekCount = 1;
		else if (backward == lastSeekBackward)
			seekCount++;
		else
			seekCount = 1;

		lastSeekBackward = backward;
		lastSeekTime = currentTime;

		try
		{
			long current = getCurrentPositionWhenPlaying();
			long duration = getDuration();

			long newPosition;
			// Clamped to [0, duration]: backward from 5000 gives 0, and forward from duration -
			// 3000 gives duration.
			if (forward)
				newPosition = Math.min(current + 10000, duration);
			else
				newPosition = Math.max(current - 10000, 0);

			if (getGSYVideoManager() != null)
				getGSYVideoManager().seekTo(newPosition);

			// If the seek throws, the hint is skipped, but the streak fields are already updated.
			showSeekHint(seekCount, forward);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The label is count x 10 s with a sign, so count 3 forward gives "+30s". isLeft puts a
	 * backward hint on the left.
	 */
	public final void showSeekHint(int count, boolean forward)
	{
		if (doubleTapSeekView == null)
		{
			doubleTapSeekView = new DoubleTapSeekView(getContext());
			doubleTapSeekView.setVisibility(GONE);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(doubleTapSeekView, layoutParams);
		}

		String message = (forward ? "+" : "-") + count * 10 + "s";
		DoubleTapSeekView seekView = doubleTapSeekView;
		seekView.isLeft = !forward;
		Handler handler = seekView.handler;
		seekView.label = message;
		seekView.setVisibility(VISIBLE);
		ValueAnimator animator = seekView.animator;
		// A running animation and any pending hide are cancelled first, so quick taps keep one
		// hint up; each call restarts the 800 ms countdown from full progress 1.0.
		if (animator != null && animator.isRunning())
			seekView.animator.cancel();
		HideHintRunnable hideRunnable = seekView.hideRunnable;
		if (hideRunnable != null)
			handler.removeCallbacks(hideRunnable);
		seekView.progress = 1.0F;
		seekView.invalidate();
		handler.postDelayed(seekView.hideRunnable = new HideHintRunnable(seekView), 800L);
	}

	/** Pushes the play state to the activity's session once playback has settled. */
	public final void syncSession()
	{
		if (progressListener != null)
			progressListener.setPlaybackState(getCurrentState(), isInPlayingState());
	}

	/**
	 * Same as a right-side double tap, so it joins any streak in progress.
	 */
	public final void fastForward()
	{
		seekByDoubleTap(true);
	}

	/** Seeks and drops the position kept from a pause, so the next item starts from there. */
	public final void seekToPosition(long position)
	{
		mCurrentPosition = position;
		getGSYVideoManager().seekTo(position);
	}

	/**
	 * Returns the seekBar found in init, which may be null.
	 */
	public SeekBar getmSesskBar()
	{
		return seekBar;
	}

	@Override
	public int getEnlargeImageRes()
	{
		int res = mEnlargeImageRes;
		// An mEnlargeImageRes of -1 means no custom resource, so the default enlarge icon is used.
		return res == -1 ? R.drawable.video_enlarge : res;
	}

	@Override
	public final void touchSurfaceDown(float x, float y)
	{
		super.touchSurfaceDown(x, y);
		// Every new touch makes the next mDownY call read the starting brightness again.
		mBrightnessData = -1;
	}

	/**
	 * In landscape the stored screen sizes are swapped, so screenWidth is the current horizontal
	 * extent. Without an activity context both stay 0.
	 */
	@Override
	public final void touchSurfaceMove(float deltaX, float deltaY, float y)
	{
		int screenWidth = 0;
		int screenHeight = 0;
		if (getActivityContext() != null)
		{
			screenWidth = CommonUtil.getCurrentScreenLand((Activity) getActivityContext()) ? mScreenHeight : mScreenWidth;
			screenHeight = CommonUtil.getCurrentScreenLand((Activity) getActivityContext()) ? mScreenWidth : mScreenHeight;
		}

		// Checked after the size lookup and before any branch, so no seek, volume or brightness
		// change happens during quick speed.
		if (quickSpeeding)
			return;

		// At most one of mChangePosition, mChangeVolume and mBrightness is set, by
		// touchSurfaceMoveFullLogic, and this chain tests them in that order.
		if (mChangePosition)
		{
			// Nothing happens while mDownY is at or below 50; the volume and brightness branches share
			// this rule.
			if (mDownY <= 50f)
				return;

			long duration = getDuration();
			// A full-width swipe spans 60000 ms when the screen is taller than wide, and 120000 ms
			// otherwise. 540 px on a 1080 px portrait width gives 540 * 60000 / 1080 = 30000;
			// the 1 s dead zone below makes it 29000, and -30000 gives -29000.
			int baseStep = (screenWidth < screenHeight) ? 60000 : 120000;
			BigDecimal deltaTime = new BigDecimal("" + deltaX)
					.multiply(new BigDecimal("" + baseStep))
					.divide(new BigDecimal("" + screenWidth), RoundingMode.FLOOR)
					.setScale(0, RoundingMode.DOWN);

			if(deltaTime.intValue() >= 1000)
				deltaTime = deltaTime.subtract(new BigDecimal("1000"));
			else if(deltaTime.intValue() <= -1000)
				deltaTime = deltaTime.add(new BigDecimal("1000"));

			// The target is mDownPosition, the position when the drag began, plus the offset,
			// clamped to [0, duration].
			mSeekTimePosition = (int) (mDownPosition + deltaTime.intValue());

			if (mSeekTimePosition < 0)
				mSeekTimePosition = 0;

			if (mSeekTimePosition > duration)
				mSeekTimePosition = duration;

			String indicator = CommonUtil.stringForTime(Math.abs(deltaTime.intValue()));

			// The label shows the signed offset, not the target; deltaX goes on as the percent
			// argument, so its sign picks the forward or backward icon.
			progressTimeText = deltaTime.intValue() < 0 ? "- " + indicator : "+ " + indicator;
			String posString = CommonUtil.stringForTime(mSeekTimePosition);

			String durationStr = CommonUtil.stringForTime(duration);
			showProgressDialog(deltaX, posString, mSeekTimePosition, durationStr, duration);
		}
		else if (mChangeVolume)
		{
			if (mDownY <= 50f)
				return;
			// Screen y grows downward, so the sign is flipped to make an upward swipe raise the
			// volume.
			deltaY = -deltaY;
			AudioManager audioManager = getAudioManager();

			if (audioManager != null)
			{
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if (maxVolume > 0)
				{
					// The volume is mGestureDownVolume plus the swipe's share of the maximum. With a maximum of 15,
					// mGestureDownVolume = 6 and a fraction of 0.2, the cast gives 3 steps and volume 9, and b0
					// gets 20 + 6 * 100 / 15 = 60.
					float deltaPercent = deltaY / screenHeight;
					int deltaVolume = (int) (maxVolume * deltaPercent);
					int newVolume = mGestureDownVolume + deltaVolume;

					// newVolume is passed as computed, with no clamping here.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

					// The percent shown may fall outside 0 to 100; showVolumeDialog clamps it.
					showVolumeDialog(deltaY, (int) (deltaPercent * 100.0F + mGestureDownVolume * 100 / maxVolume));
				}
			}
		}
		else if (mBrightness)
		{
			if (mDownY <= 50f)
				return;

			// An upward swipe gives a positive fraction of the screen height: -540 px on a 1920 px
			// height gives +0.28. A zero height skips the change.
			if (screenHeight > 0)
				onBrightnessSlide(-deltaY / screenHeight);
		}
	}

	@Override
	public final void touchSurfaceMoveFullLogic(float xAbs, float yAbs)
	{
		// The horizontal extent for the current orientation, or 0 without an activity context. At
		// 0, mDownX < 0 never holds, so a vertical swipe can only pick volume.
		int screenWidth = getActivityContext() != null ? CommonUtil.getCurrentScreenLand((Activity) getActivityContext()) ? mScreenHeight : mScreenWidth : 0;

		// A gesture type is chosen once either axis passes mThreshold. If xAbs is under mThreshold, the gesture is
		// vertical. mDownX under half the width picks brightness, and that choice is made only while mFirstTouch
		// holds; otherwise the gesture is volume, and the starting volume is read into mGestureDownVolume. A start
		// within mSeekEndOffset of the bottom edge sets mShowVKey and enables neither.
		if (xAbs > mThreshold || yAbs > mThreshold)
		{
			cancelProgressTimer();
			// When both axes pass mThreshold, xAbs >= mThreshold sends the gesture to the
			// horizontal branch.
			if (!(xAbs >= mThreshold))
			{
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// Uses the display height from WindowManager, with mSeekEndOffset set to 10 dp in
				// init; a start within that distance of the bottom edge counts as near the
				// navigation area.
				boolean awayFromBottom = Math.abs(metrics.heightPixels - mDownY) > mSeekEndOffset;
				if (mFirstTouch)
				{
					mBrightness = (mDownX < screenWidth * 0.5F) && awayFromBottom;
					mFirstTouch = false;
				}
				if (!mBrightness)
				{
					mChangeVolume = awayFromBottom;
					// The current music volume becomes the base that touchSurfaceMove adds the
					// swipe's steps to.
					AudioManager audioManager = getAudioManager();
					if (audioManager != null)
						mGestureDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				mShowVKey = !awayFromBottom;
			}
			else
			{
				// A horizontal start more than mSeekEndOffset from the right edge begins a drag seek, unless
				// quick speed is running. mDownPosition takes the current position, wasPlaying records whether
				// the state was 2, and onVideoPause() is called. Near that edge only mShowVKey is set.
				if (Math.abs(CommonUtil.getScreenWidth(getContext()) - mDownX) > mSeekEndOffset)
				{
					if (!quickSpeeding)
					{
						mChangePosition = true;
						mDownPosition = getCurrentPositionWhenPlaying();
						seekingByGesture = true;
						if (getCurrentState() == 2)
							wasPlaying = true;
						onVideoPause();
					}
				}
				else
					mShowVKey = true;
			}
		}
	}

	/**
	 * The speed is restored first, so releasing a long press always returns to originalSpeed, even
	 * when the touch also ended another gesture.
	 */
	@Override
	public final void touchSurfaceUp()
	{
		if(originalSpeed > 0)
		{
			setSpeed(originalSpeed);
			originalSpeed = 0;
		}
		quickSpeeding = false;
		if (mChangePosition)
		{
			long duration = getDuration();
			// The divisor 1 for a zero duration avoids division by zero. mSeekTimePosition = 90000 of 360000 gives
			// 25.
			long progress = mSeekTimePosition * 100L / ( duration == 0L ? 1L : duration );
			ProgressBar progressBar = mBottomProgressBar;
			if (progressBar != null)
				progressBar.setProgress((int) progress);
		}
		mTouchingProgressBar = false;
		// All four dialogs close on every release.
		dismissProgressDialog();
		dismissVolumeDialog();
		dismissBrightnessDialog();
		if (quickSpeedDialog != null)
		{
			quickSpeedDialog.dismiss();
			quickSpeedDialog = null;
		}
		if (mChangePosition)
		{
			if (getGSYVideoManager() != null)
			{
				int currentState = mCurrentState;
				// The drag seek is committed only in states 2 and 5; in any other state nothing is
				// sought and seekingByGesture and wasPlaying keep their values.
				if (currentState == 2 || currentState == 5)
				{
					try
					{
						CommonUtil.stringForTime(mSeekTimePosition);
						getGSYVideoManager().seekTo(mSeekTimePosition);
						if (seekingByGesture)
						{
							// Playback resumes only if it was in state 2 when the drag began; a
							// seek made while paused stays paused.
							if (wasPlaying)
								onVideoResume(false);

							seekingByGesture = false;
							wasPlaying = false;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					long duration = getDuration();
					// Same divide-by-one rule as above, applied to the main progress bar after the
					// seek.
					long progress = mSeekTimePosition * 100 / ( duration == 0 ? 1 : duration );
					if (mProgressBar != null)
						mProgressBar.setProgress((int) progress);
				}
			}
		}
	}

	/**
	 * Passes the player's own current lock listener, lock flag and drawables back through their
	 * setters.
	 */
	public void setUp(Activity activity)
	{
		setLockClickListener(mLockClickListener);
		setNeedLockFull(mNeedLockFull);
		if (volumeDrawable != null)
			setDialogVolumeProgressBar(volumeDrawable);
		if (progressDrawable != null)
			setDialogProgressBar(progressDrawable);

		if (currentTextColor != -11 && allTextColor != -11)
		{
			currentTextColor = currentTextColor;
			allTextColor = allTextColor;
		}
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.video_layout_standard;
	}

	/**
	 * locked only gates the system-bar changes in onClickUiToggle; the overlay still toggles.
	 */
	public void setLock(boolean locked)
	{
		this.locked = locked;
	}

	/**
	 * Set only through setLock; false by default, so bar handling runs.
	 */
	public boolean locked = false;

	/**
	 * The surface_container test with state 7 comes before the plain surface_container test, so an
	 * error-state tap toggles or retries instead of just restarting the hide timer. A thumbnail
	 * tap acts only in states 0 and 6.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.start)
			clickStartIcon();
		else if (id == R.id.surface_container
				&& mCurrentState == 7)
		{
			if (!mSurfaceErrorPlay)
				onClickUiToggle(null);
			else
				prepareVideo();
		}
		else if (id == R.id.thumb)
		{
			if (mThumbPlay && !TextUtils.isEmpty(mUrl))
			{
				// In state 0 a thumbnail tap starts playback directly or through the network
				// prompt when isShowNetConfirm holds; in state 6 it only toggles the overlay.
				if (mCurrentState == 0)
				{
					if (!isShowNetConfirm())
						startPlayLogic();

					else
						showWifiDialog();

				}
				else if (mCurrentState == 6)
					onClickUiToggle(null);
			}
		}
		else if (id == R.id.surface_container)
		{
			startDismissControlViewTimer();
		}
	}

	/**
	 * Set when a horizontal drag starts and cleared when the seek is committed or a second finger
	 * cancels it. wasPlaying records whether the state was 2 at that start, so only then is
	 * playback resumed.
	 */
	public boolean seekingByGesture = false;
	public boolean wasPlaying = false;

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		float x = event.getX();
		float y = event.getY();

		// While mIfCurrentIsFullscreen, mLockCurScreen and mNeedLockFull all hold, every touch goes only to mBrightnessData and d0 and is consumed.
		if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull)
		{
			onClickUiToggle(event);
			startDismissControlViewTimer();
			return true;
		}

		// The fullscreen button's touches are left unconsumed, so its own click handling runs.
		if (id == R.id.fullscreen)
			return false;

		else if (id == R.id.surface_container)
		{
			if (gestureHelper != null)
			{
				GestureDetector gestureDetector = mGestureDetector;

				// A second finger cancels any one-finger gesture in progress. mGestureDetector gets a copied
				// ACTION_CANCEL so it cannot still fire a tap or long press. mChangePosition, mChangeVolume and mBrightness are
				// cleared before k0 runs, so k0 restores speed and closes the dialogs without
				// committing a drag seek.
				if (event.getPointerCount() > 1 && !gestureHelper.multiTouch)
				{
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					gestureDetector.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
					mChangePosition = false;
					mChangeVolume = false;
					mBrightness = false;
					touchSurfaceUp();
					if (seekingByGesture)
					{
						if (wasPlaying)
							onVideoResume(false);

						seekingByGesture = false;
						wasPlaying = false;
					}
					cancelDismissControlViewTimer();
				}

				// two-finger zoom and pan
				View targetView = gestureHelper.targetView;
				TextView scaleLabel = gestureHelper.scaleLabel;
				// Each new first finger clears the multi-touch and pan flags left from the
				// previous gesture.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					gestureHelper.multiTouch = false;
					gestureHelper.panning = false;
				}
				// multiTouch stays set until ACTION_UP or ACTION_CANCEL, so lifting one of two
				// fingers does not hand the rest of the gesture back to the one-finger handling.
				if (event.getPointerCount() > 1)
					gestureHelper.multiTouch = true;
				gestureHelper.scaleDetector.onTouchEvent(event);
				if (gestureHelper.multiTouch)
				{
					if (event.getPointerCount() == 2)
					{
						// The pan point is the midpoint of the two fingers: fingers at x = 100 and
						// 300 give focusX = 200.
						float focusX = (event.getX(1) + event.getX(0)) / 2.0F;
						float focusY = (event.getY(1) + event.getY(0)) / 2.0F;
						View zoomView = gestureHelper.getZoomView();
						if (gestureHelper.panning && event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomView != null)
						{
							float dx = focusX - gestureHelper.lastFocusX;
							float dy = focusY - gestureHelper.lastFocusY;
							if (dx != 0.0F || dy != 0.0F)
							{
								float[] size = gestureHelper.getContentSize();
								float[] scale = gestureHelper.getScaleFactors();
								// Panning is allowed only when the scaled content exceeds the view
								// by more than 1 px on either axis. Content 1920 x 1080 at scale
								// 1.5 is 2880 wide, past 1921, so it pans inside a 1920 px view.
								if (size[0] * scale[0] > targetView.getWidth() + 1.0F || size[1] * scale[1] > targetView.getHeight() + 1.0F)
								{
									gestureHelper.stopAnimation();
									gestureHelper.translationX += dx;
									gestureHelper.translationY += dy;
									gestureHelper.applyTransform();
									scaleLabel.setText(gestureHelper.getScaleText());
									scaleLabel.setVisibility(VISIBLE);
									gestureHelper.contentView.setContentDescription(gestureHelper.getScaleText());
								}
							}
						}
						gestureHelper.lastFocusX = focusX;
						gestureHelper.lastFocusY = focusY;
					}
					// True only with exactly two pointers and no pointer lifting. The event after
					// a finger change therefore only records the focus, and no delta spans two
					// different finger pairs.
					gestureHelper.panning = event.getPointerCount() == 2 && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP;
					if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
					{
						scaleLabel.setVisibility(GONE);
						gestureHelper.onGestureEnd();
					}
					if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
						gestureHelper.multiTouch = false;
					// Once the last finger lifts, the hide and progress timers restart.
					if (!gestureHelper.multiTouch)
					{
						startDismissControlViewTimer();
						startProgressTimer();
					}
					// While a multi-touch gesture lasts, the event is consumed here, so the
					// one-finger switch and mGestureDetector below never see it.
					return true;
				}
			}

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					touchSurfaceDown(x, y);
					break;
				case MotionEvent.ACTION_UP:
					startDismissControlViewTimer();
					touchSurfaceUp();
					startProgressTimer();
					// With mHideKey and mShowVKey set, ACTION_UP is consumed here and
					// mGestureDetector does not see it.
					if (mHideKey && mShowVKey)
						return true;
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = x - mDownX;
					float deltaY = y - mDownY;
					float absDeltaX = Math.abs(deltaX);
					float absDeltaY = Math.abs(deltaY);
					System.out.println("当前移动点:mDownX:" + mDownX + ",xDownY" + mDownY);
					// A gesture is classified only when touch gestures are enabled for the current
					// mode, and only while none of the three flags is set; touchSurfaceMove still
					// runs on every move.
					if ((mIfCurrentIsFullscreen && mIsTouchWigetFull) || ( mIsTouchWiget && !mIfCurrentIsFullscreen ))
						if (!mChangePosition && !mChangeVolume && !mBrightness)
							touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);

					touchSurfaceMove(deltaX, deltaY, y);
					break;
			}
			// mGestureDetector receives every single-finger event after the handling above, and the touch is not
			// consumed.
			mGestureDetector.onTouchEvent(event);
			return false;
		}

		else if (id == R.id.progress)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					cancelDismissControlViewTimer();
					// falls through
				case MotionEvent.ACTION_MOVE:
					// ACTION_DOWN and ACTION_MOVE both stop the progress timer and stop every
					// ancestor from intercepting, so a scrolling parent cannot take over a
					// seek-bar drag.
					cancelProgressTimer();
					ViewParent parentDown = getParent();
					while (parentDown != null)
					{
						parentDown.requestDisallowInterceptTouchEvent(true);
						parentDown = parentDown.getParent();
					}
					break;
				case MotionEvent.ACTION_UP:
					startDismissControlViewTimer();
					startProgressTimer();
					ViewParent parentUp = getParent();

					// On release, interception is allowed again all the way up the parent chain.
					while (parentUp != null)
					{
						parentUp.requestDisallowInterceptTouchEvent(false);
						parentUp = parentUp.getParent();
					}
					// Back to -1, so the next mDownY call re-reads the starting brightness.
					mBrightnessData = -1;
					break;
			}
		}
		return false;
	}

	/**
	 * Used for seek-bar drags. It resets the double-tap streak, builds the same dialog as
	 * showProgressDialog, and shows seekTime with "/" and the total duration. With a positive
	 * duration it seeks straight away instead of previewing.
	 */
	public final void showSeekDialog(long nowPosition, long duration, String seekTime)
	{
		seekCount = 0;
		lastSeekTime = 0;
		lastSeekBackward = false;
		if (progressDialog == null)
		{
			View localView = LayoutInflater.from(getActivityContext()).inflate(getProgressDialogLayoutId(), null);

			if (localView.findViewById(getProgressDialogProgressId()) instanceof ProgressBar)
			{
				progressDialogBar = (localView.findViewById(getProgressDialogProgressId()));
				if (progressDrawable != null)
					progressDialogBar.setProgressDrawable(progressDrawable);

				progressDialogBar.setVisibility(GONE);
			}

			if (localView.findViewById(getProgressDialogCurrentDurationTextId()) instanceof TextView)
				currentDurationText = localView.findViewById(getProgressDialogCurrentDurationTextId());

			if (localView.findViewById(getProgressDialogAllDurationTextId()) instanceof TextView)
				allDurationText = localView.findViewById(getProgressDialogAllDurationTextId());

			if (localView.findViewById(getProgressDialogImageId()) instanceof ImageView)
			{
				durationImage = localView.findViewById(getProgressDialogImageId());
				durationImage.setVisibility(GONE);
			}

			( progressDialog = new Dialog(getActivityContext(), R.style.video_style_dialog_progress) ).setContentView(localView);

			progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressDialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

			if (allTextColor != -11 && allDurationText != null)
				allDurationText.setTextColor(allTextColor);

			if (currentTextColor != -11 && currentDurationText != null)
				currentDurationText.setTextColor(currentTextColor);

			WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = getWidth();
			layoutParams.height = getHeight();
			if (Build.VERSION.SDK_INT >= 28)
				layoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			progressDialog.getWindow().setAttributes(layoutParams);
		}
		if (!progressDialog.isShowing()) progressDialog.show();

		if (currentDurationText != null)
			currentDurationText.setText(seekTime);

		if (allDurationText != null)
			allDurationText.setText("/" + CommonUtil.stringForTime(duration));

		if (duration > 0)
		{
			// Seeks on every drag update while the duration is positive; a zero duration only
			// updates the dialog text.
			seekTo(nowPosition);
			mCurrentTimeTextView.setText(seekTime);
		}
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// User drags only update the dialog and the position through seekTo(); super and the activity
		// are skipped. Progress 25 on a 360000 ms video gives 90000.
		if (fromUser)
		{
			long duration = getDuration();
			long position = progress * getDuration() / 100L;
			showSeekDialog(position, duration, CommonUtil.stringForTime(position));
			return;
		}
		// Only progress changes not made by the user reach super and are reported to
		// progressListener.
		super.onProgressChanged(bar, progress, fromUser);
		if (progressListener != null)
			progressListener.setPlaybackState(getCurrentState(), isInPlayingState());
	}

	/**
	 * mHadSeekTouch is set and the dialog opens at the current position before any progress change
	 * arrives.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		mHadSeekTouch = true;
		long duration = getDuration();
		long newPosition = getCurrentPositionWhenPlaying();
		showSeekDialog(newPosition, duration, CommonUtil.stringForTime(newPosition));
	}

	/**
	 * super handles the release first; syncSession is posted on the seek bar 300 ms later, so the
	 * reported state follows the settled seek.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		super.onStopTrackingTouch(seekBar);
		seekBar.postDelayed(this::syncSession, 300);
	}
}
