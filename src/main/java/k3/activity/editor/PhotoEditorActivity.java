package k3.activity.editor;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.cytano.gallery.preview.R;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ArrayUtils;
import unnamed.BackCallback;
import unnamed.ClassRefs;
import unnamed.CoroutineLauncher;
import unnamed.EditorJob;
import unnamed.EditorState;
import unnamed.ErrorUtils;
import unnamed.LifecycleScopes;
import unnamed.LocalBroadcaster;
import unnamed.PermissionCallback;
import unnamed.PermissionResult;
import unnamed.PermissionState;
import unnamed.PhotoEditorViewModel;
import unnamed.PhotoEditorViewModelProducer;
import unnamed.PrefUtils;
import unnamed.PrivacyManager;
import unnamed.RangeUtils;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.StorageAccess;

/**
 * Crop screen whose result goes to PhotoEditorViewModel.save. The overwrite choice survives
 * recreation.
 */
public final class PhotoEditorActivity
        extends UCropActivity {
    public static final int NO_VALUE = 0;

    public boolean overwrite;
    public boolean saveRequested;
    public final LocalBroadcaster viewModel = new LocalBroadcaster(ClassRefs.get(PhotoEditorViewModel.class), new PhotoEditorViewModelProducer(this, 1), new PhotoEditorViewModelProducer(this, 0), new PhotoEditorViewModelProducer(this, 2));
    public final BackCallback resultCallback = new BackCallback();
    public final ResultLauncher cropLauncher = (ResultLauncher) this.registerForActivityResult(new ResultContract(4), new ResultCallback(this, 6));


    public final PhotoEditorViewModel getViewModel() {
        return (PhotoEditorViewModel) this.viewModel.getValue();
    }

    public static final void saveWithoutOverwrite(PhotoEditorActivity activity) {
        // Calls UCropActivity's save directly, skipping this class's J guard and the permission
        // step in startSave.
        activity.overwrite = false;
        activity.performSuperSave();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {
            this.overwrite = savedInstanceState != null ? savedInstanceState.getBoolean("overwrite") : false;
            PhotoEditorViewModel model = this.getViewModel();
            Parcelable originalExtra = this.getIntent().getParcelableExtra("editor.original_uri");
            // Both the original URI extra and an output URI with a path are required; without
            // either, ErrorUtils.fail runs and setup stops.
            if (originalExtra == null) {
                ErrorUtils.fail("Required value was null.");
                return;
            }
            Uri originalUri = (Uri) originalExtra;
            Uri parcelableExtra = (Uri) this.getIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri");
            String path;
            if (parcelableExtra != null) {
                path = parcelableExtra.getPath();
            } else {
                path = null;
            }
            if (path == null) {
                ErrorUtils.fail("Required value was null.");
                return;
            }
            File outputFile = new File(path);
            model.originalUri = originalUri;
            model.outputFile = outputFile;
            this.getOnBackPressedDispatcher().addCallback(this, this.resultCallback);
            CoroutineLauncher.launch(LifecycleScopes.lifecycleScope(this), null, null, new EditorJob(this, null, 1), 3);
            EditorState state = EditorState.IDLE;
            // Recreated during a save while the model is back at IDLE, the save resumes with the
            // stored overwrite choice.
            if (savedInstanceState != null && savedInstanceState.getBoolean("publishing") && this.getViewModel().state.getValue() == state) {
                this.getViewModel().save(this.overwrite, false);
            } else if (this.getViewModel().state.getValue() == state) {
                File workFile = this.getViewModel().workFile();
                File parentFile = workFile.getParentFile();
                String withSuffix = AddressFormatter.withSuffix(workFile.getName(), ".original");
                File backupFile = new File(parentFile, withSuffix);
                // A leftover file named after the work file with ".original" added makes the
                // editor show editor_overwrite_failed_backup.
                if (backupFile.exists()) {
                    this.getViewModel().showError(R.string.editor_overwrite_failed_backup);
                }
            }
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        outState.putBoolean("overwrite", this.overwrite);
        Object state = this.getViewModel().state.getValue();
        // publishing uses the same three states as N().
        outState.putBoolean("publishing", ArrayUtils.listOf(new EditorState[]{EditorState.SAVING, EditorState.CONSENT, EditorState.WAITING_CONSENT}).contains(state));
        super.onSaveInstanceState(outState);
    }

    // Starts the save job once, only while the editor is idle
    @Override
    public final void J() {
        if (this.L == null && !this.K && getViewModel().state.getValue() == EditorState.IDLE) {
            // saveRequested is never reset here, so the job is launched at most once per instance.
            boolean alreadyRequested = this.saveRequested;
            this.saveRequested = true;
            if (!alreadyRequested) {
                CoroutineLauncher.launch(LifecycleScopes.lifecycleScope(this), null, null, new EditorJob(this, null, 0), 3);
            }
        }

    }

    @Override
    public final void setResultUri(Uri resultUri, float cropDegrees, int cropRatioX, int cropRatioY, int width, int height) {
        resultUri.getClass();
        this.getViewModel().save(this.overwrite, false);
    }

    @Override
    public final int M() {
        AppSettings settings = AppPrefs.settings;
        // Brush width is kept within 0..72. A stored 90 reads as 72.
        return RangeUtils.clamp(AppPrefs.preferences.getInt("editor_brush_width_progress", 0), 0, 72);
    }

    @Override
    public final void P(int width) {
        AppSettings settings = AppPrefs.settings;
        // Writes only when the value differs, and always stores the clamped width.
        if (RangeUtils.clamp(AppPrefs.preferences.getInt("editor_brush_width_progress", 0), 0, 72) != width) {
            AppPrefs.preferences.putInt("editor_brush_width_progress", RangeUtils.clamp(width, 0, 72));
        }
    }

    @Override
    public final boolean N() {
        Object state = this.getViewModel().state.getValue();
        return ArrayUtils.listOf(new EditorState[]{EditorState.SAVING, EditorState.CONSENT, EditorState.WAITING_CONSENT}).contains(state);
    }

    @Override
    public final void setResultError(Throwable error) {
        this.getViewModel().showError(R.string.editor_save_failed);
    }

    public final void startSave(boolean overwrite) {
        // Ignored while L is set or K is true, the same guard J uses.
        if (this.L == null && !this.K) {
            // Saving a copy below Android 10 needs the storage permission first
            if (!overwrite && Build.VERSION.SDK_INT < 29) {
                PermissionState permissionState = StorageAccess.state;
                StorageAccess.request(this, PrefUtils.storagePermissions(PrivacyManager.getPrefs()), new PermissionCallback(9), new PermissionResult(this, 5));
            } else {
                // overwrite is recorded before super.J so setResultUri saves with this choice.
                this.overwrite = overwrite;
                super.J();
            }

        }
    }

    private void performSuperSave() {
        super.J();
    }
}
