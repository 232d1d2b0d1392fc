// Stands for uCrop's GestureCropImageView (with the fork's getCropRect): a preview of the input image
// under a fixed crop frame of the image's aspect ratio; pinch, drag and double tap move the image,
// which always covers the frame.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GestureCropImageView extends AppCompatImageView {
    private static final int MAX_PREVIEW_SIZE = 2048;

    private final Matrix mCurrentImageMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    private Bitmap mViewBitmap;
    private Uri mInputUri, mOutputUri;
    private int mSampleSize = 1;
    private float mScale = 1, mTranslateX, mTranslateY;
    private ValueAnimator mZoomAnimator;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector d) {
                postScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mTranslateX -= dx;
                mTranslateY -= dy;
                // The image is clamped on every move, so it never leaves the frame. The real view
                // lets it go past the frame during the gesture and springs it back, animated, on
                // release.
                setImageToWrapCropBounds(false);
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                zoomInImage(e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                return true;
            }
        });
    }

    /** Loads a preview of inputUri (at most 2048 px a side); the crop is saved to outputUri. */
    public void setImageUri(Uri inputUri, Uri outputUri) throws IOException {
        mInputUri = inputUri;
        mOutputUri = outputUri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(inputUri, options);
        mSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / mSampleSize > MAX_PREVIEW_SIZE) mSampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = mSampleSize;
        Bitmap bitmap = decode(inputUri, options);
        if (bitmap == null) throw new IOException("Cannot decode " + inputUri);
        mViewBitmap = bitmap;
        setImageBitmap(bitmap);
        resetTransform();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public Bitmap getViewBitmap() { return mViewBitmap; }

    /** The crop frame in view coordinates without padding, as a copy. */
    public RectF getCropRect() { return new RectF(mCropRect); }

    public float getTargetAspectRatio() { return mCropRect.height() > 0 ? mCropRect.width() / mCropRect.height() : 0; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetTransform();
    }

    /** Frames the whole image: the crop frame is the largest rect of its aspect ratio, inset by 16dp. */
    private void resetTransform() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight(), height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mViewBitmap == null || width <= 0 || height <= 0) return;
        float inset = 16 * getResources().getDisplayMetrics().density;
        float bw = mViewBitmap.getWidth(), bh = mViewBitmap.getHeight();
        float fit = Math.min((width - 2 * inset) / bw, (height - 2 * inset) / bh);
        // The frame always takes the image's own aspect ratio. The real view uses the target ratio
        // from the UCrop options and falls back to the image's ratio only by default.
        mCropRect.set((width - bw * fit) / 2, (height - bh * fit) / 2, (width + bw * fit) / 2, (height + bh * fit) / 2);
        mScale = fit;
        mTranslateX = mCropRect.left;
        mTranslateY = mCropRect.top;
        setImageToWrapCropBounds(false);
    }

    private float minScale() { return Math.max(mCropRect.width() / mViewBitmap.getWidth(), mCropRect.height() / mViewBitmap.getHeight()); }

    private void postScale(float factor, float px, float py) {
        if (mViewBitmap == null) return;
        float scale = Math.max(minScale(), Math.min(minScale() * 10, mScale * factor));
        float ratio = scale / mScale;
        mTranslateX = px - (px - mTranslateX) * ratio;
        mTranslateY = py - (py - mTranslateY) * ratio;
        mScale = scale;
        setImageToWrapCropBounds(false);
    }

    private void zoomInImage(float px, float py) {
        cancelAllAnimations();
        float target = mScale * 2 > minScale() * 10 ? minScale() : mScale * 2;
        mZoomAnimator = ValueAnimator.ofFloat(mScale, target);
        mZoomAnimator.setDuration(200);
        mZoomAnimator.addUpdateListener(a -> postScale((float) a.getAnimatedValue() / mScale, px, py));
        mZoomAnimator.start();
    }

    public void cancelAllAnimations() {
        if (mZoomAnimator != null) mZoomAnimator.cancel();
        mZoomAnimator = null;
    }

    /** Moves the image so that it covers the crop frame, and applies the matrix. */
    public void setImageToWrapCropBounds(boolean animate) {
        // The animate flag is ignored, so the image jumps into place. The real view animates the
        // move when the flag is true.
        if (mViewBitmap == null) return;
        float w = mViewBitmap.getWidth() * mScale, h = mViewBitmap.getHeight() * mScale;
        mTranslateX = Math.min(mCropRect.left, Math.max(mCropRect.right - w, mTranslateX));
        mTranslateY = Math.min(mCropRect.top, Math.max(mCropRect.bottom - h, mTranslateY));
        mCurrentImageMatrix.setScale(mScale, mScale);
        mCurrentImageMatrix.postTranslate(mTranslateX, mTranslateY);
        setImageMatrix(mCurrentImageMatrix);
        if (getParent() instanceof UCropView) ((UCropView) getParent()).invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewBitmap == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) cancelAllAnimations();
        // This stub handles only scale, drag and double tap. The real view also rotates the image
        // with a two-finger twist when rotation is enabled, which it is by default.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** The crop frame in input image pixels. */
    private Rect getSourceCropRegion() {
        int srcW = mViewBitmap.getWidth() * mSampleSize, srcH = mViewBitmap.getHeight() * mSampleSize;
        float k = mSampleSize / mScale;
        Rect region = new Rect(Math.round((mCropRect.left - mTranslateX) * k), Math.round((mCropRect.top - mTranslateY) * k),
                Math.round((mCropRect.right - mTranslateX) * k), Math.round((mCropRect.bottom - mTranslateY) * k));
        region.intersect(0, 0, srcW, srcH);
        return region;
    }

    /** Cuts the framed part from the full input image, writes it to the output Uri off the main thread, and reports on it. */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        cancelAllAnimations();
        setImageToWrapCropBounds(false);
        Rect region = getSourceCropRegion();
        Context context = getContext().getApplicationContext();
        Bitmap preview = mViewBitmap;
        int sample = mSampleSize;
        Uri input = mInputUri, output = mOutputUri;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap cropped = null;
                try (InputStream in = context.getContentResolver().openInputStream(input)) {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                    cropped = decoder.decodeRegion(region, null);
                    decoder.recycle();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                if (cropped == null) {
                    cropped = Bitmap.createBitmap(preview, region.left / sample, region.top / sample,
                            Math.max(1, Math.min(preview.getWidth() - region.left / sample, region.width() / sample)),
                            Math.max(1, Math.min(preview.getHeight() - region.top / sample, region.height() / sample)));
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
                    if (out == null || !cropped.compress(format, quality, out)) throw new IOException("Cannot write " + output);
                }
                int width = cropped.getWidth(), height = cropped.getHeight();
                main.post(() -> callback.onBitmapCropped(output, region.left, region.top, width, height));
            } catch (Exception e) {
                main.post(() -> callback.onCropFailure(e));
            }
        }).start();
    }
}
