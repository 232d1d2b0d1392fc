/*
 * Draws a preview of only the cropped area: the crop image view's bitmap under its current matrix
 * and every MarkupView child of the crop view, clipped to the crop rectangle, scaled to fit this
 * view and centred. Nothing is drawn when there is no bitmap or the crop rectangle is empty.
 */
package com.yalantis.ucrop.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.yalantis.ucrop.UCropActivity;

public final class CropResultPreview extends View {

	public final UCropView cropView;

	public CropResultPreview(UCropActivity context, UCropView cropView) {
		super(context);

		this.cropView = cropView;
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		GestureCropImageView imageView = cropView.getCropImageView();
		if (imageView.getViewBitmap() == null) {
			return;
		}

		RectF mCropViewRect = imageView.getCropRect();
		if(mCropViewRect.isEmpty()) {
			return;
		}

		// The rect here and the matrix in the postTranslate below are both shifted by the image
		// view's padding, so they stay in the same coordinates.
		mCropViewRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		float rw = mCropViewRect.width();
		float rh = mCropViewRect.height();
		// One scale for both axes keeps the aspect ratio; a 200×100 view and a 100×100 crop give
		// cs = min(2, 1) = 1 and a 50 px left offset.
		float cs = Math.min((float)getWidth()/rw, (float)getHeight()/rh);

		// clip to the crop rect and scale to fit
		int c = canvas.save();
		canvas.translate(((float)getWidth() - rw*cs)/2f, ((float)getHeight() - rh*cs)/2f);
		canvas.scale(cs, cs);
		canvas.translate(-mCropViewRect.left, -mCropViewRect.top);
		canvas.clipRect(mCropViewRect);

		// draw the image
		Matrix m = new Matrix(imageView.getImageMatrix());
		m.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
		canvas.drawBitmap(imageView.getViewBitmap(), m, new Paint(Paint.FILTER_BITMAP_FLAG));

		// draw the markup
        for (int i = 0; i < cropView.getChildCount(); i++) {
            if (cropView.getChildAt(i) instanceof MarkupView) {
            	MarkupView markupView = (MarkupView) cropView.getChildAt(i);
            	markupView.a(canvas, false);
            }
        }
		canvas.restoreToCount(c);
	}
}
