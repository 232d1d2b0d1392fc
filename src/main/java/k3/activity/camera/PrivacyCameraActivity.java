/*
 * Runs a camera screen that either answers a launcher's create-shortcut request or shows a live
 * camera preview with capture, flash and lens-switch controls. onCreate picks the path. A
 * CREATE_SHORTCUT action returns a shortcut result and finishes. A normal or shortcut launch
 * inflates the layout, builds the view binding and adds a CameraPreviewFragment configured with
 * the output folder. The binding, fragment and orientation listener are created in onCreate and
 * then read by the click listeners, the lifecycle methods and resetFlashMenu, so onCreate must
 * complete the preview path before onResume and onPause run. Volume-key presses close the screen
 * or post a local broadcast, and onStart launches a startup task on every start.
 */
package k3.activity.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.BackStackRecord;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;
import com.cytano.gallery.preview.R;
import com.zenglb.camerax.main.CaptureButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import unnamed.AppSettings;
import unnamed.DefaultDispatchers;
import unnamed.EqualityUtil;
import unnamed.ViewLookup;
import unnamed.CoroutineScope2;
import unnamed.BaseActivity2;
import unnamed.StartupTask;
import unnamed.ShortcutIntentFactory;
import unnamed.FlushClickListener;
import unnamed.ImmersionBarHolder;
import unnamed.BroadcastHandler;
import unnamed.ShortcutBuilder;
import unnamed.TaskDescriptionBuilder;
import unnamed.TipClickListener;
import unnamed.CameraCallbacks;
import unnamed.ShortcutLogger;
import unnamed.AddressFormatter;
import unnamed.SwitchClickListener;
import unnamed.OutputConfig;
import unnamed.AppPrefs;
import unnamed.FlashOnClickListener;
import unnamed.DeviceOrientationListener;
import unnamed.FlashOffClickListener;
import unnamed.CoroutineLauncher;
import unnamed.CameraConfig;
import unnamed.ErrorReporter2;
import unnamed.ActivityBinding;
import unnamed.PermissionDialog;
import unnamed.FlashAutoClickListener;
import unnamed.BroadcastMessage;
import unnamed.CameraPreviewFragment;
import unnamed.FlashAllOnClickListener;
import unnamed.PhotoViewClickListener;
import unnamed.CameraEventListener;
import unnamed.DispatcherProvider;
import unnamed.LocalBroadcaster;
import unnamed.StorageUtils;
import unnamed.ReceiverFilter;
import unnamed.ComponentFragmentManager;
import unnamed.SchedulerDispatcher;
import unnamed.LifecycleScopes;

/**
 * Implements CameraCallbacks with an empty onCameraReady and an isCameraBusy that always answers
 * false. The camera itself is driven by the CameraPreviewFragment that this activity hosts in
 * R.id.fragment_container.
 */
public final class PrivacyCameraActivity extends BaseActivity2 implements CameraCallbacks {
    /**
     * Set once in onCreate, after every required view has been found. It is read through
     * getBinding, which reports an uninitialized field instead of handing back null.
     */
    public ActivityBinding binding;
    /**
     * Built in the constructor as a "Camera" child of StorageUtils.getRootDir(), so it is fixed
     * for the activity's life and becomes the output path given to the preview fragment.
     */
    public final File outputDir;
    /**
     * Created in onCreate, given the camera config as its arguments and added to the fragment
     * container; it also receives a CameraEventListener as its cameraListener.
     */
    public CameraPreviewFragment cameraFragment;
    /**
     * Created at the end of the preview path of onCreate; onResume and onPause treat a null value
     * as an uninitialized field.
     */
    public DeviceOrientationListener orientationListener;
    /**
     * True when the launch intent carries the "isShortCut" extra that the shortcut built in
     * onCreate puts on its intent; it is refreshed on every onNewIntent.
     */
    public boolean isShortCut;
    /**
     * Static reference to a shortcut-launched activity. It is assigned only when isShortCut is
     * true, so a normal launch leaves it unchanged.
     */
    public static PrivacyCameraActivity instance;
    public long timestamp;
    public Handler handler;

