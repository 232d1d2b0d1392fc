// Stands for uCrop's UCropView (and its OverlayView): holds the GestureCropImageView and draws the
// crop frame over it, dimming the image outside the frame and ruling it in thirds.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private final GestureCropImageView mGestureCropImageView;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Path mDimPath = new Path();

    public UCropView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mGestureCropImageView = new GestureCropImageView(context);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mDimPaint.setColor(0x8C000000);
    }

    public GestureCropImageView getCropImageView() { return mGestureCropImageView; }

    /**
     * The colors, stroke widths and thirds grid are fixed here. The real overlay takes these from
     * the UCrop options and can let the user drag the frame in freestyle mode.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF crop = mGestureCropImageView.getCropRect();
        if (crop.isEmpty()) return;
        crop.offset(mGestureCropImageView.getLeft() + mGestureCropImageView.getPaddingLeft(), mGestureCropImageView.getTop() + mGestureCropImageView.getPaddingTop());
        mDimPath.reset();
        mDimPath.setFillType(Path.FillType.EVEN_ODD);
        mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mDimPath.addRect(crop, Path.Direction.CW);
        canvas.drawPath(mDimPath, mDimPaint);
        float density = getResources().getDisplayMetrics().density;
        mFramePaint.setStrokeWidth(density);
        for (int i = 1; i < 3; i++) {
            float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
            canvas.drawLine(x, crop.top, x, crop.bottom, mFramePaint);
            canvas.drawLine(crop.left, y, crop.right, y, mFramePaint);
        }
        mFramePaint.setStrokeWidth(2 * density);
        canvas.drawRect(crop, mFramePaint);
    }
}
