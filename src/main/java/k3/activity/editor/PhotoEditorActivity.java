/*
 * Extends the uCrop screen so that saving goes through PhotoEditorViewModel, which gets the
 * original URI and output file from the intent extras. The overwrite flag chooses between
 * replacing the original and saving a copy. The view model's state flow decides isSaving and what
 * is persisted across recreation. startSave runs uCrop's own crop, and its result reaches
 * setResultUri, which asks the view model to save. The overridden cropAndSaveImage instead
 * launches EditorJob once while the editor is idle. cropLauncher passes intent-sender result codes
 * to EditorJob.consentResult.
 */
package k3.activity.editor;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.cytano.gallery.preview.R;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.Arrays;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelLazy;

import app.config.AppConfig;
import app.config.SettingsStore;
import com.hjq.permissions.XXPermissions;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class PhotoEditorActivity
        extends UCropActivity {
    public static final int NO_VALUE = 0;

    /**
     * Kept across recreation through the "overwrite" bundle key.
     */
    public boolean overwrite;
    /**
     * Set the first time cropAndSaveImage passes its checks. This class never clears it, so
     * EditorJob mode 0 starts at most once per instance.
     */
    public boolean saveRequested;
    public final ViewModelLazy<PhotoEditorViewModel> viewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(PhotoEditorViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
    public final BackCallback resultCallback = new BackCallback();
    public final ActivityResultLauncher<IntentSenderRequest> cropLauncher = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), r -> EditorJob.consentResult(this, r.getResultCode()));


    public final PhotoEditorViewModel getViewModel() {
        return (PhotoEditorViewModel) this.viewModel.getValue();
    }

    /**
     * Reached from the permission callback once all media permissions are granted. It forces copy
     * mode and then runs uCrop's crop.
     */
    public static final void saveWithoutOverwrite(PhotoEditorActivity activity) {
        activity.overwrite = false;
        activity.performSuperSave();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when super.onCreate has already started finishing the activity.
        if (!this.isFinishing()) {
            this.overwrite = savedInstanceState != null ? savedInstanceState.getBoolean("overwrite") : false;
            PhotoEditorViewModel model = this.getViewModel();
            // Both the original URI and the uCrop output URI path are required. Either one missing
            // throws IllegalArgumentException.
            Parcelable originalExtra = this.getIntent().getParcelableExtra("editor.original_uri");
            if (originalExtra == null) {
                throw new IllegalArgumentException("Required value was null.");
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
                throw new IllegalArgumentException("Required value was null.");
            }
            File outputFile = new File(path);
            model.originalUri = originalUri;
            model.outputFile = outputFile;
            this.getOnBackPressedDispatcher().addCallback(this, this.resultCallback);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EditorJob(this, null, 1));
            EditorState state = EditorState.IDLE;
            // A save that was publishing before recreation is restarted if the view model came
            // back IDLE. Otherwise, an idle editor that still has "<work file>.original", such as
            // photo.jpg.original next to photo.jpg, reports that the overwrite backup failed.
            if (savedInstanceState != null && savedInstanceState.getBoolean("publishing") && this.getViewModel().state.getValue() == state) {
                this.getViewModel().save(this.overwrite, false);
            } else if (this.getViewModel().state.getValue() == state) {
                File workFile = this.getViewModel().workFile();
                File parentFile = workFile.getParentFile();
                String withSuffix = workFile.getName() + ".original";
                File backupFile = new File(parentFile, withSuffix);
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
        // "publishing" is true for the same three states that isSaving checks.
        outState.putBoolean("publishing", Arrays.asList(new EditorState[]{EditorState.SAVING, EditorState.CONSENT, EditorState.WAITING_CONSENT}).contains(state));
        super.onSaveInstanceState(outState);
    }

    // Starts the save job once, only while the editor is idle
    @Override
    public final void cropAndSaveImage() {
        if (!this.mShowLoader && getViewModel().state.getValue() == EditorState.IDLE) {
            boolean alreadyRequested = this.saveRequested;
            this.saveRequested = true;
            if (!alreadyRequested) {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EditorJob(this, null, 0));
            }
        }

    }

    @Override
    public final void setResultUri(Uri resultUri, float cropDegrees, int cropRatioX, int cropRatioY, int width, int height) {
        resultUri.getClass();
        this.getViewModel().save(this.overwrite, false);
    }

    public final int getBrushWidth() {
        // The stored value is clamped to 0..72. For example, a stored 90 reads as 72.
        return RangesKt.coerceIn(SettingsStore.store.getInt("editor_brush_width_progress", 0), 0, 72);
    }

    public final void setBrushWidth(int width) {
        // Writes only when the clamped stored value differs, and the new value is also clamped.
        // For example, 100 is saved as 72.
        if (RangesKt.coerceIn(SettingsStore.store.getInt("editor_brush_width_progress", 0), 0, 72) != width) {
            SettingsStore.store.putInt("editor_brush_width_progress", RangesKt.coerceIn(width, 0, 72));
        }
    }

    @Override
    public final boolean isSaving() {
        Object state = this.getViewModel().state.getValue();
        return Arrays.asList(new EditorState[]{EditorState.SAVING, EditorState.CONSENT, EditorState.WAITING_CONSENT}).contains(state);
    }

    @Override
    public final void setResultError(Throwable error) {
        this.getViewModel().showError(R.string.editor_save_failed);
    }

    /**
     * Ignored while uCrop's loader is showing. Saving a copy below API 29 goes through the
     * permission request. Overwriting, or running on API 29 and later, records the flag and crops
     * straight away.
     */
    public final void startSave(boolean overwrite) {
        if (!this.mShowLoader) {
            // Saving a copy below Android 10 needs the storage permission first
            if (!overwrite && Build.VERSION.SDK_INT < 29) {
                XXPermissions.with(this).permission(AppConfig.INSTANCE.getMediaPermissions()).request((perms, all) -> { if (all) saveWithoutOverwrite(this); });
            } else {
                this.overwrite = overwrite;
                super.cropAndSaveImage();
            }

        }
    }

    /**
     * Lets the static helper reach uCrop's cropAndSaveImage without going through this class's
     * override.
     */
    private void performSuperSave() {
        super.cropAndSaveImage();
    }
}
