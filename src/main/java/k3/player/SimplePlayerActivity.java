/*
 * Runs a video player screen that plays one Uri at a time from a playlist built from the launching
 * Intent, and mirrors playback into a bound MediaSessionService. Moving through the list goes
 * playNeighbor → enqueue → playUri, which either loads a playlist entry directly or hands the Uri
 * to playFromQueue. The queue's scope slot holds the Uri being started and its binder slot holds
 * one waiting Uri. updateTitleFromUri, onSeekProgress and syncServiceState set service fields and
 * dirty flags, and updateSession then pushes each dirty part to the media session and the
 * notification. Position, raw player state and playlist index are kept in the saved-instance
 * Bundle and read back in onCreate.
 */
package k3.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.gyf.immersionbar.a;
import com.cytano.gallery.preview.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import k3.service.MediaSessionService;

import unnamed.AppSettings;
import unnamed.EqualityUtil;
import unnamed.PlayerManager;
import unnamed.ConfigHolder;
import unnamed.PlayerServiceConnection;
import unnamed.BasePlayerManager;
import unnamed.DelayedAction;
import unnamed.ControlHelper;
import unnamed.CoroutineUtils;
import unnamed.StatusBarOffset;
import unnamed.PlayerManager2;
import unnamed.ImmersionBarHolder;
import unnamed.LockClickListener;
import unnamed.AppPrefs;
import unnamed.PrevClickListener;
import unnamed.NotificationAction;
import unnamed.NextClickListener;
import unnamed.RotateClickListener;
import unnamed.FileToQueue;
import unnamed.NotificationHelper2;
import unnamed.BackClickListener2;
import unnamed.MediaStyleHelper;
import unnamed.PlayRunnable;
import unnamed.PlayerActivityHolder;
import unnamed.BaseActivity4;
import unnamed.SpinnerSelectListener;
import unnamed.ConfigSection;
import unnamed.SeekRunnable;
import unnamed.Logger2;
import unnamed.StepResult;
import unnamed.Constants;
import unnamed.IndexComparator;

/**
 * Playback state lives in the playlist, queue, currentUri and pendingTask fields, which the
 * navigation methods read and rewrite in turn.
 */
public class SimplePlayerActivity extends BaseActivity4 {

    public StandardGSYVideoPlayerNew videoPlayer;
    public LinearLayout topStatusLayout;
    public ImageView rotateButton;
    public AppCompatSpinner speedSpinner;

    /**
     * Spinner position read from AppPrefs.settings in onCreate; applyLoopMode writes it back to
     * playModeSpinner.
     */
    public int playMode = 0;

    public ImageView thumbView;

    /**
     * Uri most recently chosen for playback. onSaveInstanceState looks up the saved index by it,
     * and playNeighbor starts from it when neither queue slot is set.
     */
    public Uri currentUri;

    public AppCompatSpinner playModeSpinner;
    public ImageView pipButton;
    /**
     * Uris in play order. playNeighbor removes entries it finds unplayable, so positions shift
     * during a session.
     */
    public final ArrayList playlist = new ArrayList();

    public MediaSessionService mediaService;
    public ServiceConnection serviceConnection;

    /**
     * Two-slot hand-off: scope is the Uri being started and binder is the one waiting behind it;
     * onDestroy clears both.
     */
    public final FileToQueue queue = new FileToQueue(26);

    /**
     * Delayed PlayRunnable armed by playUri. playUri, playFromQueue and onDestroy each remove the
     * old one before replacing or dropping it, so no more than one stays posted.
     */
    public PlayRunnable pendingTask;

    //用于保存播放状态
    public final String keyCurrentTime = "CURRENT_TIME";
    public final String keyIsPlaying = "IS_PLAYING";
    public final String keyPlayIndex = "PLAY_INDEX";