    public PrivacyCameraActivity() {
        StorageUtils storageUtils = StorageUtils.INSTANCE;
        File storageDir = StorageUtils.getRootDir();
        this.outputDir = new File(storageDir, "Camera");
    }

    /**
     * Shows the image at uri as a round thumbnail on the button and stores uri in the button's
     * tag, so the shown source can be read back from the view. Disk caching is off and the memory
     * cache is skipped, so Glide loads from uri on each call and a new file written at the same
     * uri is not served from a cached copy.
     */
    public static void loadThumbnail(ImageButton imageButton, Context context, String uri) {
        imageButton.setTag(uri);
        Glide.with(context)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .encodeQuality(100)
                .skipMemoryCache(true)
                .circleCrop()
                .into(imageButton);
    }

    @Override
    public final void onCameraReady() {
    }

    /**
     * Always false, so a caller asking through CameraCallbacks never sees the camera as busy.
     */
    @Override
    public final boolean isCameraBusy() {
        return false;
    }

    /**
     * Returns the binding, or reports "binding" through EqualityUtil.throwUninitialized while
     * onCreate has not set it yet; the throw null after that call is reached only if the call
     * returns.
     */
    public final ActivityBinding getBinding() {
        ActivityBinding activityBinding = this.binding;
        if (activityBinding == null) {
            EqualityUtil.throwUninitialized("binding");
            throw null;
        }
        return activityBinding;
    }

    /**
     * Puts the flash menu back in its closed look: all four option labels return to white, the
     * option strip is hidden with INVISIBLE so it keeps its layout space, and the lens switch
     * button is shown again.
     */
    public final void resetFlashMenu() {
        ((AppCompatTextView) getBinding().flashOn).setTextColor(getResources().getColor(R.color.white));
        ((AppCompatTextView) getBinding().flashOff).setTextColor(getResources().getColor(R.color.white));
        ((AppCompatTextView) getBinding().flashAuto).setTextColor(getResources().getColor(R.color.white));
        ((AppCompatTextView) getBinding().flashAllOn).setTextColor(getResources().getColor(R.color.white));
        ((HorizontalScrollView) getBinding().flashLayout).setVisibility(View.INVISIBLE);
        ((AppCompatImageButton) getBinding().switchButton).setVisibility(View.VISIBLE);
    }

