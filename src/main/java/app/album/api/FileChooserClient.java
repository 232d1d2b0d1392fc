/*
 * Handles a WebView's request to pick files. It stores the page's callback in the owning
 * FileChooserActivity, then starts either a camera capture or that activity's chooser. When
 * capture is enabled, a single accept type starting with "video/" starts video capture and every
 * other case starts image capture; if camera permission is not yet granted, it is requested
 * through XXPermissions first. Capture results return through the activity's onActivityResult
 * under request code 1112.
 */
package app.album.api;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class FileChooserClient extends WebChromeClient {
    /**
     * The activity that receives results and holds the pending callback.
     */
    private FileChooserActivity activity;

    public FileChooserClient(FileChooserActivity activity) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Runs once camera permission is granted; the result returns to the activity under request
     * code 1112, as on the direct path.
     */
    private static final void launchVideoCapture(FileChooserClient this$0, List permissions, boolean allGranted) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intent takeVideoIntent = new Intent();
        takeVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        this$0.activity.startActivityForResult(takeVideoIntent, 1112);
    }

    private static final void launchImageCapture(FileChooserClient this$0, List permissions, boolean allGranted) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intent takeImageIntent = new Intent();
        takeImageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        takeImageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        this$0.activity.startActivityForResult(takeImageIntent, 1112);
    }

    /**
     * Builds the permission callback. A grant starts video or image capture, and a denial hands
     * null to the page's callback so the page stops waiting.
     */
    private OnPermissionCallback cameraCallback(ValueCallback<Uri[]> filePathCallback, boolean video) {
        return new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (video) {
                    launchVideoCapture(FileChooserClient.this, permissions, allGranted);
                } else {
                    launchImageCapture(FileChooserClient.this, permissions, allGranted);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                filePathCallback.onReceiveValue(null);
            }
        };
    }

    /**
     * The callback is stored first so that any path below, picker or camera, can deliver to it.
     * Returning true tells the WebView that this client takes over the request and will answer the
     * callback later.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        activity.setFilePathCallback(filePathCallback);
        Intrinsics.checkNotNull(fileChooserParams);
        if (fileChooserParams.isCaptureEnabled()) {
            if (fileChooserParams.getAcceptTypes().length == 1) {
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                Intrinsics.checkNotNullExpressionValue(acceptType, "get(...)");
                if (StringsKt.startsWith(acceptType, "video/", false)) {
                    if (XXPermissions.isGranted(this.activity, "android.permission.CAMERA")) {
                        Intent takeVideoIntent = new Intent();
                        takeVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                        takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivityForResult(takeVideoIntent, 1112);
                    } else {
                        XXPermissions.with(this.activity).permission("android.permission.CAMERA").request(cameraCallback(filePathCallback, true));
                    }

                    return true;
                }
            }

            Intent takeImageIntent;
            if (XXPermissions.isGranted(this.activity, "android.permission.CAMERA")) {
                takeImageIntent = new Intent();
                takeImageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                takeImageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivityForResult(takeImageIntent, 1112);
            } else {
                XXPermissions.with(this.activity).permission("android.permission.CAMERA").request(cameraCallback(filePathCallback, false));
            }
        } else {
            activity.chooseFile(fileChooserParams);
        }

        return true;
    }
}
