/*
 * Answers a WebView's file-chooser request and delivers the chosen URIs to the single pending
 * ValueCallback stored by setFilePathCallback. chooseFile picks either the photo-picker launchers
 * or a GET_CONTENT chooser, based on the accept types and mode. Picker results arrive in
 * onPicksReceived or onImagePicked, while chooser and camera results come back through
 * onActivityResult under request code 1112 to handleFileChooserResult. Each of these three result
 * handlers sends an array, possibly empty, and then clears the callback so a later result is
 * dropped. The class also owns a lazily created coroutine scope, which onDestroy cancels, and a
 * helper that turns volume keys into ViewPager2 paging.
 */
package app.album.api;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public abstract class FileChooserActivity extends AppCompatActivity {
    /**
     * Built by DefaultModelInitializer on the first getModel call, not at construction.
     */
    private final Lazy model = LazyKt.lazy(DefaultModelInitializer.INSTANCE);
    /**
     * Set before a chooser is launched; null means no request is pending, and each result handler
     * resets it after delivering.
     */
    private ValueCallback filePathCallback;

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. This is the single-item photo picker,
     * used when the chooser mode does not allow multiple files.
     */
    private final ActivityResultLauncher takePictureLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        onImagePicked(this, (Uri) uri);
    });

    /**
     * Multi-item photo picker, used when the chooser mode is 1.
     */
    private final ActivityResultLauncher pickContentLauncher = this.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), it -> {
        onPicksReceived(this, (List) it);
    });

    /**
     * Copies the picked URIs into an array; a cancelled pick yields an empty list and so an empty
     * array, not null.
     */
    private static final void onPicksReceived(FileChooserActivity this$0, List it) {
        ArrayList<Uri> uris = new ArrayList<>();
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        uris.addAll(it);
        ValueCallback callback = this$0.filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(uris.toArray(new Uri[0]));
        }

        this$0.filePathCallback = null;
    }

    /**
     * A null uri, as from a cancelled pick, becomes an empty array.
     */
    private static final void onImagePicked(FileChooserActivity this$0, Uri uri) {
        ArrayList<Uri> uris = new ArrayList<>();
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (uri != null) {
            uris.add(uri);
        }

        ValueCallback callback = this$0.filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(uris.toArray(new Uri[0]));
        }

        this$0.filePathCallback = null;
    }

    public final CoroutineScope getModel() {
        return (CoroutineScope) this.model.getValue();
    }

    /**
     * Returns true only when it moved the pager, so the caller can consume the key; otherwise the
     * key falls through. With 5 pages and current item 4, volume down returns false because 4 + 1
     * >= 5, and volume up on item 0 also returns false.
     */
    public final boolean handleVolumeKey(int keyCode, KeyEvent event, ViewPager2 vp2) {
        Intrinsics.checkNotNullParameter(vp2, "vp2");
        if (AppConfig.INSTANCE.isEnableVolume() && vp2.getAdapter() != null) {
            // 24 = volume up (previous page), 25 = volume down (next page)
            switch (keyCode) {
                case 24:
                    if (vp2.getCurrentItem() == 0) {
                        return false;
                    }

                    vp2.setCurrentItem(vp2.getCurrentItem() - 1, true);
                    return true;
                case 25:
                    RecyclerView.Adapter adapter = vp2.getAdapter();
                    Intrinsics.checkNotNull(adapter);
                    if (vp2.getCurrentItem() + 1 >= adapter.getItemCount()) {
                        return false;
                    }

                    vp2.setCurrentItem(vp2.getCurrentItem() + 1, true);
                    return true;
            }
        }

        return false;
    }

    /**
     * Ignores results when no callback is pending. -1 is RESULT_OK. Clip data URIs are collected
     * before the data string, which is added only when it is not among them.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no pending callback, are ignored.
        if (requestCode == 1112 && this.filePathCallback != null) {
            ArrayList<Uri> selectedImages = new ArrayList<>();
            if (resultCode == -1 && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    for (int i = 0; i < itemCount; ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        selectedImages.add(uri);
                    }
                }

                if (dataString != null) {
                    Uri uri = Uri.parse(dataString);
                    if (!selectedImages.contains(uri)) {
                        selectedImages.add(uri);
                    }
                }
            }

            // Camera capture without output uri returns the thumbnail bitmap in the "data" extra
            if (selectedImages.size() == 0 && data != null && data.getExtras() != null) {
                BaseBundle it = data.getExtras();
                Intrinsics.checkNotNull(it);
                Object bitmap = it.get("data");
                if (bitmap != null) {
                    // Saves the thumbnail into the media store so the page receives a content URI;
                    // a null return from insertImage leaves the list empty.
                    String inserted = MediaStore.Images.Media.insertImage(this.getContentResolver(), (Bitmap) bitmap, (String) null, (String) null);
                    if (inserted != null) {
                        Uri full_path = Uri.parse(inserted);
                        selectedImages.add(full_path);
                    }
                }
            }

            // An empty array is still delivered, so the page learns that the choice ended.
            ValueCallback callback = this.filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(selectedImages.toArray(new Uri[0]));
            }

            this.filePathCallback = null;
        }

    }

    /**
     * Routes image-only, video-only and mixed image/video accept types to the photo picker with
     * the matching media filter, and everything else to a system GET_CONTENT chooser. For example,
     * ["image/png", "video/mp4"] sets both flags and requests ImageAndVideo, while
     * ["application/pdf"] or [""] sets neither and opens the chooser.
     */
    public final void chooseFile(WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(fileChooserParams, "fileChooserParams");
        String[] types = fileChooserParams.getAcceptTypes();
        Intrinsics.checkNotNullExpressionValue(types, "getAcceptTypes(...)");
        boolean isVideo = false;
        boolean isImage = false;

        // The prefix tests are case-sensitive, because the third argument to startsWith is false.
        for(String str : types) {
            Intrinsics.checkNotNull(str);
            if (StringsKt.startsWith(str, "video/", false)) {
                isVideo = true;
            }

            if (StringsKt.startsWith(str, "image/", false)) {
                isImage = true;
            }
        }

        ActivityResultLauncher launcher;
        // mode 1 = multiple selection allowed
        if (fileChooserParams.getMode() == 1) {
            launcher = this.pickContentLauncher;
        } else {
            launcher = this.takePictureLauncher;
        }

        Intent intent;
        if (isImage && !isVideo) {
            Intrinsics.checkNotNull(launcher);
            launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else if (!isImage && isVideo) {
            Intrinsics.checkNotNull(launcher);
            launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
        } else if (isImage && isVideo) {
            Intrinsics.checkNotNull(launcher);
            launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE).build());
        } else {
            // The chooser's result arrives in onActivityResult, not in the launcher callbacks.
            intent = new Intent("android.intent.action.GET_CONTENT");
            if (fileChooserParams.getMode() == 1) {
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }

            types = fileChooserParams.getAcceptTypes();
            Intrinsics.checkNotNullExpressionValue(types, "getAcceptTypes(...)");
            Collection nonEmptyTypes = new ArrayList();

            for(String str : types) {
                if (!Intrinsics.areEqual(str, "")) {
                    nonEmptyTypes.add(str);
                }
            }

            String[] acceptTypes = (String[]) nonEmptyTypes.toArray(new String[0]);
            intent.setType("*/*");
            if (!(acceptTypes.length == 0)) {
                intent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
            }

            intent.addCategory("android.intent.category.OPENABLE");
            Intent chooserIntent = Intent.createChooser(intent, "Image Chooser");
            Intrinsics.checkNotNullExpressionValue(chooserIntent, "createChooser(...)");
            this.startActivityForResult(chooserIntent, 1112);
        }

    }

    public final void setFilePathCallback(ValueCallback filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    /**
     * Camera and chooser intents started with 1112, whether from here or from FileChooserClient,
     * return through this method.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1112) {
            handleFileChooserResult(requestCode, resultCode, data);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // getModel creates the scope if it was never used, so there is always a scope to cancel.
        CoroutineScopeKt.cancel(this.getModel(), null);
    }
}