    /**
     * An empty array returns without creating a dialog; otherwise the same array of denied
     * permissions goes to both the dialog and its CameraEventListener.
     */
    public final void showPermissionDialog(String[] deniedPermissions) {
        if (deniedPermissions.length == 0) {
            return;
        }
        PermissionDialog dialog = new PermissionDialog(this, deniedPermissions, new CameraEventListener(this, deniedPermissions));
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launchers send CREATE_SHORTCUT to ask for a shortcut; that case builds the shortcut
        // result and finishes without inflating any UI.
        String action = getIntent().getAction();
        if (EqualityUtil.areEqual(action, "android.intent.action.CREATE_SHORTCUT")) {
            // The shortcut intent reopens this activity with the MAIN action and the "isShortCut"
            // extra, which the non-shortcut branch below reads back.
            Intent intent = new Intent(this, PrivacyCameraActivity.class)
                    .setAction("android.intent.action.MAIN");

            AppSettings appSettings = AppPrefs.settings;
            // Keeps the shortcut's task out of the recents screen when the setting is on.
            if (AppPrefs.prefs.getBoolean(AppPrefs.hideFromRecentsKey, false)) {
                intent.addFlags(8388608);
            }
            intent.putExtra("isShortCut", true);

            // The shortcut handed back to the launcher is described by the id "toggle", the
            // privacy_camera icon and the R.string.camera label.
            ShortcutBuilder shortcutBuilder = new ShortcutBuilder();
            shortcutBuilder.context = this;
            shortcutBuilder.id = "toggle";
            shortcutBuilder.intents = new Intent[]{ intent };
            shortcutBuilder.icon = IconCompat.createWithResource(getResources(), getPackageName(), R.mipmap.privacy_camera);
            String shortLabel = getString(R.string.camera);
            shortcutBuilder.shortLabel = shortLabel;
            // An empty label, or an intent array with no entries, is logged through
            // ShortcutLogger, and onCreate returns before setResult or finish is called.
            if (TextUtils.isEmpty(shortLabel)) {
                ShortcutLogger.error("Shortcut must have a non-empty label");
                return;
            }

            if (shortcutBuilder.intents == null || shortcutBuilder.intents.length == 0) {
                ShortcutLogger.error("Shortcut must have an intent");
                return;
            }

            // ShortcutIntentFactory turns the builder into the result intent. RESULT_OK together
            // with finish hands that intent to the caller and ends this launch.
            Intent createIntent = ShortcutIntentFactory.createShortcutResultIntent(this, shortcutBuilder);
            setResult(Activity.RESULT_OK, createIntent);
            finish();
            return;
        }
        // Only launches made through the shortcut get a custom task description and become the
        // static instance.
        this.isShortCut = getIntent().getBooleanExtra("isShortCut", false);
        if (this.isShortCut) {
            String label = getResources().getString(R.string.camera);
            int iconId = R.mipmap.privacy_camera;

            ActivityManager.TaskDescription ta;
            // API 33 and up uses the builder, and 28 to 32 use the constructor taking a label and
            // an icon resource id. Earlier versions get only the label, because that int-icon
            // constructor does not exist there.
            if (Build.VERSION.SDK_INT >= 33) {
                ta = TaskDescriptionBuilder.newBuilder().setIcon(iconId).setLabel(label).build();
            } else if (Build.VERSION.SDK_INT >= 28) {
                ta = new ActivityManager.TaskDescription(label, iconId);
            } else {
                ta = new ActivityManager.TaskDescription(label);
            }
            setTaskDescription(ta);
            // The static instance is cleared in onDestroy while it still refers to this activity.
            instance = this;
        }
        // Inflated without a parent; the root becomes the content view only after every required
        // child has been found.
        View inflate = getLayoutInflater().inflate(R.layout.activity_uat, null, false);

        // i holds the id of the view being looked up, for the error report when it is missing.
        int i = R.id.camera_control_layout;
        // Each lookup first sets i to the id it is about to check, so a null lookup falls straight
        // through the nesting to the failure report with that id. For example, a missing
        // flash_auto leaves i equal to R.id.flash_auto, and the message names that resource. From
        // setting_layout onward, i is set in the else branches instead, with the same effect.
        if (((ConstraintLayout) ViewLookup.findChildViewById(inflate, R.id.camera_control_layout)) != null) {
            i = R.id.capture_btn;
            CaptureButton captureButton = (CaptureButton) ViewLookup.findChildViewById(inflate, R.id.capture_btn);
            if (captureButton != null) {
                i = R.id.flash_all_on;
                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewLookup.findChildViewById(inflate, R.id.flash_all_on);
                if (appCompatTextView != null) {
                    i = R.id.flash_auto;
                    AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewLookup.findChildViewById(inflate, R.id.flash_auto);
                    if (appCompatTextView2 != null) {
                        i = R.id.flash_layout;
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewLookup.findChildViewById(inflate, R.id.flash_layout);
                        if (horizontalScrollView != null) {
                            i = R.id.flash_off;
                            AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewLookup.findChildViewById(inflate, R.id.flash_off);
                            if (appCompatTextView3 != null) {
                                i = R.id.flash_on;
                                AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewLookup.findChildViewById(inflate, R.id.flash_on);
                                if (appCompatTextView4 != null) {
                                    i = R.id.flush_btn;
                                    AppCompatImageView appCompatImageView = (AppCompatImageView) ViewLookup.findChildViewById(inflate, R.id.flush_btn);
                                    if (appCompatImageView != null) {
                                        i = R.id.fragment_container;
                                        if (((FrameLayout) ViewLookup.findChildViewById(inflate, R.id.fragment_container)) != null) {
                                            i = R.id.photo_view_btn;
                                            AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewLookup.findChildViewById(inflate, R.id.photo_view_btn);
                                            if (appCompatImageButton != null) {
                                                i = R.id.privacy_camera_tip;
                                                AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) ViewLookup.findChildViewById(inflate, R.id.privacy_camera_tip);
                                                if (appCompatImageButton2 != null) {
                                                    // The inflated root itself is the ConstraintLayout
                                                    // that is stored as the binding root.
                                                    ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                                                    // setting_layout, like camera_control_layout and
                                                    // fragment_container, is only checked for presence
                                                    // and is not kept in the binding.
                                                    if (((ConstraintLayout) ViewLookup.findChildViewById(inflate, R.id.setting_layout)) != null) {
                                                        AppCompatImageButton appCompatImageButton3 = (AppCompatImageButton) ViewLookup.findChildViewById(inflate, R.id.switch_btn);
                                                        if (appCompatImageButton3 != null) {
                                                            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewLookup.findChildViewById(inflate, R.id.switch_btn1);
                                                            if (appCompatImageView2 != null) {
                                                                AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewLookup.findChildViewById(inflate, R.id.token_time);
                                                                if (appCompatTextView5 != null) {
                                                                    // The binding is filled only after every lookup has
                                                                    // succeeded, so the binding assigned here has every
                                                                    // field set.
                                                                    ActivityBinding activityBinding = new ActivityBinding(0);
                                                                    activityBinding.root = constraintLayout;
                                                                    activityBinding.captureButton = captureButton;
                                                                    activityBinding.flashAllOn = appCompatTextView;
                                                                    activityBinding.flashAuto = appCompatTextView2;
                                                                    activityBinding.flashLayout = horizontalScrollView;
                                                                    activityBinding.flashOff = appCompatTextView3;
                                                                    activityBinding.flashOn = appCompatTextView4;
                                                                    activityBinding.flushButton = appCompatImageView;
                                                                    activityBinding.photoViewButton = appCompatImageButton;
                                                                    activityBinding.tipButton = appCompatImageButton2;
                                                                    activityBinding.switchButton = appCompatImageButton3;
                                                                    activityBinding.tokenTime = appCompatTextView5;
                                                                    this.binding = activityBinding;
                                                                    setContentView((ConstraintLayout) getBinding().root);
                                                                    // The output path is formed by
                                                                    // AddressFormatter.concat from outputDir's absolute
                                                                    // path and "/". It reaches the fragment inside
                                                                    // OutputConfig and CameraConfig under the
                                                                    // "camera_config" argument key, set before the
                                                                    // fragment is added.
                                                                    String pathString = AddressFormatter.concat(this.outputDir.getAbsolutePath(), "/");
                                                                    OutputConfig outputConfig = new OutputConfig();
                                                                    outputConfig.outputPath = pathString;
                                                                    CameraConfig cameraConfig = new CameraConfig(outputConfig);
                                                                    CameraPreviewFragment cameraFragment = new CameraPreviewFragment();
                                                                    Bundle args = new Bundle();
                                                                    args.putParcelable("camera_config", cameraConfig);
                                                                    cameraFragment.setArguments(args);
                                                                    this.cameraFragment = cameraFragment;

                                                                    // The fragment goes into R.id.fragment_container
                                                                    // through a BackStackRecord built on the support
                                                                    // fragment manager.
                                                                    ComponentFragmentManager fm = getSupportFragmentManager();
                                                                    BackStackRecord transaction = new BackStackRecord(fm);
                                                                    CameraPreviewFragment cameraFragment2 = this.cameraFragment;
                                                                    if (cameraFragment2 != null) {
                                                                        transaction.k(R.id.fragment_container, cameraFragment2, null);
                                                                        transaction.f();
                                                                        ((CaptureButton) getBinding().captureButton).setCaptureListener(new CameraEventListener(this));
                                                                        CameraPreviewFragment cameraFragment3 = this.cameraFragment;
                                                                        if (cameraFragment3 != null) {
                                                                            cameraFragment3.cameraListener = new CameraEventListener(this);
                                                                            ((AppCompatImageView) getBinding().flushButton).setOnClickListener(new FlushClickListener(this));
                                                                            ((AppCompatImageButton) getBinding().tipButton).setOnClickListener(new TipClickListener());
                                                                            ((AppCompatImageButton) getBinding().switchButton).setOnClickListener(new SwitchClickListener(this));
                                                                            ((AppCompatTextView) getBinding().flashOn).setOnClickListener(new FlashOnClickListener(this));
                                                                            ((AppCompatTextView) getBinding().flashOff).setOnClickListener(new FlashOffClickListener(this));
                                                                            ((AppCompatTextView) getBinding().flashAuto).setOnClickListener(new FlashAutoClickListener(this));
                                                                            ((AppCompatTextView) getBinding().flashAllOn).setOnClickListener(new FlashAllOnClickListener(this));
                                                                            ((AppCompatImageButton) getBinding().photoViewButton).setOnClickListener(new PhotoViewClickListener(this, this));
                                                                            // The orientation listener is created only here,
                                                                            // with the base context, so onResume and onPause
                                                                            // depend on onCreate reaching this point.
                                                                            Context context = getBaseContext();
                                                                            this.orientationListener = new DeviceOrientationListener(context, 1);

                                                                            // ImmersionBar for this activity is configured and
                                                                            // applied last, after the content view exists.
                                                                            ImmersionBar immersionBar = ImmersionBarHolder.retriever.get(this);
                                                                            immersionBar.h.d = true;
                                                                            immersionBar.d(1);
                                                                            immersionBar.f();
                                                                            return;
                                                                        }
                                                                        // Reached only when the cameraFragment field is null
                                                                        // at this point; the error names the field
                                                                        // "cameraXFragment".
                                                                        EqualityUtil.throwUninitialized("cameraXFragment");
                                                                        throw null;
                                                                    }
                                                                    EqualityUtil.throwUninitialized("cameraXFragment");
                                                                    throw null;
                                                                }
                                                                i = R.id.token_time;
                                                            } else {
                                                                i = R.id.switch_btn1;
                                                            }
                                                        } else {
                                                            i = R.id.switch_btn;
                                                        }
                                                    } else {
                                                        i = R.id.setting_layout;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any required view is missing; the message carries the full resource
        // name of the id left in i.
        ErrorReporter2.fail("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The identity check stops an older activity, destroyed after a newer shortcut launch has
        // replaced instance, from clearing the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    // Volume up closes the camera; volume down is sent out as a local broadcast.
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 24) {
            if (keyCode == 25) {
                // The key code travels in the "key_camera_event_extra" extra of an intent with the
                // action "key_camera_event_action".
                Intent intent = new Intent("key_camera_event_action");
                intent.putExtra("key_camera_event_extra", keyCode);

                LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(this);

                // Matching and queueing happen while holding localBroadcaster.receivers as the
                // lock.
                synchronized (localBroadcaster.receivers) {
                    String action = intent.getAction();
                    String resolvedType = intent.resolveTypeIfNeeded(((Context) localBroadcaster.appContext).getContentResolver());
                    Uri data = intent.getData();
                    String scheme = intent.getScheme();
                    Set<String> categories = intent.getCategories();
                    int flags = intent.getFlags();
                    // Bit 8 of the intent flags turns on verbose "LocalBroadcastManager" logging
                    // for each matching step below.
                    boolean isDebug = (flags & 8) != 0;

                    if (isDebug) {
                        Log.v("LocalBroadcastManager", "Resolving type " + resolvedType + " scheme " + scheme + " of intent " + intent);
                    }

                    // Filters are looked up by the intent's action. If there is no list for that
                    // action, no receiver gets the intent, and the key press is still consumed.
                    ArrayList<ReceiverFilter> entry = (ArrayList) ((HashMap) localBroadcaster.actions).get(intent.getAction());
                    if (entry != null) {
                        if (isDebug) Log.v("LocalBroadcastManager", "Action list: " + entry);
                        ArrayList receivers = null;

                        for (int i = 0; i < entry.size(); ++i) {
                            ReceiverFilter receiverFilter = entry.get(i);
                            if (isDebug) Log.v("LocalBroadcastManager", "Matching against filter " + receiverFilter.filter);

                            // A filter already marked broadcasting is skipped, so the same entry
                            // is not added twice to one delivery; each matching filter is
                            // collected and marked.
                            if (receiverFilter.broadcasting) {
                                if (isDebug) Log.v("LocalBroadcastManager", "  Filter's target already added");
                            } else {
                                // match returns a non-negative value on success. Negative values
                                // are the IntentFilter NO_MATCH codes, which are turned into a
                                // reason only for the log.
                                int match = receiverFilter.filter.match(action, resolvedType, scheme, data, categories, "LocalBroadcastManager");
                                if (match >= 0) {
                                    if (isDebug) Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                                    if (receivers == null) receivers = new ArrayList();
                                    receivers.add(receiverFilter);
                                    receiverFilter.broadcasting = true;
                                } else if (isDebug) {
                                    String reason = match != IntentFilter.NO_MATCH_CATEGORY ? (match != IntentFilter.NO_MATCH_ACTION ? (match != IntentFilter.NO_MATCH_DATA ? (match != IntentFilter.NO_MATCH_TYPE ? "unknown reason" : "type") : "data") : "action") : "category";
                                    Log.v("LocalBroadcastManager", "  Filter did not match: " + reason);
                                }
                            }
                        }

                        // The broadcasting marks are reset after collection so the next send
                        // starts clean. Then one BroadcastMessage holding the intent and the
                        // matched filters is queued in pendingBroadcasts.
                        if (receivers != null) {
                            for (int i = 0; i < receivers.size(); ++i) {
                                ReceiverFilter filter = (ReceiverFilter) receivers.get(i);
                                filter.broadcasting = false;
                            }

                            ArrayList queue = (ArrayList) localBroadcaster.pendingBroadcasts;
                            BroadcastMessage br = new BroadcastMessage(6, intent, receivers);
                            queue.add(br);

                            BroadcastHandler handler = (BroadcastHandler) localBroadcaster.handler;
                            // Message 1 is sent only when none is already waiting, so several
                            // queued broadcasts can wait behind a single pending handler message.
                            if (!handler.hasMessages(1)) {
                                handler = (BroadcastHandler) localBroadcaster.handler;
                                handler.sendEmptyMessage(1);
                            }

                            return true;
                        }
                    }
                    // Returned even when no receiver matched, so volume down never reaches the
                    // default key handling.
                    return true;
                }
            }
            // Any key other than the two handled codes goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        // Finishing and returning true consumes the volume-up press.
        finish();
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here, and only the flag is refreshed. The task description and
        // instance are not touched.
        this.isShortCut = intent.getBooleanExtra("isShortCut", false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        DeviceOrientationListener orientationListener1 = this.orientationListener;
        if (orientationListener1 != null) {
            orientationListener1.disable();
        } else {
            EqualityUtil.throwUninitialized("mOrientationListener");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        DeviceOrientationListener orientationListener1 = this.orientationListener;
        if (orientationListener1 != null) {
            if (orientationListener1.canDetectOrientation()) {
                DeviceOrientationListener orientationListener2 = this.orientationListener;
                if (orientationListener2 != null) {
                    orientationListener2.enable();
                } else {
                    EqualityUtil.throwUninitialized("mOrientationListener");
                    throw null;
                }
            } else {
                DeviceOrientationListener orientationListener3 = this.orientationListener;
                if (orientationListener3 != null) {
                    orientationListener3.disable();
                } else {
                    EqualityUtil.throwUninitialized("mOrientationListener");
                    throw null;
                }
            }
        } else {
            EqualityUtil.throwUninitialized("mOrientationListener");
            throw null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        CoroutineScope2 lifecycleScope = LifecycleScopes.lifecycleScope(this);

        SchedulerDispatcher defaultDispatcher = DispatcherProvider.defaultDispatcher;

        StartupTask task = new StartupTask(this, null, 14);
        CoroutineLauncher.launch(lifecycleScope, DefaultDispatchers.dispatcher, null, task, 2);
    }
}
