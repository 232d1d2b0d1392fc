/*
 * Runs an image editing flow whose progress is held in EditorViewModel.stage, a state flow kept in
 * the view model. onCreate builds a container with a delayed spinner. If the view model is still
 * New, it restores the stage and cache files from the saved bundle. It then launches LoadTask in
 * the lifecycle scope. For a fresh EDIT intent with a suitable content URI it starts PrepareTask;
 * any other intent fails the editor. onSaveInstanceState writes the file names, stage name, result
 * URI and replaced flag that the restore path reads back. Working files live in the cache
 * "image-editor" folder and are deleted on failure, or when the activity finishes outside the
 * Saving stage.
 */
package k3.activity.editor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cytano.gallery.preview.R;

import java.io.File;
import java.util.regex.Pattern;

import android.content.Intent;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;

import app.album.api.LocalizedActivity;
import com.hjq.language.MultiLanguages;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import timber.log.Timber;

public final class ImageEditActivity
        extends LocalizedActivity {
    public static final int NO_VALUE = 0;

    /**
     * Scoped to this activity's ViewModelStore, so the same instance and stage survive a
     * configuration change.
     */
    public final ViewModelLazy<EditorViewModel> viewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(EditorViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
    /**
     * Registered while the object is built, because launchers must be registered before the
     * activity starts. Every result goes to LoadTask.editorResult.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> LoadTask.editorResult(this, r));

    public final EditorViewModel getViewModel() {
        return (EditorViewModel) this.viewModel.getValue();
    }

    @Override
    public final void attachBaseContext(Context baseContext) {
        baseContext.getClass();
        // MultiLanguages wraps the base context so resources load in the app's chosen language.
        super.attachBaseContext(MultiLanguages.attach(baseContext));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The spinner is 48dp square. For example, density 2.75 gives 132 px.
        float scaledSize = 48.0F * this.getResources().getDisplayMetrics().density;
        int size = (int) scaledSize;
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        container.addView(progressBar, layoutParams);
        // The spinner runnable is posted with a 300 ms delay. ReadyListener receives the container
        // and the same runnable through attach-state changes.
        FileActionRunnable loadListener = new FileActionRunnable(this, container, progressBar, 2);
        container.postDelayed(loadListener, 300L);
        container.addOnAttachStateChangeListener(new ReadyListener(container, loadListener));
        this.setContentView(container);
        EdgeToEdge.enable(this);
        EditorViewModel model = this.getViewModel();
        MutableStateFlow<EditStage> state = model.stage;
        // Restoring happens only when a bundle exists and the view model is still New. A view
        // model that kept its stage, as across rotation, is left as it is.
        if (savedInstanceState != null && state.getValue() == EditStage.New) {
            model.inputFile = EditorViewModel.restoreFile(savedInstanceState, model, "input");
            model.outputFile = EditorViewModel.restoreFile(savedInstanceState, model, "output");
            String stage = savedInstanceState.getString("stage");
            if (stage != null) {
                // This is a switch on the string's hashCode, confirmed with equals. An unknown or
                // mismatched stage name deletes the files and resets to New. For example,
                // "Editing" restores Editing and "Foo" resets.
                switch (stage.hashCode()) {
                    case -1825546470:
                        if (stage.equals("Saving")) {
                            if (state.getValue() != EditStage.Saving && state.getValue() != EditStage.Done) {
                                // An interrupted save is restarted: the stage becomes Saving and
                                // SaveTask is launched again in the view model scope.
                                state.setValue(EditStage.Saving);
                                BuildersKt.launch(ViewModelKt.getViewModelScope(model), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveTask(model, null));
                            }
                            break;
                        } else {
                            model.deleteFiles();
                            state.setValue(EditStage.New);
                            break;
                        }
                    case -223310472:
                        if (stage.equals("Editing")) {
                            state.setValue(EditStage.Editing);
                        } else {
                            model.deleteFiles();
                            state.setValue(EditStage.New);
                        }
                        break;
                    case 2135970:
                        if (stage.equals("Done")) {
                            String result = savedInstanceState.getString("result");
                            model.resultUri = result != null ? Uri.parse(result) : null;
                            model.replaced = savedInstanceState.getBoolean("replaced");
                            // Done needs the saved result URI. If it is missing, the stage is
                            // restored as Failed instead.
                            EditStage restoredStage = model.resultUri == null ? EditStage.Failed : EditStage.Done;
                            state.setValue(restoredStage);
                        } else {
                            model.deleteFiles();
                            state.setValue(EditStage.New);
                        }
                        break;
                    case 78834051:
                        if (stage.equals("Ready")) {
                            state.setValue(EditStage.Ready);
                        } else {
                            model.deleteFiles();
                            state.setValue(EditStage.New);
                        }
                        break;
                    default:
                        model.deleteFiles();
                        state.setValue(EditStage.New);
                }
            } else {
                model.deleteFiles();
                state.setValue(EditStage.New);
            }
        }

        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadTask(this, container, loadListener, progressBar, null));
        // Only a fresh session reads the intent. A restored stage skips input checks.
        if (this.getViewModel().stage.getValue() == EditStage.New) {
            Uri data = this.getIntent().getData();
            // Whether the input comes from a content provider of this app
            boolean ownProvider = false;
            if (data != null) {
                String authority = data.getAuthority();
                if (authority != null) {
                    ProviderInfo providerInfo = this.getPackageManager().resolveContentProvider(authority, 0);
                    if (providerInfo != null) {
                        ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                        // The provider belongs to this app when its application uid equals this
                        // app's uid.
                        if (applicationInfo != null && applicationInfo.uid == this.getApplicationInfo().uid) {
                            ownProvider = true;
                        }
                    }
                }
            }

            ComponentName component = this.getIntent().getComponent();
            String className;
            if (component != null) {
                className = component.getClassName();
            } else {
                className = null;
            }

            boolean internal = Intrinsics.areEqual(className,
                    "k3.activity.editor.InternalImageEditActivity");
            String scheme;
            if (Intrinsics.areEqual(this.getIntent().getAction(), "android.intent.action.EDIT")) {
                if (data != null) {
                    scheme = data.getScheme();
                } else {
                    scheme = null;
                }

                // Input is accepted only for an EDIT action with a content URI that comes from
                // another app's provider or arrives through the internal component. For example,
                // an EDIT of this app's own content URI sent to this class name falls through to
                // fail.
                if (Intrinsics.areEqual(scheme, "content") && (!ownProvider || internal)) {
                    EditorViewModel editorViewModel = this.getViewModel();
                    MutableStateFlow<EditStage> stage = editorViewModel.stage;
                    stage.setValue(EditStage.Preparing);
                    BuildersKt.launch(ViewModelKt.getViewModelScope(editorViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PrepareTask(editorViewModel, data, null));
                    return;
                }
            }

            // Every other intent marks the editor failed with the invalid-input message, which
            // also deletes any working files.
            this.getViewModel().fail(null, R.string.editor_invalid_input);
        }

    }

    /**
     * Working files are deleted only when the activity is finishing and not saving. During a
     * configuration change or an active save they stay, so restoring or saving can still use them.
     */
    @Override
    public final void onDestroy() {
        boolean shouldDelete;
        Object currentStage;
        label24:
        {
            if (this.isFinishing()) {
                MutableStateFlow<EditStage> stage = this.getViewModel().stage;

                currentStage = stage.getValue();
                if (currentStage != EditStage.Saving) {
                    shouldDelete = true;
                    break label24;
                }
            }

            shouldDelete = false;
        }

        if (shouldDelete) {
            this.getViewModel().deleteFiles();
        }

        super.onDestroy();
    }

    /**
     * Only file names are stored, never paths. restoreFile rebuilds them under the work folder.
     * The replaced flag is always written.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        File inputFile = this.getViewModel().inputFile;
        if (inputFile != null) {
            outState.putString("input", inputFile.getName());
        }

        File outputFile = this.getViewModel().outputFile;
        if (outputFile != null) {
            outState.putString("output", outputFile.getName());
        }

        MutableStateFlow<EditStage> stage = this.getViewModel().stage;

        outState.putString("stage", ((EditStage) stage.getValue()).name());
        Uri resultUri = this.getViewModel().resultUri;
        if (resultUri != null) {
            outState.putString("result", resultUri.toString());
        }

        outState.putBoolean("replaced", this.getViewModel().replaced);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the editor stage, the input and output cache files, the saved result and the message
     * to show on failure. errorMessageRes starts as the generic operation-failed string until fail
     * replaces it.
     */
    public static final class EditorViewModel extends AndroidViewModel {
        public final MutableStateFlow<EditStage> stage;
        public File inputFile;
        public File outputFile;
        public Uri resultUri;
        public boolean replaced;
        public int errorMessageRes;

        public EditorViewModel(Application application) {
            super(application);
            application.getClass();
            this.stage = StateFlowKt.MutableStateFlow(EditStage.New);
            this.errorMessageRes = R.string.operation_failed;
        }

        /**
         * Returns null when the key is missing or the name fails the pattern. For example,
         * "ab-12.png" becomes workDir/ab-12.png, while "A.png" or "../x.png" is rejected.
         */
        public static final File restoreFile(Bundle bundle, EditorViewModel viewModel, String key) {
            String fileName = bundle.getString(key);
            File file = null;
            if (fileName != null) {
                // Only accept plain cache file names, no paths
                Pattern pattern = Pattern.compile("[a-z0-9-]+\\.(png|jpg|input)");
                if (!pattern.matcher(fileName).matches()) {
                    fileName = null;
                }

                if (fileName != null) {
                    file = new File(viewModel.getWorkDir(), fileName);
                }
            }

            return file;
        }

        /**
         * Null files are skipped. The delete results are ignored and both fields keep their
         * values.
         */
        public final void deleteFiles() {
            File input = this.inputFile;
            if (input != null) {
                input.delete();
            }

            File output = this.outputFile;
            if (output != null) {
                output.delete();
            }
        }

        /**
         * The exception is logged only when one is given. Failing always records the message,
         * deletes the working files and sets Failed.
         */
        public final void fail(Exception exception, int messageResId) {
            if (exception != null) {
                Timber.e(exception, "Image editor failed");
            }

            this.errorMessageRes = messageResId;
            this.deleteFiles();
            MutableStateFlow<EditStage> stage = this.stage;
            stage.setValue(EditStage.Failed);
        }

        /**
         * Creates the folder on every call if needed. The result of mkdirs is not checked.
         */
        public final File getWorkDir() {
            File workDir = new File(this.getApplication().getCacheDir(), "image-editor");
            workDir.mkdirs();
            return workDir;
        }
    }
}