    /**
     * A file Uri counts as playable only when it names an existing regular file. A content Uri
     * counts only when the resolver can open it for reading, and any exception counts as missing.
     */
    public final boolean isPlayableUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            if (uri.getPath() != null) {
                return new java.io.File(uri.getPath()).isFile();
            }
            return false;
        }
        if ("content".equals(scheme)) {
            try {
                android.content.res.AssetFileDescriptor afd =
                        getContentResolver().openAssetFileDescriptor(uri, "r");
                boolean exists = afd != null;
                if (afd != null) {
                    // The descriptor is closed at once because only the success of the open is
                    // needed.
                    afd.close();
                }
                return exists;
            } catch (Exception ignore) {
                return false;
            }
        }
        // 非 file/content 的 Uri 不阻断播放
        return true;
    }

    /**
     * Acts only when uri equals queue.scope, so it serves just the Uri that enqueue last started;
     * a mismatch returns false with no side effects.
     */
    public final boolean playFromQueue(Uri uri) {
        Uri result;
        if (!EqualityUtil.areEqual(queue.scope, uri)) {
            return false;
        }
        // The delayed task from playUri is cancelled before the queued Uri is taken, so it can no
        // longer run.
        if (pendingTask != null) {
            videoPlayer.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        // A non-null result from take becomes currentUri and is posted to the player with mode 1;
        // a null result returns false.
        if ((result = queue.take(uri)) != null) {
            currentUri = result;
            videoPlayer.post(new PlayRunnable(this, result, 1));
            return true;
        }
        return false;
    }

    /**
     * Creates the thumbnail view once and reuses it after that. The mode-2 PlayRunnable is posted
     * with no delay, so it runs after this method returns and after setThumbImageView has been
     * called.
     */
    public final void showThumbnail(Uri uri) {
        ImageView imageView;
        ImageView imageview = thumbView;
        if (imageview == null) {
            imageView = new ImageView(this);
            thumbView = imageView;
        } else {
            imageView = imageview;
        }
        imageView.postDelayed(new PlayRunnable(this, uri, 2), 0L);
        videoPlayer.setThumbImageView(thumbView);
    }

    /**
     * Hands j to the player's u first. It reports to the session only when the player's g is
     * non-negative and not 0, 6 or 7, using the duration and position read after that call, and
     * sets the session state to 3, playing in PlaybackStateCompat terms.
     */
    public final void onSeekProgress(long j) {
        videoPlayer.u(j);
        int i = videoPlayer.g;
        if (i >= 0 && i != 0 && i != 6 && i != 7) {
            MediaSessionService mediaSessionService = mediaService;
            if (mediaSessionService != null) {
                mediaSessionService.setDuration(videoPlayer.getDuration());
                mediaService.setPosition(videoPlayer.getCurrentPositionWhenPlaying());
                updateSession(3);
            }
        }
    }

    /**
     * Finds the nearest playable entry step places away and enqueues it. isNextOp decides whether
     * the search wraps around the ends, and depth is passed to showToast when nothing is found and
     * nothing was skipped.
     */
    public final void playNeighbor(int step, int depth, boolean isNextOp) {
        Uri currentUri = this.currentUri;
        // 优先使用待播放项，其次是正在处理的项
        Uri pendingUri = queue.binder;
        if (pendingUri == null) {
            if (queue.scope != null) {
                currentUri = queue.scope;
            }
        } else {
            currentUri = pendingUri;
        }
        ArrayList arrayList = playlist;
        int indexOf = arrayList.indexOf(currentUri);
        // When the start Uri is not in the list, the player's play position is used, clamped to
        // the last index. An empty list gives -1, which takes the no-result branch.
        if (indexOf < 0) {
            indexOf = Math.min(videoPlayer.getPlayPosition(), arrayList.size() - 1);
        }
        ArrayList arrayList2 = new ArrayList();
        int size = arrayList.size();
        StepResult result;
        if (size > 0 && indexOf >= 0 && indexOf < size) {
            // last caps the number of candidates, so the start entry is never tried again; a
            // one-entry list ends the loop before any candidate is checked.
            int last = size - 1;
            int attempts = 0;
            boolean skipped = false;
            // 按步长查找下一个可播放的文件，缺失的文件索引记录下来
            while (true) {
                if (attempts >= last) {
                    result = new StepResult(null, skipped);
                    break;
                }
                // Example: four entries, start index 3, step 1, isNextOp true. Index 4 wraps to 0;
                // if 0 is missing, 1 and then 2 are tried, and the loop stops after 3 attempts.
                // With isNextOp false, the same start stops at 4 with no result.
                indexOf += step;
                if (indexOf < 0 || indexOf >= size) {
                    if (!isNextOp) {
                        result = new StepResult(null, skipped);
                        break;
                    }
                    if (step > 0) {
                        indexOf = 0;
                    } else {
                        indexOf = last;
                    }
                }
                Integer index = indexOf;
                boolean playable = isPlayableUri((Uri) arrayList.get(indexOf));
                if (!playable) {
                    arrayList2.add(index);
                }
                if (playable) {
                    result = new StepResult(indexOf, skipped);
                    break;
                }
                attempts++;
                skipped = true;
            }
        } else {
            result = new StepResult(null, false);
        }
        Integer num = result.index;
        // The Uri is read before removeIndices runs, so the found index still points at the right
        // entry.
        Uri file = num != null ? (Uri) arrayList.get(num) : null;
        // Missing entries are dropped from playlist however the search ended.
        removeIndices(arrayList2);
        if (result.skipped) {
            CoroutineUtils.showToast(R.string.video_file_missing_skipped);
        }
        // When entries were skipped, the skip toast stands in for the depth toast. A found entry
        // is enqueued even after skips.
        if (file == null) {
            if (!result.skipped) {
                CoroutineUtils.showToast(depth);
            }
        } else {
            enqueue(file);
        }
    }

    /**
     * Removes the recorded positions from playlist after sorting them with IndexComparator(17).
     * Each remove by position shifts the later entries down, so the order of removal decides which
     * entries go. Values outside the current size are ignored.
     */
    public final void removeIndices(ArrayList arrayList) {
        arrayList.sort(new IndexComparator(17));
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            int intValue = ((Integer) iterator.next()).intValue();
            if (intValue >= 0 && intValue < playlist.size()) {
                playlist.remove(intValue);
            }
        }
    }

    /**
     * A null uri is ignored. While scope is set, a new Uri only replaces binder, so repeated calls
     * keep just the latest waiting choice.
     */
    public final void enqueue(Uri uri) {
        if (uri == null) {
            return;
        }
        // 已有正在处理的项时只记录为待播放项
        if (queue.scope != null) {
            queue.binder = uri;
        } else {
            queue.scope = uri;
            playUri(uri);
        }
    }

    /**
     * Resolves a display name into the service title and forces artist and album to "". Only
     * fields that actually change are marked dirty, and updateSession(3) then pushes them. Does
     * nothing when no service is bound.
     */
    public final void updateTitleFromUri(Uri uri, MediaSessionService mediaSessionService) {
        String str;
        if (mediaSessionService == null) {
            return;
        }
        // Throws NullPointerException for a null uri before any lookup.
        uri.getClass();
        if (EqualityUtil.areEqual(uri.getScheme(), "file")) {
            str = uri.getLastPathSegment();
        } else {
            // Non-file Uris ask the ContentResolver for the _display_name column; a null or empty
            // cursor leaves no name.
            String[] strArr = {"_display_name"};
            Cursor query = getContentResolver().query(uri, strArr, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        str = query.getString(query.getColumnIndexOrThrow("_display_name"));
                    } else {
                        str = null;
                    }
                } catch (Throwable th) {
                    query.close();
                    throw th;
                }
            } else {
                str = null;
            }
            if (query != null) {
                query.close();
            }
        }
        // An unresolved name becomes "", so repeated calls compare equal and don't mark the fields
        // dirty again.
        if (str == null) {
            str = "";
        }
        if (!EqualityUtil.areEqual(mediaSessionService.title, str)) {
            mediaSessionService.title = str;
            mediaSessionService.metadataDirty = true;
            mediaSessionService.notificationDirty = true;
        }
        if (!EqualityUtil.areEqual(mediaSessionService.artist, "")) {
            mediaSessionService.artist = "";
            mediaSessionService.metadataDirty = true;
            mediaSessionService.notificationDirty = true;
        }
        if (!EqualityUtil.areEqual(mediaSessionService.album, "")) {
            mediaSessionService.album = "";
            mediaSessionService.metadataDirty = true;
            mediaSessionService.notificationDirty = true;
        }
        updateSession(3);
    }

    public static final int DEFAULT_STATE = 0;

    /**
     * Modes 0, 1 and 2 all turn looping off here, and any other value leaves looping as it was.
     * The spinner is set last so it matches playMode.
     */
    public final void applyLoopMode() {
        int i = playMode;
        if (i == 0) {
            videoPlayer.setLooping(false);
        } else {
            if (i == 1) {
                videoPlayer.setLooping(false);
            } else {
                if (i == 2) {
                    videoPlayer.setLooping(false);
                }
            }
        }
        playModeSpinner.setSelection(playMode);
    }

    /**
     * Plays a Uri that is in playlist, or hands one that isn't to playFromQueue. For a known Uri
     * it arms a mode-0 PlayRunnable 15000 ms ahead, replacing any earlier one. It then resets the
     * seek bar, play position and gesture helper, loads the Uri with its name, and reports playing
     * to the session.
     */
    public final void playUri(Uri uri) {
        ArrayList arrayList = playlist;
        int indexOf = arrayList.indexOf(uri);
        if (indexOf < 0) {
            playFromQueue(uri);
            return;
        }
        if (pendingTask != null) {
            videoPlayer.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        pendingTask = new PlayRunnable(this, uri, 0);
        videoPlayer.postDelayed(pendingTask, 15000L);
        if (arrayList.isEmpty()) {
            CoroutineUtils.showToastText(getString(R.string.not_found));
            return;
        }
        if (indexOf < 0) {
            indexOf = 0;
        } else if (indexOf >= arrayList.size()) {
            indexOf = arrayList.size() - 1;
        }

        Uri uri2 = (Uri) arrayList.get(indexOf);
        if (uri2 == null) {
            CoroutineUtils.showToastText(getString(R.string.not_found));

        } else {
            ConfigSection section = ConfigHolder.section;
            // Thumbnail and currentUri are updated before loading, so saving state and navigation
            // already see the new entry.
            showThumbnail(uri2);
            currentUri = uri2;
            videoPlayer.u(0L);
            videoPlayer.getmSesskBar().setProgress(0);
            videoPlayer.getmSesskBar().requestLayout();
            videoPlayer.setPlayPosition(indexOf);

            // gestureHelper may be null and is reset only when present.
            ControlHelper control = videoPlayer.gestureHelper;
            if (control != null) {
                control.reset();
            }
            String fileName = null;
            if (EqualityUtil.areEqual(uri2.getScheme(), "file")) {
                fileName = uri2.getLastPathSegment();
            } else {
                String[] strArr = {"_display_name"};
                Cursor query = getContentResolver().query(uri2, strArr, null, null, null);
                if (query != null) {
                    try {
                        if (query.moveToFirst()) {
                            fileName = query.getString(query.getColumnIndexOrThrow("_display_name"));
                        }
                    } catch (Throwable th) {
                        query.close();
                        throw th;
                    }
                }
                if (query != null) {
                    query.close();
                }
            }
            // The name stays null here when none is found, unlike updateTitleFromUri, which
            // substitutes "".
            videoPlayer.x(uri2.toString(), fileName, true);

            videoPlayer.A();
            updateTitleFromUri(uri2, mediaService);
            updateSession(3);

        }
    }

    /**
     * Records state i, then flushes the dirty parts in a fixed order: actions, playback state,
     * metadata, notification. The last three flags are cleared only when their builder exists, so
     * a missing builder leaves that part dirty for the next call.
     */
    public final void updateSession(int i) {
        MediaSessionService mediaSessionService = mediaService;
        if (mediaSessionService == null) {
            return;
        }
        // A state change also marks actions dirty because which of play and pause is offered
        // depends on the state.
        if (mediaSessionService.state != i) {
            mediaSessionService.state = i;
            mediaSessionService.stateDirty = true;
            mediaSessionService.actionsDirty = true;
        }
        HashMap hashMap = mediaSessionService.notificationActions;
        HashMap hashMap2 = mediaSessionService.playbackActions;
        if (mediaSessionService.actionsDirty) {
            NotificationHelper2 notificationHelper2 = mediaSessionService.notificationBuilder;
            if (notificationHelper2 != null) {
                notificationHelper2.actions.clear();
            }
            long j = 0;
            int[] iArr = new int[3];
            int i2 = 0;
            int i3 = 0;
            String[] actionNames = MediaSessionService.ACTION_NAMES;
            // Walks the six ACTION_NAMES. "play" is kept only in state 2 (paused) and "pause" only
            // in state 3 (playing). Example: in state 3 with both mapped, the mask gets pause's
            // bit and not play's.
            for (int n = 0; n < 6; n++) {
                String str = actionNames[n];
                mediaSessionService.actionFilter.getClass();
                if ((!str.equals("play") || mediaSessionService.state == 2) && (!str.equals("pause") || mediaSessionService.state == 3)) {
                    if (hashMap2.containsKey(str)) {
                        Object o = hashMap2.get(str);
                        o.getClass();
                        j |= ((Number) o).longValue();
                    }
                    if (hashMap.containsKey(str)) {
                        NotificationHelper2 notificationHelper22 = mediaSessionService.notificationBuilder;
                        notificationHelper22.getClass();
                        NotificationAction notificationAction = (NotificationAction) hashMap.get(str);
                        if (notificationAction != null) {
                            notificationHelper22.actions.add(notificationAction);
                        }
                        // i3 advances for each name found in notificationActions, so a recorded
                        // value is that name's position among them. Only the first three compact
                        // names are kept.
                        if (mediaSessionService.compactActionNames.contains(str) && i2 < 3) {
                            iArr[i2] = i3;
                            i2++;
                        }
                        i3++;
                    }
                }
            }
            PlaybackStateCompat.Builder builder = mediaSessionService.stateBuilder;
            if (builder != null) {
                builder.setActions(j);
            }
            MediaStyleHelper mediaStyleHelper = mediaSessionService.mediaStyle;
            if (mediaStyleHelper != null) {
                if (i2 > 0) {
                    // Only the filled slots are copied; when none are filled the compact list is
                    // empty.
                    int[] copyOfRange = Arrays.copyOfRange(iArr, 0, i2);
                    mediaStyleHelper.compactActions = Arrays.copyOf(copyOfRange, copyOfRange.length);
                } else {
                    mediaStyleHelper.compactActions = new int[0];
                }
            }
            // Rebuilt actions force the playback state and the notification to be pushed again.
            mediaSessionService.actionsDirty = false;
            mediaSessionService.stateDirty = true;
            mediaSessionService.notificationDirty = true;
        }
        if (mediaSessionService.stateDirty) {
            PlaybackStateCompat.Builder builder2 = mediaSessionService.stateBuilder;
            if (builder2 != null) {
                // Uses the service's stored position and speed together with the new state.
                builder2.setState(mediaSessionService.state, mediaSessionService.position, mediaSessionService.speed);
                MediaSessionCompat mediaSessionCompat = mediaService.mediaSession;
                mediaSessionCompat.getClass();
                PlaybackStateCompat.Builder builder3 = mediaService.stateBuilder;
                builder3.getClass();
                mediaSessionCompat.setPlaybackState(builder3.build());
                mediaService.stateDirty = false;
            }
        }
        if (mediaService.metadataDirty) {
            MediaMetadataCompat.Builder builder4 = mediaService.metadataBuilder;
            if (builder4 != null) {
                // Album art is always cleared to null, and the duration comes from the service.
                builder4.putString("android.media.metadata.TITLE", mediaService.title).putString("android.media.metadata.ARTIST", mediaService.artist).putString("android.media.metadata.ALBUM", mediaService.album).putBitmap("android.media.metadata.ALBUM_ART", null).putLong("android.media.metadata.DURATION", mediaService.duration);
                MediaSessionCompat mediaSessionCompat2 = mediaService.mediaSession;
                mediaSessionCompat2.getClass();
                MediaMetadataCompat.Builder builder5 = mediaService.metadataBuilder;
                builder5.getClass();
                mediaSessionCompat2.setMetadata(builder5.build());
                mediaService.metadataDirty = false;
            }
        }
        if (mediaService.notificationDirty) {
            NotificationHelper2 notificationHelper3 = mediaService.notificationBuilder;
            if (notificationHelper3 != null) {
                notificationHelper3.contentTitle = NotificationHelper2.limitLength(mediaService.title);
                // After updateTitleFromUri both artist and album are "", so the text becomes " -
                // ".
                notificationHelper3.contentText = NotificationHelper2.limitLength(mediaService.artist + " - " + mediaService.album);
                notificationHelper3.largeIcon = null;
                NotificationManager notificationManager = mediaService.notificationManager;
                notificationManager.getClass();
                NotificationHelper2 notificationHelper4 = mediaService.notificationBuilder;
                notificationHelper4.getClass();
                // Id -1 is reused on each call, so the same notification is replaced.
                notificationManager.notify(-1, notificationHelper4.build());
                mediaService.notificationDirty = false;
            }
        }
    }


    /**
     * Binds when no service is present and background play is on, which is the default.
     * bindService returns before any connection callback can run, so if the service was null, the
     * check below still returns on this call.
     */
    public final void syncServiceState() {

        if (mediaService == null && AppPrefs.prefs.getBoolean(AppPrefs.KEY_BACKGROUND_PLAY, true)) {
            // One connection for every bind, so onDestroy can unbind it.
            if (serviceConnection == null) serviceConnection = new PlayerServiceConnection(this, this);
            // Flag 1 is Context.BIND_AUTO_CREATE.
            bindService(new Intent(this, MediaSessionService.class), serviceConnection, 1);
        }
        MediaSessionService mediaSessionService = mediaService;
        if (mediaSessionService == null) {
            return;
        }
        mediaSessionService.setDuration(videoPlayer.getDuration());
        mediaService.setSpeed(videoPlayer.getSpeed());
        // Player state 2 pushes the position and reports session state 3, and player state 5
        // reports 2. Any other state leaves the session state as it was, though duration and speed
        // were already sent.
        int currentState = videoPlayer.getCurrentState();
        if (currentState == 2) {
            mediaService.setPosition(videoPlayer.getCurrentPositionWhenPlaying());
            updateSession(3);
        } else if (currentState == 5) {
            updateSession(2);
        }

    }

    /**
     * Picks a Settings.Global key by Build.BRAND: a default, one key for a single brand, and
     * another shared by three brands; an empty brand and the first brand checked keep the default.
     * A nonzero value leaves the placeholder alone. Otherwise, including when the key is absent
     * and reads 0, the placeholder is shown at the system navigation_bar_height.
     */
    public final void adjustNavBarPlaceholder() {
        String str = android.os.Build.BRAND;
        str.getClass();
        String str2 = "navigationbar_is_min";
        if (!TextUtils.isEmpty(str) && !str.equalsIgnoreCase("HUAWEI")) {
            if (str.equalsIgnoreCase("XIAOMI")) {
                str2 = "force_fsg_nav_bar";
            } else {
                if (str.equalsIgnoreCase("VIVO") || str.equalsIgnoreCase("OPPO") || str.equalsIgnoreCase("realme")) {
                    str2 = "navigation_gesture_on";
                }
            }
        }
        if (Settings.Global.getInt(getContentResolver(), str2, 0) != 0) {
            return;
        }
        // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int identifier = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        View view = findViewById(R.id.placeholder_virtual_height);
        view.setVisibility(0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(identifier);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Setup runs in this order: layout and cutout mode, player listeners, spinners, bars, speed
     * from the Intent, loop mode, service bind, playlist and index restore, title, seek restore
     * and thumbnail. The player is loaded at the end with its data Uri.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        playMode = AppPrefs.settings.playMode;
        setContentView(R.layout.activity_simple_play);
        if (getWindow() != null) {
            // Display cutout attributes exist only from API 28.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                Logger2.setLayoutInDisplayCutoutMode(attributes, 1);
                getWindow().setAttributes(attributes);
            }
        }

        videoPlayer = findViewById(R.id.video_player);

        ImageView prevBtn = findViewById(R.id.play_previous);
        ImageView nextBtn = findViewById(R.id.play_next);

        videoPlayer.setLockClickListener(new LockClickListener(this));
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setUp(this);
        speedSpinner = findViewById(R.id.speed_spinner);

        playModeSpinner = findViewById(R.id.play_mode);
        playModeSpinner.setSelection(playMode);

        pipButton = findViewById(R.id.pip);

        StatusBarOffset statusBarOffset = new StatusBarOffset(this);
        View view = findViewById(R.id.layout_top);
        TextView view2 = findViewById(R.id.mobile_time);

        // The clock text is set once here and not refreshed in this class.
        view2.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        adjustNavBarPlaceholder();

        a bar = ImmersionBarHolder.INSTANCE.of(this);
        bar.h.d = true;
        bar.m(R.color.view_pager_scrim);
        bar.h(R.color.view_pager_scrim);
        bar.d(4);
        bar.f();
        a.l(getWindow());

        // Runs DelayedAction mode 6 from the top layout 2400 ms later.
        view.postDelayed(new DelayedAction(this, 6), 2400L);

        videoPlayer.playerHolder = new PlayerActivityHolder(this, this);
        Intent intent = getIntent();
        String appConstant = Constants.VALUE;
        // Defaults to "1.0X". Example: "1.5X" found at some array index selects that spinner item,
        // strips the X, parses 1.5f and applies it. A value not in the array leaves the spinner
        // and speed unchanged.
        String as = intent.getStringExtra("default_playback_speed");
        if (as == null || "".equals(as)) {
            as = "1.0X";
        }
        String[] arrayOfString = this.getResources().getStringArray(R.array.speed_array);
        int index = 0;
        for (String s : arrayOfString) {
            if (s.equals(as)) {
                speedSpinner.setSelection(index);
                as = arrayOfString[index]
                        .replaceAll("X", "");
                float speed = Float.parseFloat(as);
                videoPlayer.v(speed, true, true);
                // The speed is also set on the manager's underlying player when one exists.
                BasePlayerManager player = ((PlayerManager) videoPlayer.getGSYVideoManager()).player;
                if (player != null) {
                    player.setSpeed(speed);
                }
                break;
            }
            index++;
        }
        applyLoopMode();
        if (AppPrefs.prefs.getBoolean(AppPrefs.KEY_BACKGROUND_PLAY, true)) {
            // One connection for every bind, so onDestroy can unbind it.
            if (serviceConnection == null) serviceConnection = new PlayerServiceConnection(this, this);
            bindService(new Intent(this, MediaSessionService.class), serviceConnection, 1);
        }

        videoPlayer.setGSYStateUiListener(new LockClickListener(this));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The same margin is applied to the top layout and passed to RotateClickListener, which
        // receives this starting value.
        int topMargin = layoutParams.topMargin = statusBarOffset.height;
        view.setLayoutParams(layoutParams);
        rotateButton = findViewById(R.id.rotate);
        topStatusLayout = findViewById(R.id.layout_top_status);
        // 8 is View.GONE and 0 is View.VISIBLE.
        topStatusLayout.setVisibility(8);
        findViewById(R.id.lock_screen).setVisibility(0);
        videoPlayer.setEnlargeImageRes(R.drawable.player_screen_rotation_24);
        videoPlayer.setReleaseWhenLossAudio(false);
        speedSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
        playModeSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));
        Intent intent2 = getIntent();
        currentUri = intent2.getData();
        String appConstant1 = Constants.VALUE;
        ArrayList arrayList = intent2.getParcelableArrayListExtra("urls");
        // Extras are read under the keys "urls" and "postion" exactly as spelled.
        int intExtra = intent2.getIntExtra("postion", 0);
        // A saved PLAY_INDEX overrides the Intent position; when "urls" is present, the Uri at
        // that index becomes currentUri.
        if (savedInstanceState != null) {
            int i = savedInstanceState.getInt(keyPlayIndex, -1);
            if (i >= 0) {
                if (arrayList != null && arrayList.size() > 0) {
                    System.out.println("SimplePlayerActivity_LOG 恢复index:" + i);
                    currentUri = (Uri) arrayList.get(i);
                }
                intExtra = i;
            }
        }
        ArrayList arrayList2 = playlist;
        // Without "urls", playlist holds only the data Uri, so playNeighbor never finds another
        // entry.
        if (arrayList != null) {
            arrayList2.addAll(arrayList);
        } else {
            arrayList2.add(currentUri);
        }
        videoPlayer.setPlayPosition(intExtra);
        prevBtn.setOnClickListener(new PrevClickListener(this));
        nextBtn.setOnClickListener(new NextClickListener(this));
        pipButton.setVisibility(8);
        Uri uri = currentUri;
        String lastPathSegment;
        if (EqualityUtil.areEqual(uri.getScheme(), "file")) {
            lastPathSegment = uri.getLastPathSegment();
        } else {
            String[] strArr = {"_display_name"};
            Cursor query = getContentResolver().query(uri, strArr, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        lastPathSegment = query.getString(query.getColumnIndexOrThrow("_display_name"));
                    } else {
                        lastPathSegment = null;
                    }
                } catch (Throwable th) {
                    query.close();
                    throw th;
                }
            } else {
                lastPathSegment = null;
            }
            if (query != null) {
                query.close();
            }
        }
        // A null name becomes "" before it reaches the player.
        String str = "";
        if (lastPathSegment != null) {
            str = lastPathSegment;
        }
        String title = currentUri.toString();
        str.toLowerCase();
        ConfigSection section = ConfigHolder.section;
        videoPlayer.x(title, str, true);
        videoPlayer.getTitleTextView().setVisibility(0);
        videoPlayer.getTitleTextView().setMaxLines(1);
        videoPlayer.getBackButton().setVisibility(0);
        videoPlayer.setShowFullAnimation(true);
        rotateButton.setOnClickListener(new RotateClickListener(this, view, layoutParams, view2, topMargin));
        videoPlayer.setVideoAllCallBack(new PlayerActivityHolder(this, this));
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new BackClickListener2(this));
        videoPlayer.setNeedOrientationUtils(true);
        videoPlayer.A();

        // Seeking is done 1000 ms later through SeekRunnable with the saved raw player state, or
        // -1 when absent. A saved position of 0 skips it.
        if (savedInstanceState != null) {
            long seekto = savedInstanceState.getLong(keyCurrentTime, 0L);
            int isplaying = savedInstanceState.getInt(keyIsPlaying, -1);
            if (seekto > 0) {
                System.out.println("SimplePlayerActivity_LOG:seekto" + seekto);
                Handler handler = new Handler();
                handler.postDelayed(new SeekRunnable(this, seekto, isplaying), 1000);
            }
        }

        // Shows the thumbnail for the starting Uri.
        showThumbnail(currentUri);

    }


    /**
     * Cancels the delayed task, empties both queue slots, calls the player's p, releases managers,
     * stops the service, then unbinds only if a connection was ever created.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            videoPlayer.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        queue.scope = null;
        queue.binder = null;
        videoPlayer.p();
        PlayerManager2.releaseAll();
        Service service = mediaService;
        if (service != null) {
            service.stopForeground(true);
            service.stopSelf();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

    }

    /**
     * Calls the player's p only when background play is off; the preference defaults to on.
     */
    @Override
    public final void onPause() {
        super.onPause();
        AppSettings settings = AppPrefs.settings;
        if (!AppPrefs.prefs.getBoolean(AppPrefs.KEY_BACKGROUND_PLAY, true)) {
            videoPlayer.p();

        }
        System.out.println("SimplePlayerActivity_LOG 执行onPause");
    }

    /**
     * Saved values are read in onCreate from savedInstanceState, not here.
     */
    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Saves position, raw player state and the first index equal to currentUri. When no entry
     * matches, no index is written, and onCreate falls back to the "postion" extra.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        System.out.println("SimplePlayerActivity_LOG: 保存进度" + videoPlayer.getCurrentPositionWhenPlaying());
        long currentPos = videoPlayer.getCurrentPositionWhenPlaying();
        bundle.putLong(keyCurrentTime, currentPos);
        int playstatus = videoPlayer.getCurrentState();
        bundle.putInt(keyIsPlaying, playstatus);
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).equals(currentUri)) {
                System.out.println("SimplePlayerActivity_LOG: 保存进度: index" + i);
                bundle.putInt(keyPlayIndex, i);
                break;
            }
        }
        super.onSaveInstanceState(bundle);
    }


    /**
     * Only logs the position; playback is left as it is.
     */
    @Override
    public final void onStop() {
        super.onStop();
        System.out.println("SimplePlayerActivity_LOG 执行stop:" + videoPlayer.getCurrentPositionWhenPlaying());
    }

}
