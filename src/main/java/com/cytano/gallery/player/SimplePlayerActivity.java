/*
 * Plays local videos full screen from a playlist, start index and speed that arrive in the
 * launching Intent. initViews wires the player view, the speed and play-mode spinners and the
 * previous, next, rotate and picture-in-picture buttons, then starts the current Uri. Player state
 * flows to a bound MediaSessionService through the set* calls and sendPlaybackState, but only
 * after the service connects and only with background play enabled, so every service path first
 * checks mediaService for null. Moves through the playlist from the buttons, the player's
 * progressListener and auto-completion all end in playAt. playAt keeps currentUri, the player's
 * play position and the session metadata in step. Position, player state and playlist index are
 * saved in onSaveInstanceState and read back in initViews, where the seek waits until after
 * playback has started.
 */
package com.cytano.gallery.player;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.cytano.gallery.preview.R;
import com.cytano.gallery.service.MediaSessionService;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import app.config.AppConfig;
import app.core.AppConstants;
import app.media.MediaUtil;
import toast.ToastUtils2;
import app.album.move.FileNameResolver;
import app.album.move.NavigationBarHelper;
import app.album.move.StoragePermissions;
import app.album.move.SupportChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * SimplePlayerActivity 是一个用于播放视频的 Activity 类
 */
public class SimplePlayerActivity extends AppCompatActivity {
    /**
     * When true, onPause leaves the video running even with background play off; onResume resets
     * it to false.
     */
    boolean skipPauseFlag = false;
    public StandardGSYVideoPlayerNew videoPlayer;
    AppCompatSpinner speedSpinner;
    AppCompatSpinner playModeSpinner;
    ImageView pipButton;

    /**
     * Position of the play-mode spinner item. On completion, 0 stops, 1 replays the current item
     * through playAt, and 2 moves to the next item, wrapping from the last to the first.
     */
    int playMode = 0;
    /**
     * Assigned in onServiceConnected. It stays null until then, and for good when background play
     * is off.
     */
    MediaSessionService mediaService;
    /**
     * Non-null once a bind has been requested. bindMediaService checks it to avoid binding twice,
     * and onDestroy uses it to unbind.
     */
    private ServiceConnection serviceConnection;
    /**
     * Filled once in initViews from the Intent's Uri list, or with the single data Uri when no
     * list was passed; its indices are the values held in the player's play position.
     */
    private List<Uri> playlist = new ArrayList<>();

