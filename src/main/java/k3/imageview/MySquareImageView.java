/*
 * Sizes an image view in one of three ways: from an aspect ratio given through
 * setAspectRatioAndThumbnailSize, as a square of the width, or as a square whose side comes from a
 * static cache keyed by ivsp and shared by every instance. The ratio, when positive, takes
 * precedence over ivsp.
 */
package k3.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import unnamed.ThumbnailCache;

public final class MySquareImageView extends ImageFilterView {

    /**
     * Static, so one cache serves every instance and its entries outlive any single view.
     */
    public static final ThumbnailCache cache = new ThumbnailCache();

    public float itemAspectRatio;

    public int ivsp;

    public int thumbnailRequestHeight;

    public int thumbnailRequestWidth;

    public MySquareImageView(Context context) {
        super(context);
    }

    public MySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final float getItemAspectRatio() {
        return itemAspectRatio;
    }

    public final int getIvsp() {
        return ivsp;
    }

    public final int getThumbnailRequestHeight() {
        return thumbnailRequestHeight;
    }

    public final int getThumbnailRequestWidth() {
        return thumbnailRequestWidth;
    }

    public final void setIvsp(int ivsp) {
        this.ivsp = ivsp;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception ignored) {
            // a failed draw is skipped
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is width divided by the ratio, kept at least 1: width 300 at ratio 1.5 gives 200,
        // while width 300 at ratio 400 gives 0 and becomes 1. resolveSize then fits each value to
        // its spec's mode.
        if (this.itemAspectRatio > 0.0F) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) ((float) width / this.itemAspectRatio);
            if (height < 1) {
                height = 1;
            }

            this.setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
        } else if (this.ivsp == 0) {
            // Passing the width spec as the height spec makes the view measure as a square of the
            // width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            // square side is measured once and shared by all views with the same ivsp
            int cachedSize = cache.getCachedSize(this.ivsp);
            // A cached size of 0 counts as absent, so the first view measured for an ivsp stores
            // its width and later views reuse it even when their own width spec differs.
            if (cachedSize == 0) {
                int sz = MeasureSpec.getSize(widthMeasureSpec);
                cache.put(this.ivsp, sz);
                this.setMeasuredDimension(sz, sz);
            } else {
                this.setMeasuredDimension(cachedSize, cachedSize);
            }

        }
    }

    public final void setAspectRatioAndThumbnailSize(int thumbnailRequestWidth, float itemAspectRatio, int thumbnailRequestHeight) {
        // Taken before the field is overwritten; layout is requested only when the ratio changes,
        // since the thumbnail sizes play no part in measuring. Negative sizes are stored as 0.
        boolean b = this.itemAspectRatio == itemAspectRatio;

        this.itemAspectRatio = itemAspectRatio;
        this.thumbnailRequestWidth = thumbnailRequestWidth < 0 ? 0 : thumbnailRequestWidth;
        this.thumbnailRequestHeight = thumbnailRequestHeight < 0 ? 0 : thumbnailRequestHeight;

        if (!b) {
            this.requestLayout();
        }
    }

}
