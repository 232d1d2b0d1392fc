package k3.player;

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

import com.gyf.immersionbar.a;
import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import k3.service.MediaSessionService;

import moe.codeest.enviews.ENDownloadView;

import unnamed.PlayerManager;
import unnamed.BasePlayerManager;
import unnamed.DelayedAction;
import unnamed.ControlHelper;
import unnamed.GestureMath;
import unnamed.PlayerManager2;
import unnamed.ImmersionBarHolder;
import unnamed.HideHintRunnable;
import unnamed.ActivityHolder;
import unnamed.PlayerActivityHolder;
import unnamed.DelayedTask;
import unnamed.LabelFormat;
import unnamed.RangeUtils;
import unnamed.DialogCancelListener;
import unnamed.DialogConfirmListener;

public class StandardGSYVideoPlayerNew extends GSYVideoPlayer
{
	public static final int NO_VALUE = 0;

	public Dialog progressDialog;

	public Dialog quickSpeedDialog;

	public ProgressBar progressDialogBar;

	public TextView currentDurationText;

	public TextView allDurationText;

	public ImageView durationImage;

	public Dialog volumeDialog;

	public ProgressBar volumeBar;

	public TextView volumePercent;

	public Dialog brightnessDialog;

	public ProgressBar brightnessBar;

	public TextView brightnessPercent;

	public Drawable volumeDrawable;

	public Drawable progressDrawable;

	public int currentTextColor = -11;

	public int allTextColor = -11;

	public View playNext;

	public SeekBar seekBar;

	public AppCompatSpinner speedSpinner;

	public View playPrevious;

	public LinearLayout bottomLayout;

	public MarqueeTextView mobileTime;

	public ControlHelper gestureHelper;

	public PlayerActivityHolder playerHolder;

	public boolean quickSpeeding;

	public String progressTimeText = "";
	public float originalSpeed;
	public DoubleTapSeekView doubleTapSeekView;

	public StandardGSYVideoPlayerNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		r = true;
	}

	public StandardGSYVideoPlayerNew(Context context)
	{
		super(context, Boolean.TRUE);
	}

	public StandardGSYVideoPlayerNew(Context context, Boolean isFull)
	{
		super(context, isFull);
	}

	@Override
	public final void h(Context context)
	{
		super.h(context);
		// Q becomes 10 dp only when an activity context exists.
		if (getActivityContext() != null)
			Q = RangeUtils.dp2px(getActivityContext(), 10);

		playNext = findViewById(R.id.play_next);

		seekBar = (SeekBar) findViewById(R.id.progress);

		y1 = (TextView) findViewById(R.id.current);

		playPrevious = findViewById(R.id.play_previous);

		speedSpinner = (AppCompatSpinner)findViewById(R.id.speed_spinner);

		bottomLayout = findViewById(R.id.layout_bottom);

		mobileTime = findViewById(R.id.mobile_time);

		gestureHelper = new ControlHelper(this);
	}

	@Override
	public final void E()
	{
		Y(B1, VISIBLE);
		Y(C1, VISIBLE);
		Y(r1, VISIBLE);
		Y(t1, INVISIBLE);
		Y(D1, VISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, (r && l1) ? VISIBLE : GONE);
		if (t1 instanceof ENDownloadView)
			((ENDownloadView) t1).b();
		s0AlwaysUpdate();
	}

	/**
	 * Only ROTATION_0 gives false; 90, 180 and 270 all give true.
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

	@Override
	public final void W(MotionEvent event)
	{
		// While locked, the system bars are left alone; the control toggling below still runs.
		if (!this.locked)
		{
			boolean hasWindow = B1.getContext() != null && ((Activity) C1.getContext()).getWindow() != null;
			boolean fullScreen = hasWindow && bottomLayout != null && (B1.getVisibility() == GONE || B1.getVisibility() == INVISIBLE);
			if (hasWindow)
			{
				Activity activity = (Activity) B1.getContext();
				if (fullScreen)
				{
					if (!isLandscape(activity))
					{
						a.l(activity.getWindow());
						a bar = ImmersionBarHolder.INSTANCE.with(activity);
						bar.m(R.color.view_pager_scrim);
						bar.h(R.color.view_pager_scrim);
						bar.d(4);
						bar.h(R.color.tr);
						bar.f();
					}
				}
				else
				{
					a.e(activity.getWindow());
					RangeUtils.hideSystemBars(activity);
				}
			}
		}
		// The clock label is refreshed on every toggle, in 24-hour HH:mm.
		mobileTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		if (r && k1 && l1)
			Y(x1, VISIBLE);
		else if (r && !j1 && g == 7 && C1 != null)
		{
			if (C1.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				Y(E1, VISIBLE);
			}
			else
				J();
		}
		else if (g == 1 && C1 != null)
		{
			if (C1.getVisibility() != View.VISIBLE)
				K();
			else
			{
				Y(B1, INVISIBLE);
				Y(C1, INVISIBLE);
				Y(r1, INVISIBLE);
				Y(t1, INVISIBLE);
				Y(D1, INVISIBLE);
				Y(E1, INVISIBLE);
				Y(x1, GONE);
				if (t1 instanceof ENDownloadView)
					((ENDownloadView) t1).b();
			}
		}
		else if (g == 2 && C1 != null)
		{
			if (C1.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				Y(E1, VISIBLE);
			}
			else
				J();
		}
		else if (g == 5 && C1 != null)
		{
			if (C1.getVisibility() == View.VISIBLE)
			{
				hideAllControls();
				Y(E1, VISIBLE);
				B();
			}
			else
				H();
		}
		else if (g == 6 && C1 != null)
		{
			if (C1.getVisibility() == View.VISIBLE)
			{
				Y(B1, View.INVISIBLE);
				Y(C1, View.INVISIBLE);
				Y(r1, View.VISIBLE);
				Y(t1, INVISIBLE);
				Y(D1, View.VISIBLE);
				Y(E1, View.VISIBLE);
				Y(x1, r && l1 ? View.VISIBLE : View.GONE);
				if (t1 instanceof ENDownloadView)
					((ENDownloadView) t1).b();
				s0AlwaysUpdate();
			}
			else
				E();
		}
		else if (g == 3 && C1 != null)
		{
			if (C1.getVisibility() == View.VISIBLE)
			{
				Y(B1, View.INVISIBLE);
				Y(C1, View.INVISIBLE);
				Y(r1, View.INVISIBLE);
				Y(t1, VISIBLE);
				Y(D1, View.INVISIBLE);
				Y(E1, View.VISIBLE);
				Y(x1, GONE);
				if (t1 instanceof ENDownloadView && ((ENDownloadView) t1).getCurrentState() == 0)
					((ENDownloadView) t1).c();
				s0AlwaysUpdate();
			}
			else
				I();
		}
	}

	/**
	 * The split is at 35% and 65% of the whole display width, not this view's width. On a 1080 px
	 * wide display, x ≤ 378 gives -1, x ≥ 702 gives 1, and anything between gives 0.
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

	@Override
	public final void l0(GSYVideoPlayer gsyVideoPlayer, GSYBaseVideoPlayer gsyBaseVideoPlayer)
	{
		super.l0(gsyVideoPlayer, gsyBaseVideoPlayer);
		// Both players must be of this class, or the casts throw ClassCastException.
		StandardGSYVideoPlayerNew from = (StandardGSYVideoPlayerNew) gsyVideoPlayer;
		StandardGSYVideoPlayerNew to = (StandardGSYVideoPlayerNew) gsyBaseVideoPlayer;

		if (to.u1 != null && from.u1 != null)
		{
			to.u1.setProgress(from.u1.getProgress());
			to.u1.setSecondaryProgress(from.u1.getSecondaryProgress());
		}

		if (to.speedSpinner != null)
		{
			to.speedSpinner.setSelection(from.speedSpinner.getSelectedItemPosition(), true);
		}
		if (to.z1 != null && from.z1 != null)
			to.z1.setText(from.z1.getText());
		if (to.y1 != null && from.y1 != null)
			to.y1.setText(from.y1.getText());
	}

	public void setDialogVolumeProgressBar(Drawable drawable)
	{
		volumeDrawable = drawable;
	}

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
	public final void b0(int progress)
	{
		// The dialog is built once and reused. P() dismisses it and drops the reference, so the
		// next call rebuilds it with the orientation at that time: 82 dp from the left edge in
		// landscape, 30 dp otherwise.
		if (volumeDialog == null)
		{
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

			// The overlay takes neither focus nor touches, so the swipe keeps reaching the player
			// while it is shown.
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			volumeDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			volumeDialog.getWindow().setLayout(-2, -2);

			WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();

			localLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			boolean isLandscape = isLandscape(getContext());
			localLayoutParams.x = RangeUtils.dp2px(getContext(), isLandscape ? 82 : 30);

			localLayoutParams.width = -2;
			localLayoutParams.height = -2;
			if (Build.VERSION.SDK_INT >= 28)
				localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			volumeDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!volumeDialog.isShowing())
			volumeDialog.show();

		// The percent is clamped before it reaches the bar and label, so 120 shows as 100 and -5
		// as 0.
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
	public final void V(float percent)
	{
		Activity activity = (Activity) getActivityContext();
		if (activity == null)
			return;
		WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
		// W below 0 means the starting brightness must be read again. A negative window value
		// means the window follows the system setting, so the 0–255 setting is used instead; the
		// default 128 gives about 0.50. The start is then clamped to [0.01, 1].
		if (W < 0.0f)
		{
			W = localLayoutParams.screenBrightness;
			if (W < 0.0F)
				W = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 128) / 255.0F;
			W = Math.max(0.01f, Math.min(1.0f, W));
		}

		// Each call adds the swipe fraction to the brightness at the start of the gesture, not to
		// the last value. A start of 0.5 and a percent of 0.3 give 0.8, shown as 80%.
		localLayoutParams.screenBrightness = W + percent;
		if (localLayoutParams.screenBrightness > 1.0f)
			localLayoutParams.screenBrightness = 1.0f;
		else if (localLayoutParams.screenBrightness < 0.01f)
			localLayoutParams.screenBrightness = 0.01f;

		Z(localLayoutParams.screenBrightness);

		activity.getWindow().setAttributes(localLayoutParams);
	}

	@Override
	public final void Z(float brightness)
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
			// This mirrors the volume dialog on the right edge, with the same offsets.
			localLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			boolean isLandscape = isLandscape(getContext());
			localLayoutParams.x = RangeUtils.dp2px(getContext(), isLandscape ? 82 : 30);

			localLayoutParams.width = -2;
			localLayoutParams.height = -2;
			if (Build.VERSION.SDK_INT >= 28)
				localLayoutParams.layoutInDisplayCutoutMode = 1;// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			brightnessDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!brightnessDialog.isShowing())
			brightnessDialog.show();

		// The percent truncates: 0.799 shows as 79%.
		int brightnessPercent_ = (int) (100.0f * brightness);

		if (brightnessBar != null)
			brightnessBar.setProgress(brightnessPercent_);

		if (brightnessPercent != null)
			brightnessPercent.setText(brightnessPercent_ + "%");
	}

	@Override
	public final void N()
	{
		if (brightnessDialog != null)
		{
			brightnessDialog.dismiss();
			brightnessDialog = null;
		}
	}

	@Override
	public final void O()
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

	@Override
	public final void a0(float percent, String seekTime, long seekPosition, String totalTime, long duration)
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
			progressDialog.getWindow().setLayout(GestureMath.screenWidth(), GestureMath.screenHeight());

			// -11 marks an unset color, so the layout's own color stays.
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
			allDurationText.setText(" / " + RangeUtils.formatTime(seekPosition));

		// The progress math and the player preview need a positive duration. The percent uses long
		// math: 90000 of 360000 gives 25.
		if (duration > 0)
		{
			if (progressDialogBar != null)
				progressDialogBar.setProgress((int) (seekPosition * 100L / duration));
			try
			{
				// previewSeek runs only for a position above 0. Failures are printed so the
				// gesture continues.
				if (getGSYVideoManager() != null && seekPosition > 0)
				{
					BasePlayerManager player = ( (PlayerManager) getGSYVideoManager() ).player;
					if (player != null)
						player.previewSeek(seekPosition);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (seekBar != null)
			{
				seekBar.setProgress((int) (100L * seekPosition / duration));
				SimplePlayerActivity activity = playerHolder.scope;
				MediaSessionService service = activity.mediaService;
				if (service != null)
				{
					service.setPosition(seekPosition);
					activity.mediaService.setDuration(activity.videoPlayer.getDuration());
					activity.mediaService.setSpeed(activity.videoPlayer.getSpeed());
					int state = activity.videoPlayer.getCurrentState();

					// 3 = playing, 2 = paused
					if (state == 2)
					{
						MediaSessionService mediaService = activity.mediaService;
						// The dirty flags are set only when the stored state changes, so repeated
						// moves do not mark it again.
						if (mediaService.playbackState != 3)
						{
							mediaService.playbackState = 3;
							mediaService.stateDirty = true;
							mediaService.notificationDirty = true;
						}

						activity.updatePlaybackState(3);
					}
					else if (state == 5)
						activity.updatePlaybackState(2);
				}
			}
			y1.setText(seekTime);
		}

		// A positive percent shows the forward icon; zero and negative values show the backward
		// one.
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
	public final void P()
	{
		if (volumeDialog != null)
		{
			volumeDialog.dismiss();
			volumeDialog = null;
		}
	}

	@Override
	public final void c()
	{
		super.c();
		// The gesture helper is released after the base cleanup.
		if (gestureHelper != null)
			gestureHelper.release();
	}

	@Override
	public final void R()
	{
		// While quick speed runs, the controls and system bars are left as they are.
		if (!quickSpeeding)
		{
			Y(C1, INVISIBLE);
			Y(B1, INVISIBLE);
			Y(E1, GONE);
			Y(r1, INVISIBLE);
			Activity activity = ActivityHolder.currentActivity();
			if (activity != null && activity.getWindow() != null)
			{
				a.e(activity.getWindow());
				ImmersionBarHolder.INSTANCE.with(activity).d(3);
			}
		}
	}

	@Override
	public final void U()
	{
		super.U();
		x1.setImageResource(k1 ? R.drawable.player_lock_24 : R.drawable.player_lock_open_24);
	}

	@Override
	public final void F()
	{
		Y(B1, INVISIBLE);
		Y(C1, INVISIBLE);
		Y(r1, VISIBLE);
		Y(t1, INVISIBLE);
		Y(D1, INVISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, (r && l1) ? VISIBLE : GONE);

		if (t1 instanceof ENDownloadView)
			((ENDownloadView) t1).b();
		s0AlwaysUpdate();
	}

	@Override
	public final void A()
	{
		r();
		// DelayedAction runs 200 ms after r(), and d0() runs at once.
		postDelayed(new DelayedAction(this, 8), 200);
		d0();
	}

	@Override
	public final void G()
	{
		Y(B1, VISIBLE);
		Y(C1, INVISIBLE);
		Y(r1, VISIBLE);
		Y(t1, INVISIBLE);
		Y(D1, VISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, (r && l1) ? VISIBLE : GONE);
		s0AlwaysUpdate();
		if (t1 instanceof ENDownloadView)
			((ENDownloadView) t1).b();
	}

	@Override
	public final void H()
	{
		if (k1 && l1)
		{
			Y(x1, VISIBLE);
			return;
		}
		if (!seekingByGesture)
		{
			Y(B1, VISIBLE);
			Y(C1, VISIBLE);
			Y(r1, VISIBLE);
			Y(t1, INVISIBLE);
			Y(D1, INVISIBLE);
			Y(E1, INVISIBLE);
			Y(x1, (r && l1) ? VISIBLE : GONE);
		}
		if (t1 instanceof ENDownloadView)
			((ENDownloadView) t1).b();
		s0AlwaysUpdate();
		B();
	}

	@Override
	public final void I()
	{
		Y(B1, VISIBLE);
		Y(C1, VISIBLE);
		Y(r1, INVISIBLE);
		Y(t1, VISIBLE);
		Y(D1, INVISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, GONE);
		if (t1 instanceof ENDownloadView && ( (ENDownloadView) t1 ).getCurrentState() == 0)
			( (ENDownloadView) t1 ).c();
	}

	@Override
	public final void J()
	{
		if (k1 && l1)
		{
			Y(x1, VISIBLE);
			return;
		}
		if (!seekingByGesture)
		{
			Y(B1, VISIBLE);
			Y(C1, VISIBLE);
			Y(r1, VISIBLE);
			Y(t1, INVISIBLE);
			Y(D1, INVISIBLE);
			Y(E1, INVISIBLE);
			Y(x1, (r && l1) ? VISIBLE : GONE);
		}
		if (t1 instanceof ENDownloadView)
			( (ENDownloadView) t1 ).b();
		s0AlwaysUpdate();
	}

	@Override
	public final void K()
	{
		Y(B1, VISIBLE);
		Y(C1, VISIBLE);
		Y(r1, INVISIBLE);
		Y(t1, GONE);
		Y(D1, INVISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, GONE);
		if (t1 instanceof ENDownloadView && ( (ENDownloadView) t1 ).getCurrentState() == 0)
			( (ENDownloadView) t1 ).c();
	}

	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The volume, brightness and quick-speed dialogs are dismissed so they do not outlive the
		// view's window.
		P();
		N();
		if (quickSpeedDialog != null)
		{
			quickSpeedDialog.dismiss();
			quickSpeedDialog = null;
		}
	}

	public final void hideAllControls()
	{
		Y(B1, INVISIBLE);
		Y(C1, INVISIBLE);
		Y(r1, INVISIBLE);
		Y(t1, INVISIBLE);
		Y(D1, INVISIBLE);
		Y(E1, INVISIBLE);
		Y(x1, GONE);
		if (t1 instanceof ENDownloadView)
			( (ENDownloadView) t1 ).b();
	}

	public final void s0AlwaysUpdate()
	{
		if (r1 instanceof ImageView)
			( (ImageView) r1 ).setImageResource(g == 2 ?
												R.drawable.ic_baseline_pause_24 : R.drawable.ic_baseline_play_arrow_24);
	}

	public long quickSpeedStartPosition = 0;

	@Override
	public final void g0()
	{
		// Quick speed starts only in state 2, when it is not already active, the speed is not
		// already 2, and no volume, brightness or progress dialog is showing.
		if (getCurrentState() == 2 && !quickSpeeding)
		{
			boolean isDialogShowing = volumeDialog != null && volumeDialog.isShowing() || brightnessDialog != null && brightnessDialog.isShowing() || progressDialog != null && progressDialog.isShowing();
			if (getSpeed() != 2 && !isDialogShowing)
			{
				// The value is taken from M only while still 0, so later runs keep the first
				// value.
				if (quickSpeedStartPosition == 0)
					quickSpeedStartPosition = M;

				quickSpeeding = true;
				// k0 restores this rate when the press ends.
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
					// The hint spans the player width and the top third of its height.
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
	 * This runs only when t holds and F is not empty. States 0 and 7 start through r(), or through
	 * c0() when T() holds. In states 2 and 5, a tap in an outer region seeks. A middle tap calls
	 * p() and moves 2 to 5, or resumes the player and moves 5 to 2. State 6 calls r(). Every
	 * branch except a side tap clears the double-tap streak.
	 */
	@Override
	public final void f0(MotionEvent event)
	{
		if (!t)
			return;
		if (TextUtils.isEmpty(F))
		{
			getResources().getString(R.string.no_url);
			return;
		}
		int currentState = g;
		if (currentState == 0 || currentState == 7)
		{
			seekCount = 0;
			lastSeekTime = 0;
			lastSeekBackward = false;
			if (!T())
				r();
			else
				c0();
		}
		else if (currentState == 2)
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
			try
			{
				// A failing p() is printed, and the state still moves to 5.
				p();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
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
			if (!t && !y)
				z();
			try
			{
				BasePlayerManager player = ( (PlayerManager) getGSYVideoManager() ).player;
				if (player != null)
					player.resume();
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
			r();
		}
	}

	@Override
	public final void c0()
	{
		// With no network, A() runs at once; otherwise the user must first confirm through a
		// dialog.
		if (!RangeUtils.isNetworkAvailable(D))
		{
			A();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
		builder.setMessage(getResources().getString(R.string.tips_not_wifi));
		builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogConfirmListener(this, 2));
		builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogCancelListener(1));
		builder.create().show();
	}

	public long lastSeekTime = 0;
	public int seekCount = 0;
	public boolean lastSeekBackward = false;

	/**
	 * The position moves 10 s per tap, clamped to 0 and the duration. seekCount only feeds the
	 * hint: three forward taps 400 ms apart seek 30 s in total, and the last hint is built from
	 * 30. A gap over 1000 ms or a change of direction restarts the count at 1.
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
			if (forward)
				newPosition = Math.min(current + 10000, duration);
			else
				newPosition = Math.max(current - 10000, 0);

			// With no manager the seek is skipped but the hint still shows. An exception is
			// printed and skips both.
			if (getGSYVideoManager() != null)
				( (PlayerManager) getGSYVideoManager() ).seekTo(newPosition);

			showSeekHint(seekCount, forward);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void showSeekHint(int count, boolean forward)
	{
		// The view is created on first use, added over the whole player, and stays hidden until a
		// tap.
		if (doubleTapSeekView == null)
		{
			doubleTapSeekView = new DoubleTapSeekView(getContext());
			doubleTapSeekView.setVisibility(GONE);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(doubleTapSeekView, layoutParams);
		}

		// The amount is count * 10, with the sign taken from the direction.
		String message = LabelFormat.format(count * 10, forward ? "+" : "-", "s");
		DoubleTapSeekView seekView = doubleTapSeekView;
		seekView.rewind = !forward;
		Handler handler = seekView.handler;
		seekView.text = message;
		seekView.setVisibility(VISIBLE);
		ValueAnimator animator = seekView.fadeAnimator;
		// A running fade and a pending hide from the last tap are cancelled, and alpha is reset to
		// 1. Repeated taps keep the hint fully visible, and it hides 800 ms after the last tap.
		if (animator != null && animator.isRunning())
			seekView.fadeAnimator.cancel();
		HideHintRunnable hideRunnable = seekView.hideRunnable;
		if (hideRunnable != null)
			handler.removeCallbacks(hideRunnable);
		seekView.fadeAlpha = 1.0F;
		seekView.invalidate();
		handler.postDelayed(seekView.hideRunnable = new HideHintRunnable(seekView, 0), 800L);
	}

	public SeekBar getmSesskBar()
	{
		return seekBar;
	}

	@Override
	public int getEnlargeImageRes()
	{
		int res = S;
		// An S of -1 means no custom resource, so the default enlarge icon is used.
		return res == -1 ? R.drawable.video_enlarge : res;
	}

	@Override
	public final void h0(float x, float y)
	{
		super.h0(x, y);
		// Every new touch makes the next V call read the starting brightness again.
		W = -1;
	}

	@Override
	public final void i0(float deltaX, float deltaY, float y)
	{
		int screenWidth = 0;
		int screenHeight = 0;
		if (getActivityContext() != null)
		{
			screenWidth = RangeUtils.isScreenLandscape((Activity) getActivityContext()) ? j : i;
			screenHeight = RangeUtils.isScreenLandscape((Activity) getActivityContext()) ? i : j;
		}

		if (quickSpeeding)
			return;

		if (a1)
		{
			// Nothing happens while V is at or below 50; the volume and brightness branches share
			// this rule.
			if (V <= 50f)
				return;

			long duration = getDuration();
			// A full-width swipe spans 60000 ms when the screen is taller than wide, and 120000 ms
			// otherwise. Before the adjustments below, 540 px on a 1080 px portrait width gives
			// 540 * 60000 / 1080 = 30000, minus 1000 = 29000.
			int baseStep = (screenWidth < screenHeight) ? 60000 : 120000;
			BigDecimal deltaTime = new BigDecimal("" + deltaX)
					.multiply(new BigDecimal("" + baseStep))
					.divide(new BigDecimal("" + screenWidth), RoundingMode.FLOOR)
					.setScale(0, RoundingMode.DOWN)
					.subtract(new BigDecimal("1000"));

			if(deltaTime.intValue() >= 1000)
				deltaTime = deltaTime.subtract(new BigDecimal("1000"));
			else if(deltaTime.intValue() <= 1000)
				deltaTime = deltaTime.add(new BigDecimal("1000"));

			// The target is clamped to [0, duration] after the delta is applied.
			P = (int) (M + deltaTime.intValue());

			if (P < 0)
				P = 0;

			if (P > duration)
				P = duration;

			String indicator = RangeUtils.formatTime(Math.abs(deltaTime.intValue()));

			// The dialog shows the signed delta: "+ " or "- " followed by the formatted absolute
			// value.
			progressTimeText = deltaTime.intValue() < 0 ? "- " + indicator : "+ " + indicator;
			String posString = RangeUtils.formatTime(P);

			String durationStr = RangeUtils.formatTime(duration);
			a0(deltaX, posString, P, durationStr, duration);
		}
		else if (Z0)
		{
			if (V <= 50f)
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
					// The volume is N plus the swipe's share of the maximum. With a maximum of 15,
					// N = 6 and a fraction of 0.2, the cast gives 3 steps and volume 9, and b0
					// gets 20 + 6 * 100 / 15 = 60.
					float deltaPercent = GestureMath.fraction(deltaY, screenHeight);
					int deltaVolume = (int) (maxVolume * deltaPercent);
					int newVolume = N + deltaVolume;

					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

					b0((int) (deltaPercent * 100.0F + N * 100 / maxVolume));
				}
			}
		}
		else if (c1)
		{
			if (V <= 50f)
				return;

			// Brightness needs a known screen height; with no activity context it stays 0 and the
			// swipe is ignored.
			if (screenHeight > 0)
				V(GestureMath.fraction(-deltaY, screenHeight));
		}
	}

	@Override
	public final void j0(float xAbs, float yAbs)
	{
		int screenWidth = getActivityContext() != null ? RangeUtils.isScreenLandscape((Activity) getActivityContext()) ? j : i : 0;

		// A gesture type is chosen once either axis passes O. If xAbs is under O, the gesture is
		// vertical. U under half the width picks brightness, and that choice is made only while d1
		// holds; otherwise the gesture is volume, and the starting volume is read into N. A start
		// within Q of the bottom edge sets b1 and enables neither.
		if (xAbs > O || yAbs > O)
		{
			D();
			if (!(xAbs >= O))
			{
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				boolean awayFromBottom = Math.abs(metrics.heightPixels - V) > Q;
				if (d1)
				{
					c1 = (U < screenWidth * 0.5F) && awayFromBottom;
					d1 = false;
				}
				if (!c1)
				{
					Z0 = awayFromBottom;
					AudioManager audioManager = getAudioManager();
					if (audioManager != null)
						N = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				b1 = !awayFromBottom;
			}
			else
			{
				// A horizontal start more than Q from the right edge begins a drag seek, unless
				// quick speed is running. M takes the current position, wasPlaying records whether
				// the state was 2, and p() is called. Near that edge only b1 is set.
				if (Math.abs(RangeUtils.getScreenWidth(getContext()) - U) > Q)
				{
					if (!quickSpeeding)
					{
						a1 = true;
						M = getCurrentPositionWhenPlaying();
						seekingByGesture = true;
						if (getCurrentState() == 2)
							wasPlaying = true;
						p();
					}
				}
				else
					b1 = true;
			}
		}
	}

	@Override
	public final void k0()
	{
		// Speed is restored first. An originalSpeed of 0 means there is no quick-speed run to
		// undo.
		if(originalSpeed > 0)
		{
			setSpeed(originalSpeed);
			originalSpeed = 0;
		}
		quickSpeeding = false;
		if (a1)
		{
			long duration = getDuration();
			// The divisor 1 for a zero duration avoids division by zero. P = 90000 of 360000 gives
			// 25.
			long progress = P * 100L / ( duration == 0L ? 1L : duration );
			ProgressBar progressBar = E1;
			if (progressBar != null)
				progressBar.setProgress((int) progress);
		}
		Y0 = false;
		O();
		P();
		N();
		if (quickSpeedDialog != null)
		{
			quickSpeedDialog.dismiss();
			quickSpeedDialog = null;
		}
		if (a1)
		{
			if (getGSYVideoManager() != null)
			{
				int currentState = g;
				// The drag seek is committed only in states 2 and 5; in other states the gesture
				// only closes its dialogs.
				if (currentState == 2 || currentState == 5)
				{
					try
					{
						RangeUtils.formatTime(P);
						( (PlayerManager) getGSYVideoManager() ).seekTo(P);
						if (seekingByGesture)
						{
							if (wasPlaying)
								q(false);

							seekingByGesture = false;
							wasPlaying = false;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					long duration = getDuration();
					long progress = P * 100 / ( duration == 0 ? 1 : duration );
					if (u1 != null)
						u1.setProgress((int) progress);
				}
			}
		}
	}

	public void setUp(Activity activity)
	{
		setLockClickListener(F1);
		setNeedLockFull(l1);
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

	public void setLock(boolean locked)
	{
		this.locked = locked;
	}

	public boolean locked = false;

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.start)
			M();
		else if (id == R.id.surface_container
				&& g == 7)
		{
			if (!j1)
				W(null);
			else
				r();
		}
		else if (id == R.id.thumb)
		{
			if (i1 && !TextUtils.isEmpty(F))
			{
				if (g == 0)
				{
					if (!T())
						A();

					else
						c0();

				}
				else if (g == 6)
					W(null);
			}
		}
		else if (id == R.id.surface_container)
		{
			d0();
		}
	}

	public boolean seekingByGesture = false;
	public boolean wasPlaying = false;

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		float x = event.getX();
		float y = event.getY();

		// While r, k1 and l1 all hold, every touch goes only to W and d0 and is consumed.
		if (r && k1 && l1)
		{
			W(event);
			d0();
			return true;
		}

		// Returning false leaves the touch to the view's own click handling.
		if (id == R.id.fullscreen)
			return false;

		else if (id == R.id.surface_container)
		{
			if (gestureHelper != null)
			{
				GestureDetector gestureDetector = J1;

				// A second finger cancels any one-finger gesture in progress. J1 gets a copied
				// ACTION_CANCEL so it cannot still fire a tap or long press. a1, Z0 and c1 are
				// cleared before k0 runs, so k0 restores speed and closes the dialogs without
				// committing a drag seek.
				if (event.getPointerCount() > 1 && !gestureHelper.multiTouch)
				{
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					gestureDetector.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
					a1 = false;
					Z0 = false;
					c1 = false;
					k0();
					if (seekingByGesture)
					{
						// Playback resumes only if it was running when the drag began; a video
						// paused before the drag stays paused.
						if (wasPlaying)
							q(false);

						seekingByGesture = false;
						wasPlaying = false;
					}
					BasePlayerManager bpm = PlayerManager2.instance().player;
					if (bpm != null)
						bpm.setDragging(false);
					C();
				}

				// two-finger zoom and pan
				View targetView = gestureHelper.targetView;
				TextView scaleLabel = gestureHelper.scaleLabel;
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					gestureHelper.multiTouch = false;
					gestureHelper.panning = false;
				}
				if (event.getPointerCount() > 1)
					gestureHelper.multiTouch = true;
				gestureHelper.scaleDetector.onTouchEvent(event);
				if (gestureHelper.multiTouch)
				{
					if (event.getPointerCount() == 2)
					{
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
								// Panning works only when the scaled content is larger than the
								// view in at least one axis. The 1 px slack keeps rounding from
								// enabling a pan at exactly fit size.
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
						// The focus is stored on every two-pointer event, so each move applies
						// only the change since the previous event.
						gestureHelper.lastFocusX = focusX;
						gestureHelper.lastFocusY = focusY;
					}
					// This is set after the move handling, so the first two-finger event only
					// records the focus. It is cleared on ACTION_POINTER_UP, so the jump in focus
					// when a finger lifts is never applied as a pan.
					gestureHelper.panning = event.getPointerCount() == 2 && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP;
					if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
					{
						scaleLabel.setVisibility(GONE);
						gestureHelper.onGestureEnd();
					}
					if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
						gestureHelper.multiTouch = false;
					if (!gestureHelper.multiTouch)
					{
						d0();
						e0();
					}
					// While a multi-touch gesture lasts, the event is consumed here, so the
					// one-finger switch and J1 below never see it.
					return true;
				}
			}

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					h0(x, y);
					break;
				case MotionEvent.ACTION_UP:
					try
					{
						// Dragging is cleared before k0 commits any seek. Exceptions here are
						// ignored.
						BasePlayerManager bpm = PlayerManager2.instance().player;
						if (bpm != null)
							bpm.setDragging(false);
					} catch (Exception ignored)
					{

					}

					d0();
					k0();
					e0();
					if (e1 && b1)
						return true;
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = x - U;
					float deltaY = y - V;
					float absDeltaX = Math.abs(deltaX);
					float absDeltaY = Math.abs(deltaY);
					System.out.println("当前移动点:mDownX:" + U + ",xDownY" + V);
					// A gesture type is picked only while none is active yet.
					if ((r && h1) || ( g1 && !r ))
						if (!a1 && !Z0 && !c1)
							j0(absDeltaX, absDeltaY);

					i0(deltaX, deltaY, y);
					break;
			}
			// J1 receives every single-finger event after the handling above, and the touch is not
			// consumed.
			J1.onTouchEvent(event);
			return false;
		}

		else if (id == R.id.progress)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					C();
					// falls through
				case MotionEvent.ACTION_MOVE:
					// Every ancestor is told not to intercept, so a scrolling container cannot
					// take over the drag on the bar. ACTION_UP releases the whole chain again.
					D();
					ViewParent parentDown = getParent();
					while (parentDown != null)
					{
						parentDown.requestDisallowInterceptTouchEvent(true);
						parentDown = parentDown.getParent();
					}
					break;
				case MotionEvent.ACTION_UP:
					d0();
					e0();
					ViewParent parentUp = getParent();

					while (parentUp != null)
					{
						parentUp.requestDisallowInterceptTouchEvent(false);
						parentUp = parentUp.getParent();
					}
					// Back to -1, so the next V call re-reads the starting brightness.
					W = -1;
					break;
			}
		}
		return false;
	}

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
			progressDialog.getWindow().setLayout(GestureMath.screenWidth(), GestureMath.screenHeight());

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
			allDurationText.setText("/" + RangeUtils.formatTime(duration));

		if (duration > 0)
		{
			u(nowPosition);
			y1.setText(seekTime);
		}
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// User drags only update the dialog and the position through u(); super and the activity
		// are skipped. Progress 25 on a 360000 ms video gives 90000.
		if (fromUser)
		{
			long duration = getDuration();
			long position = progress * getDuration() / 100L;
			showSeekDialog(position, duration, RangeUtils.formatTime(position));
			return;
		}
		super.onProgressChanged(bar, progress, fromUser);
		SimplePlayerActivity activity = playerHolder.scope;
		activity.updateProgress();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		n1 = true;
		long duration = getDuration();
		long newPosition = getCurrentPositionWhenPlaying();
		showSeekDialog(newPosition, duration, RangeUtils.formatTime(newPosition));
		PlayerManager playerManager = PlayerManager2.instance();
		// Tracking is flagged on both the manager and its player; onStopTrackingTouch clears both.
		playerManager.trackingTouch = true;
		BasePlayerManager basePlayerManager = playerManager.player;
		if (basePlayerManager != null)
			basePlayerManager.setTrackingTouch(true);
		try
		{
			if (playerManager.player != null)
				playerManager.player.setDragging(true);
		} catch (Exception ignored)
		{

		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		super.onStopTrackingTouch(seekBar);
		PlayerManager playerManager = PlayerManager2.instance();
		playerManager.trackingTouch = false;
		BasePlayerManager basePlayerManager = playerManager.player;
		if (basePlayerManager != null)
			basePlayerManager.setTrackingTouch(false);
		try
		{
			if (playerManager.player != null)
				playerManager.player.setDragging(false);

		} catch (Exception ignored)
		{

		}
		// The follow-up runs 300 ms after the touch ends.
		seekBar.postDelayed(new DelayedTask(this, 16), 300);
	}
}