    /**
     * Uri now playing; playAt replaces it, onSaveInstanceState looks up its index, and mode 1
     * replays it on completion.
     */
    private Uri currentUri;
    ImageView rotateButton;
    private ImageView thumbView;
    private LinearLayout topStatusLayout;
    /**
     * Bundle keys for the saved position, player state and playlist index, all read back in
     * initViews.
     */
    String currentTimeKey = "CURRENT_TIME";
    String playingStateKey = "IS_PLAYING";
    String playIndexKey = "PLAY_INDEX";
    @Override

    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_play);
        //支持刘海屏
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 on, SHORT_EDGES lets the window draw into the display cutout, so the
            // video can reach the screen edge.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.
                            LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // initViews has to run after setContentView, because it looks up every child view by id.
        initViews(savedInstanceState);
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // Stops the current video, then releases every player held by GSYVideoManager; videoPlayer
        // was assigned in initViews during onCreate.
        videoPlayer.onVideoPause();
        GSYVideoManager.releaseAllVideos();
        // The session is released only if the service connected, and the unbind happens only if a
        // bind was requested.
        if (mediaService != null) {
            mediaService.release();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        System.out.println("onSaveInstanceState_LOG onDestroy" + videoPlayer.getCurrentPositionWhenPlaying());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With background play on, the video keeps playing while the activity is hidden; otherwise
        // it pauses unless skipPauseFlag is set.
        if (!AppConfig.INSTANCE.isPlayBackground()) {
            if (!skipPauseFlag) {
                videoPlayer.onVideoPause();
            }
        }
        System.out.println("SimplePlayerActivity_LOG 执行onPause");
    }

    @Override

    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        skipPauseFlag = false;
    }

    @Override

    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("SimplePlayerActivity_LOG: 保存进度" + videoPlayer.getCurrentPositionWhenPlaying());
        // initViews seeks back to this position, and it pauses again after the seek if the saved
        // state equals CURRENT_STATE_PAUSE.
        outState.putLong(currentTimeKey, videoPlayer.getCurrentPositionWhenPlaying());
        outState.putInt(playingStateKey, videoPlayer.getCurrentState());
        // Linear search for currentUri. If it is not in playlist, no index is saved, restore reads
        // -1 and the Intent's index is kept.
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).equals(currentUri)) {
                System.out.println("SimplePlayerActivity_LOG: 保存进度: index" + i);
                outState.putInt(playIndexKey, i);
                break;
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("SimplePlayerActivity_LOG 执行stop:" + videoPlayer.getCurrentPositionWhenPlaying());
    }

    private void bindMediaService(final Context context) {
        // The service is bound only when background play is enabled. Otherwise mediaService stays
        // null, and every service call below checks for that. A bind already made (connected or
        // still pending) is kept, so onDestroy unbinds the only one.
        if (!AppConfig.INSTANCE.isPlayBackground() || serviceConnection != null) {
            return;
        }
        // This callback arrives later on the main thread, after initViews has set currentUri. It
        // pushes title, duration, a zero position and speed to the session.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                MediaSessionService.MediaSessionBinder serviceBinder = (MediaSessionService.MediaSessionBinder) binder;
                mediaService = serviceBinder.getService();
                // The cast holds because bindMediaService is only ever called with this activity.
                mediaService.setActivity((SimplePlayerActivity) context);
                updateServiceMetadata(currentUri, mediaService);
                mediaService.setDuration(videoPlayer.getDuration());
                mediaService.setPosition(0);
                mediaService.setSpeed(videoPlayer.getSpeed());
                // updateServiceMetadata has just sent STATE_PLAYING; this call replaces it, so the
                // last state reported on connect is STATE_BUFFERING.
                sendPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed; mediaService stays null until
        // onServiceConnected runs.
        context.bindService(new Intent(context, MediaSessionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Seeks the player, and refreshes the session only while the player is in a playing state and
     * the service is connected, reporting the result as STATE_PLAYING.
     */
    public void seekTo(long seek) {
        videoPlayer.seekTo(seek);
        if (videoPlayer.isInPlayingState()) {
            if (mediaService != null) {
                mediaService.setDuration(videoPlayer.getDuration());
                mediaService.setPosition(videoPlayer.getCurrentPositionWhenPlaying());
                sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    }


    private void initViews(Bundle savedInstanceState) {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        videoPlayer = findViewById(R.id.video_player);
        ImageView prev = findViewById(R.id.play_previous);
        ImageView next = findViewById(R.id.play_next);
        // 设置锁点击事件
        videoPlayer.setLockClickListener(this::onLockChanged);
        //启动锁屏功能
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setUp(this);
        speedSpinner =findViewById(R.id.speed_spinner);
        playModeSpinner =findViewById(R.id.play_mode);
        pipButton = findViewById(R.id.pip);
        // Set full screen padding
        int paddingTop = ImmersionBar.getStatusBarHeight(this);

        final View topCropPane = findViewById(R.id.layout_top);
        final TextView currentTime =findViewById(R.id.mobile_time);

        // Reserves the system navigation bar height at the bottom, unless full-screen gesture
        // navigation is in use.
        applyNavigationBarPadding();
        // Translucent black status and navigation bars over a full-screen layout. The status bar
        // is shown now, and the delayed task below hides it again.
        ImmersionBar.with(this).fullScreen(true).statusBarColor("#4D000000").navigationBarColor("#4D000000").hideBar(BarHide.FLAG_SHOW_BAR).init();
        ImmersionBar.showStatusBar(getWindow());

        // After 2400 ms the status bar is hidden, so it is visible only briefly when the screen
        // opens.
        topCropPane.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImmersionBar.hideStatusBar(getWindow());

            }
        }, 2400);

        // Maps the player view's callbacks to actions: play() goes to the previous item, pause()
        // goes to the next, seekTo() pushes the new position to the session, and
        // setPlaybackState() re-syncs the session from the player.
        videoPlayer.progressListener = new PlayerControls() {
            @Override
            public void play() {
                playPrevious();
            }

            @Override
            public void seekTo(long newPosition) {
                if (mediaService != null) {
                    seekService(newPosition);
                }
            }

            @Override
            public void pause() {
                playNext();
            }

            @Override
            public void setPlaybackState(int state, boolean updateProgress) {
                refreshServiceState();
            }
        };
        // Runs after both spinners are found because it sets their selections. At this point
        // playMode is still 0, so applyPlayMode selects the first mode.
        applySpeedFromIntent();
        // Binding starts here, but the connection callback arrives only after initViews returns,
        // so currentUri and the player are ready by then.
        bindMediaService(this);
        // The clock text is set once from the current time, and refreshed only when the rotate
        // button switches to landscape.
        showCurrentTime(currentTime);
        videoPlayer.setGSYStateUiListener(this::onPlayerStateChange);
        // 设置距离顶部距离
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topCropPane.getLayoutParams();
        // paddingTop is the status bar height in pixels, so in portrait the top bar starts just
        // below the status bar.
        params.topMargin = paddingTop;
        topCropPane.setLayoutParams(params);
        rotateButton =findViewById(R.id.rotate);
        topStatusLayout =findViewById(R.id.layout_top_status);
        // The clock row starts hidden in portrait; the rotate button shows it in landscape.
        topStatusLayout.setVisibility(View.GONE);
        final View lockScreen =findViewById(R.id.lock_screen);
        lockScreen.setVisibility(View.VISIBLE);
        videoPlayer.setEnlargeImageRes(R.drawable.outline_crop_rotate_24);
        videoPlayer.setReleaseWhenLossAudio(false);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // When the selected view is null, the whole selection is ignored, speed change
                // included.
                TextView tv = (TextView) view;
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The X is stripped before parsing, so an entry "1.5X" becomes 1.5; the
                    // session is then re-synced with the new speed.
                    String speed = getResources().getStringArray(R.array.speed_array)[position].replaceAll("X", "");
                    videoPlayer.setSpeedPlaying(Float.parseFloat(speed), true);
                    refreshServiceState();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The spinner position is stored directly as the play mode, so the order of
                    // the spinner's items has to match the 0, 1, 2 handling in
                    // onPlayerStateChange.
                    playMode = position;
                    applyPlayMode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Intent intent = getIntent();

        currentUri = intent.getData();
        // Optional full playlist, and the index of the data Uri within it; the index defaults to
        // 0.
        ArrayList<Uri> list = intent.getParcelableArrayListExtra(AppConstants.INSTANCE.getUrlsKey());
        int position = intent.getIntExtra(AppConstants.INSTANCE.getIndexKey(), 0);
        // After recreation the saved index replaces the Intent's. It also replaces currentUri, but
        // only when a non-empty list was passed; otherwise only the position changes.
        if (savedInstanceState != null) {
            int i = savedInstanceState.getInt(playIndexKey, -1);
            if (i >= 0) {
                if (list != null && list.size() > 0) {
                    System.out.println("SimplePlayerActivity_LOG 恢复index:" + i);
                    currentUri = list.get(i);
                }
                position = i;
            }
        }
        // Without a list, the playlist holds just the data Uri. Next and previous then only show a
        // toast, except that in mode 2 next replays the same item.
        if (list != null) {
            playlist.addAll(list);
        } else {
            playlist.add(currentUri);
        }
        // The player's play position is the shared index that playNext and playPrevious step from,
        // and that playAt overwrites.
        videoPlayer.setPlayPosition(position);
        prev.setOnClickListener(v -> {
            playPrevious();
        });
        next.setOnClickListener(v -> {
            playNext();
        });
        // The PiP button appears only where SupportChecker allows it. Tapping it requests
        // SYSTEM_ALERT_WINDOW and passes a PipPermissionCallback.
        if (!SupportChecker.instance.isSupported(this)) {
            pipButton.setVisibility(View.GONE);
        } else {
            pipButton.setVisibility(View.VISIBLE);
            pipButton.setOnClickListener(v -> {
                // Check permission
                final List<String> notGrantedPermissions = new ArrayList<>();
                notGrantedPermissions.add("android.permission.PICTURE_IN_PICTURE");
                StoragePermissions.instance.requestPermissions(SimplePlayerActivity.this,Arrays.asList(Manifest.permission.SYSTEM_ALERT_WINDOW),new PipPermissionCallback(this));
            });
        }

        // Title shown by the player; it is read synchronously before playback starts.
        final String previewName = MediaUtil.instance.getDisplayName(this, currentUri);

        // The Uri string is captured once, for both the background lookup and the player's setUp.
        String uri = currentUri.toString();
        // The waits run off the main thread, so the player starts at once.
        new Thread(() -> {
            // First lookup; null means the file's name cannot be read yet.
            String name = FileNameResolver.instance.getDisplayName(getContentResolver(), Uri.parse(uri));
            // 文件信息可能尚未就绪，每2秒重试一次，最多约10秒
            int time = 0;
            // If the name stays null, the loop retries after sleeps that bring time to 2000, 4000,
            // 6000, 8000, 10000 and 12000. The timeout toast shows only after the failed attempt
            // at 10000, and the loop ends once time reaches 12000.
            while (name == null && time <= 10000) {
                try {
                    Thread.sleep(2000);
                       time = time+2000;
                    name = FileNameResolver.instance.getDisplayName(getContentResolver(), Uri.parse(uri));
                    if (name != null) {
                        System.out.println("获取到文件名信息:" + name);
                        break;
                    } else {
                        if (time == 10000) {
                            ToastUtils2.show("获取文件信息超时");
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep skips both the time increment and the lookup, so that
                    // attempt does not count toward the limit.
                    continue;
                }
            }
            // Still null: one more lookup after 2 s, this time using currentUri as it is at that
            // moment. Each nested catch retries the same way after an interrupt, and the innermost
            // one shows the timeout toast instead.
            if (name == null) {
                try {
                    Thread.sleep(2000);
                    name = FileNameResolver.instance.getDisplayName(getContentResolver(), currentUri);
                } catch (InterruptedException e) {
                    try {
                        Thread.sleep(2000);
                        name = FileNameResolver.instance.getDisplayName(getContentResolver(), currentUri);
                    } catch (InterruptedException m) {
                        try {
                            Thread.sleep(2000);
                            name = FileNameResolver.instance.getDisplayName(getContentResolver(), currentUri);
                        } catch (InterruptedException n) {
                            try {
                                Thread.sleep(2000);
                                name = FileNameResolver.instance.getDisplayName(getContentResolver(), currentUri);
                            } catch (InterruptedException j) {
                                ToastUtils2.show("获取文件信息超时");
                            }
                        }
                    }
                }
                System.out.println("播放的文件名:" + name);
            }
        }).start();

//        视频地址或者assets资源
        videoPlayer.setUp(uri, true, previewName);
        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        // The title is limited to one line, and onPrepared hides it once the video is ready.
        videoPlayer.getTitleTextView().setMaxLines(1);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.setShowFullAnimation(true);
        rotateButton.setOnClickListener(v -> {
            // Rotation 90 or 270 counts as landscape, so a tap switches to portrait; rotation 0 or
            // 180 switches to landscape.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation != Surface.ROTATION_0
                    && rotation != Surface.ROTATION_180) {
                // Back to portrait: restore the navigation-bar placeholder and the status-bar
                // margin, hide the clock row and bring back the translucent bars.
                applyNavigationBarPadding();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                // 设置距离顶部距离
                RelativeLayout.LayoutParams params1 =
                        (RelativeLayout.LayoutParams) topCropPane.getLayoutParams();
                params1.topMargin = paddingTop;
                topCropPane.setLayoutParams(params);
                topStatusLayout.setVisibility(View.GONE);
                ImmersionBar.with(SimplePlayerActivity.this).fullScreen(true).statusBarColor("#4D000000").navigationBarColor("#4D000000").hideBar(BarHide.FLAG_SHOW_BAR).init();
                ImmersionBar.showStatusBar(getWindow());
            } else {
                // To landscape: the top bar moves to the top edge, the clock row shows with a
                // fresh time, and the navigation-bar placeholder collapses to zero height.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // 设置距离顶部距离
                RelativeLayout.LayoutParams params1 =
                        (RelativeLayout.LayoutParams) topCropPane.getLayoutParams();
                params1.topMargin = 0;
                topCropPane.setLayoutParams(params);
                topStatusLayout.setVisibility(View.VISIBLE);
                showCurrentTime(currentTime);
                // 创建虚拟高度0
                hideNavigationPlaceholder();
            }
        });
        videoPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Hides the title that was made visible before playback started.
                videoPlayer.getCurrentPlayer().getTitleTextView().setVisibility(View.GONE);
                // 调整倍速初始化状态
                float speed = videoPlayer.getSpeed();
                // Syncs the speed spinner with the player's speed by comparing each parsed entry
                // for exact float equality. With no match, the spinner keeps its current
                // selection.
                String[] speeds = getResources().getStringArray(R.array.speed_array);
                for (int i = 0; i < speeds.length; i++) {
                    float s = Float.parseFloat(speeds[i].replaceAll("X", ""));
                    if (speed == s) {
                        speedSpinner.setSelection(i, true);
                        break;
                    }
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }
        });

        videoPlayer.setIsTouchWiget(true);

        videoPlayer.getBackButton().setOnClickListener(v -> onBackPressed());
        videoPlayer.setNeedOrientationUtils(true);
//startPlay调用播放，上面设置url和一些状态即可
        videoPlayer.startPlayLogic();
        // The restore runs 1 s after startPlayLogic, so the seek reaches a started player. A saved
        // position of 0 skips the restore, including the re-pause.
        if (savedInstanceState != null) {
//进度
            long seekTo = savedInstanceState.getLong(currentTimeKey, 0);
            int playingState = savedInstanceState.getInt(playingStateKey, -1);
            if (seekTo > 0) {
                System.out.println("SimplePlayerActivity_LOG:seekto" + seekTo);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekTo(seekTo);
                        if (playingState == videoPlayer.CURRENT_STATE_PAUSE) {
                            videoPlayer.onVideoPause();
                        }
                    }
                }, 1000); // 延迟1秒
            }
        }
        // Thumbnail for the first item; playAt sets a new one for each later item.
        showThumbnail(currentUri);
    }

    /**
     * Creates one ImageView lazily and reuses it for every item. The load is posted rather than
     * run inline, so setThumbImageView hands the view to the player first.
     */
    private void showThumbnail(Uri uri) {
        if (thumbView == null) {
            thumbView = new ImageView(this);
        }
        thumbView.postDelayed(() -> loadThumbnail(uri), 0);
        videoPlayer.setThumbImageView(thumbView);
    }

    /**
     * Selects the spinner entry that equals the Intent's speed text and applies that speed, using
     * "1.0X" when the text is missing or empty. Text that matches no entry leaves both the speed
     * and the selection unchanged.
     */
    private void applySpeedFromIntent() {
        String ifText = getIntent().getStringExtra(AppConstants.INSTANCE.getPlaybackSpeedKey());
        if (ifText == null || "".equals(ifText)) {
            ifText = "1.0X";
        }
        String[] speeds = getResources().getStringArray(R.array.speed_array);
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i].equals(ifText)) {
                speedSpinner.setSelection(i);
                String speed = speeds[i].replaceAll("X", "");
                videoPlayer.setSpeedPlaying(Float.parseFloat(speed), true);
                break;
            }
        }
        applyPlayMode();
    }

    /**
     * Applies the lock state to the player and hides the status bar, both when locking and when
     * unlocking.
     */
    private void onLockChanged(View lockView, boolean lock) {
        videoPlayer.setLock(lock);
        ImmersionBar.hideStatusBar(getWindow());
    }

    /**
     * Translates player states into session states. Playing pushes position, duration and speed
     * first; pause and completion send only the state.
     */
    private void onPlayerStateChange(int state) {
        long currentTime = videoPlayer.getCurrentPositionWhenPlaying();
        if (state == videoPlayer.CURRENT_STATE_PLAYING) {
            if (mediaService != null) {
                long duraTime = videoPlayer.getDuration();
                mediaService.setPosition((int) currentTime);
                mediaService.setDuration(duraTime);
                mediaService.setSpeed(videoPlayer.getSpeed());
                sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        } else if (state == videoPlayer.CURRENT_STATE_PAUSE) {
            sendPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        } else if (state == videoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
            sendPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            if (playMode == 1) {
                // If currentUri is not found in playlist, index stays 0 and the first item plays.
                int index = 0;
                for (int i = 0; i < playlist.size(); i++) {
                    Uri uri = playlist.get(i);
                    if (uri.equals(currentUri)) {
                        index = i;
                        break;
                    }
                }
                playAt(playlist, index);
            } else if (playMode == 2) {
                playNext();
            }
        }
    }

    /**
     * frame(1000000L) takes the frame at 1,000,000 microseconds, which is 1 s into the video. The
     * error drawable also serves as the placeholder while loading.
     */
    private void loadThumbnail(Uri uri) {
        Glide.with(getApplicationContext())
                .applyDefaultRequestOptions(new RequestOptions().frame(1000000L)
                .error(R.drawable.video_error_normal)
                .placeholder(R.drawable.video_error_normal)
                ).load(uri).into(thumbView);
    }

    /**
     * Requests a bind if the service is not yet connected. Because binding is asynchronous, the
     * update below runs only once a connection already exists. Only the playing and paused states
     * notify the session.
     */
    private void refreshServiceState() {
        if (mediaService == null) {
            bindMediaService(this);
        }
        // 更新媒体会话
        if (mediaService != null) {
            mediaService.setDuration(videoPlayer.getDuration());
            mediaService.setSpeed(videoPlayer.getSpeed());
            int state = videoPlayer.getCurrentState();
            if (state == videoPlayer.CURRENT_STATE_PLAYING) {
                mediaService.setPosition(videoPlayer.getCurrentPositionWhenPlaying());
                sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } else if (state == videoPlayer.CURRENT_STATE_PAUSE) {
                sendPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    }

    // 为虚拟导航栏预留高度
    private boolean applyNavigationBarPadding() {
        // Returns whether a navigation bar is shown. When it is, the placeholder is sized to the
        // system dimen navigation_bar_height; with full-screen gestures the placeholder is left as
        // it is.
        boolean isShown = !NavigationBarHelper.INSTANCE.isFullScreenGesture(this);
        if (isShown) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            final View placeholder =findViewById(R.id.placeholder_virtual_height);
            placeholder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params1 =
                    (LinearLayout.LayoutParams) placeholder.getLayoutParams();
            params1.height = getResources().getDimensionPixelSize(resourceId);
            placeholder.setLayoutParams(params1);
        }
        return isShown;
    }

    // 创建虚拟高度0
    private void hideNavigationPlaceholder() {
        final View placeholder =findViewById(R.id.placeholder_virtual_height);
        placeholder.setVisibility(View.GONE);
        LinearLayout.LayoutParams params1 =
                (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        params1.height = 0;
        placeholder.setLayoutParams(params1);
        placeholder.requestLayout();
    }


    /**
     * The title is the display name, or empty when there is none, and artist and album are
     * cleared. The method also reports STATE_PLAYING, so a caller that wants another state must
     * send it afterwards, as onServiceConnected does.
     */
    private void updateServiceMetadata(Uri uri, MediaSessionService service) {
        if (service == null) {
            return;
        }
        String title = MediaUtil.instance.getDisplayName(SimplePlayerActivity.this, uri);
        service.setTitle(title == null ? "" : title);
        service.setArtist("");
        service.setAlbum("");
        sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Pushes the new position first, then duration and speed, then the state that matches the
     * player. In states other than playing or paused, the values change but updatePlaybackState is
     * not called.
     */
    private void seekService(long newPosition) {
        if (mediaService == null) {
            return;
        }
        mediaService.setPosition(newPosition);
        mediaService.setDuration(videoPlayer.getDuration());
        mediaService.setSpeed(videoPlayer.getSpeed());
        int state = videoPlayer.getCurrentState();
        if (state == videoPlayer.CURRENT_STATE_PLAYING) {
            mediaService.setState(PlaybackStateCompat.STATE_PLAYING);
            sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else if (state == videoPlayer.CURRENT_STATE_PAUSE) {
            sendPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * At the last item, modes 0 and 1 show a toast and stop, while mode 2 wraps. For example, with
     * 3 items at index 2 in mode 2, index becomes 3 and is reset to 0.
     */
    private void playNext() {
        int index = videoPlayer.getPlayPosition();
        if (playlist != null && index == playlist.size() - 1 && playMode != 2) {
            ToastUtils2.show("没有下一个视频了");
            return;
        }
        index++;
        if (index == playlist.size()) {
            index = 0;
        }
        System.out.println("播放的:" + index);
        playAt(playlist, index);
    }

    /**
     * At index 0 it shows a toast and stops in every mode, because there is no backward wrap. The
     * decremented index is used only when the position is above 0.
     */
    private void playPrevious() {
        int index = videoPlayer.getPlayPosition();
        index--;
        if (videoPlayer.getPlayPosition() == 0) {
            ToastUtils2.show("没有上一个视频了");
            return;
        }
        System.out.println("播放 playNextInternal:" + index);
        playAt(playlist, index);
    }

    /**
     * Formats as HH:mm in the default locale and time zone, for example 21:05.
     */
    private static void showCurrentTime(TextView currentTime) {
        final SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
        currentTime.setText(inputFormat.format(new Date()));
    }

    /**
     * Every mode turns looping off, so repeating and advancing come from onPlayerStateChange on
     * completion rather than from the player. The mode spinner is then synced to playMode.
     */
    private void applyPlayMode() {
        if (playMode == 0) {
            videoPlayer.setLooping(false);
        } else if (playMode == 1) {
            videoPlayer.setLooping(false);
        } else if (playMode == 2) {
            videoPlayer.setLooping(false);
        }
        playModeSpinner.setSelection(playMode);
    }

    /**
     * index must be within playlist, or get throws. The thumbnail, currentUri and the player's
     * play position change together so that later next, previous and save steps agree. The seek
     * bar is reset to 0 before setUp and startPlayLogic load the new item, and the session then
     * gets the new title and STATE_PLAYING.
     */
    private void playAt(final List<Uri> playlist, int index) {
        Uri uri = playlist.get(index);
        showThumbnail(uri);
        currentUri = uri;
        videoPlayer.seekToPosition(0);
        videoPlayer.getmSesskBar().setProgress(0);
        videoPlayer.getmSesskBar().requestLayout();
        videoPlayer.setPlayPosition(index);
        videoPlayer.setUp(uri.toString(), true, MediaUtil.instance.getDisplayName(this, uri));
        videoPlayer.startPlayLogic();
        updateServiceMetadata(uri, mediaService);
        sendPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Does nothing until the service connects. Otherwise it stores the state, then calls
     * updatePlaybackState to publish it.
     */
    private void sendPlaybackState(int state) {
        if (mediaService == null) {
            return;
        }
        mediaService.setState(state);
        mediaService.updatePlaybackState();
    }

}
