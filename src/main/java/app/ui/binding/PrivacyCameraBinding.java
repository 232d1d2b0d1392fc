/*
 * Inflates the privacy_camera layout and keeps typed references to its capture button, recording
 * timer, flash choices and buttons, each looked up once by id. The root must be a FrameLayout
 * because the constructor casts it. An id missing from the layout leaves its field null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.cytano.gallery.preview.R;
import com.zenglb.camerax.main.CaptureButton;

/**
 * View binding for privacy_camera: the camera fragment's container under the shutter, thumbnail,
 * flash and lens controls.
 */
public final class PrivacyCameraBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final CaptureButton captureLayout;
    public final TextView recordTime, flashOn, flashOff, flashAuto, flashAllOn;
    public final ImageButton photoViewBtn, flashBtn, switchCameraBtn;
    public final LinearLayout flashLayout;

    private PrivacyCameraBinding(View root) {
        rootView = (FrameLayout) root;
        captureLayout = root.findViewById(R.id.captureLayout);
        recordTime = root.findViewById(R.id.recordTime);
        flashOn = root.findViewById(R.id.flashOn);
        flashOff = root.findViewById(R.id.flashOff);
        flashAuto = root.findViewById(R.id.flashAuto);
        flashAllOn = root.findViewById(R.id.flashAllOn);
        photoViewBtn = root.findViewById(R.id.photoViewBtn);
        flashBtn = root.findViewById(R.id.flashBtn);
        switchCameraBtn = root.findViewById(R.id.switchCameraBtn);
        flashLayout = root.findViewById(R.id.flashLayout);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PrivacyCameraBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not generated from a container.
        return inflate(inflater, null, false);
    }

    public static PrivacyCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached and added afterwards when asked. So parent must
        // be non-null whenever attachToParent is true, and passing it still lets the layout's
        // params be built from it.
        View root = inflater.inflate(R.layout.privacy_camera, parent, false);
        if (attachToParent) parent.addView(root);
        return new PrivacyCameraBinding(root);
    }
}
