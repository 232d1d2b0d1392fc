// Stands for uCrop's UCropActivity (on androidx): shows EXTRA_INPUT_URI in a UCropView under a
// toolbar whose Crop action saves the framed part to EXTRA_OUTPUT_URI and returns it as UCrop does.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cytano.gallery.preview.R;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

public class UCropActivity extends AppCompatActivity {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    protected UCropView mUCropView;
    protected GestureCropImageView mGestureCropImageView;
    protected Toolbar mToolbar;
    /** True while a crop is being saved. */
    protected boolean mShowLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a toolbar and the crop view are laid out here. The real UCropActivity inflates its
        // own layout, which has aspect-ratio, rotate and scale controls in a bottom bar unless the
        // options hide them.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToolbar = new Toolbar(this);
        mToolbar.setTitle(R.string.ucrop_label_edit_photo);
        MenuItem crop = mToolbar.getMenu().add(R.string.ucrop_menu_crop);
        crop.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item -> {
            cropAndSaveImage();
            return true;
        });
        mUCropView = new UCropView(this);
        root.addView(mToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mUCropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        mGestureCropImageView = mUCropView.getCropImageView();
        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (inputUri == null || outputUri == null) throw new IllegalArgumentException(getString(R.string.ucrop_error_input_data_is_absent));
            mGestureCropImageView.setImageUri(inputUri, outputUri);
        } catch (Exception e) {
            setResultError(e);
        }
    }

    /** Whether a save is running; no new crop starts meanwhile. */
    public boolean isSaving() { return mShowLoader; }

    protected void cropAndSaveImage() {
        if (isSaving() || mGestureCropImageView.getViewBitmap() == null) return;
        mShowLoader = true;
        mToolbar.getMenu().setGroupEnabled(0, false);
        // This stub always saves as JPEG at quality 90, whatever the intent asks. The real
        // activity reads the compression format and quality from the UCrop options extras and uses
        // these values only as defaults.
        mGestureCropImageView.cropAndSaveImage(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                cropDone();
                setResultUri(resultUri, mGestureCropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
            }

            @Override
            public void onCropFailure(Throwable t) {
                cropDone();
                setResultError(t);
            }
        });
    }

    private void cropDone() {
        mShowLoader = false;
        mToolbar.getMenu().setGroupEnabled(0, true);
    }

    protected void setResultUri(Uri uri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, uri)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, resultAspectRatio)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, offsetX)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, offsetY));
        finish();
    }

    protected void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
        finish();
    }
}
