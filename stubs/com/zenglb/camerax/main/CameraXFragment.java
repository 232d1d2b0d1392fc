// Stands for the zenglb camerax CameraXFragment. No camera device exists here: the preview is a plain
// black view, a still (the shutter tap or volume down, sent as the "key_camera_event_action" broadcast)
// is that black frame saved as a JPEG in the save folder, and a recording saves nothing (listeners get "");
// permissions are checked and requested for real; the flash and lens choices are taken and change nothing.
package com.zenglb.camerax.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;

public class CameraXFragment extends Fragment {
    public interface PermissionCallback {
        void onPermissionsGranted(String[] permissions, int requestCode);
        void onPermissionsRequired(String[] permissions, int requestCode);
    }

    public interface PhotoSavedListener {
        void onPhotoSaved(String path);
        void onVideoSaved(String path);
    }

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int REQUEST_CODE = 0x11;
    private CameraConfig config;
    private PhotoSavedListener photoSavedListener;

    public static CameraXFragment newInstance(CameraConfig config) {
        CameraXFragment fragment = new CameraXFragment();
        fragment.config = config;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    private final android.content.BroadcastReceiver keyReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            int key = intent.getIntExtra("key_camera_event_extra", 0);
            if (key == android.view.KeyEvent.KEYCODE_VOLUME_DOWN || key == android.view.KeyEvent.KEYCODE_CAMERA) takePhoto();
        }
    };

    /** Saves the preview's frame as <savePath><time>.jpg and reports its path. */
    public void takePhoto() {
        if (config == null || getView() == null) return;
        File file = new File(config.savePath, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, getView().getWidth()), Math.max(1, getView().getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            file = null;
        }
        if (photoSavedListener != null) photoSavedListener.onPhotoSaved(file == null ? "" : file.getAbsolutePath());
    }

    @Override
    public void onPause() {
        super.onPause();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(keyReceiver, new android.content.IntentFilter("key_camera_event_action"));
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String p : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (!(getActivity() instanceof PermissionCallback)) return;
        PermissionCallback callback = (PermissionCallback) getActivity();
        if (missing.isEmpty()) callback.onPermissionsGranted(PERMISSIONS, REQUEST_CODE);
        else callback.onPermissionsRequired(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void retryPermissions(String[] permissions, int requestCode) { requestPermissions(permissions, requestCode); }

    public void setPhotoSavedListener(PhotoSavedListener listener) { photoSavedListener = listener; }

    public void startRecording() { }

    public void stopRecording(long time) { if (photoSavedListener != null) photoSavedListener.onVideoSaved(""); }

    /** Shows the newest file of the save folder. */
    public void showLastPhoto(ImageView view) {
        File[] files = config == null ? null : new File(config.savePath).listFiles(File::isFile);
        if (files == null || files.length == 0) return;
        File last = files[0];
        for (File f : files) if (f.lastModified() > last.lastModified()) last = f;
        Glide.with(this).load(last).into(view);
    }

    public boolean canSwitchCamera() {
        PackageManager pm = requireContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void switchCamera() { }

    /** 0 auto, 1 on, 2 off, 777 torch. */
    public void setFlashMode(int mode) { }
}
