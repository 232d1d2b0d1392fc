/*
 * Draws a floating bubble above the point (previewX, previewY) holding the number displaySize and
 * a circle as wide as brushSize, filled with brushColor or, when outlined is set, stroked in
 * white. The view starts invisible and never consumes touches; onDraw reads the public fields on
 * each pass.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class BrushSizePreviewView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final int[] location = new int[2];
    public final int[] offsets = new int[2];

    public int brushColor;
    public float brushSize;
    public int displaySize;
    public boolean outlined;
    public float previewX;
    public float previewY;

    public BrushSizePreviewView(Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
    }

    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the views beneath.
        return false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draw brush size indicator
        float radius = Math.max(brushSize / 2f, dpToPx(24));
        // The bubble is at least 48 dp wide plus 8 dp on each side; at density 1 a 20 px brush
        // gives radius max(10, 24) = 24 and a 64 px width, and its top rises by brushSize above a
        // fixed 36 dp.
        float left = previewX - radius - dpToPx(8);
        float top = previewY - brushSize - dpToPx(36);
        float right = previewX + radius + dpToPx(8);
        float bottom = previewY;

        bounds.set(left, top, right, bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xDD20242F);
        canvas.drawRoundRect(bounds, dpToPx(8), dpToPx(8), paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(14));
        canvas.drawText(Integer.toString(displaySize), previewX, bounds.top + dpToPx(19), paint);

        // Draw brush size preview
        float brushPreviewY = previewY - dpToPx(8) - (brushSize / 2f);
        // The circle is centred 8 dp plus half the brush above previewY, so it ends 8 dp above the
        // bubble's bottom edge.
        float circleRadius = brushSize / 2f;
        if (outlined) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is capped at the radius and the radius shrinks by half the stroke so the
            // outer edge stays at brushSize / 2; a 3 px brush at density 1 gives stroke 1.5 and
            // radius 0.75.
            float strokeWidth = Math.min(dpToPx(2), circleRadius);
            paint.setStrokeWidth(strokeWidth);
            circleRadius -= strokeWidth / 2f;
            paint.setColor(Color.WHITE);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(brushColor);
        }
        canvas.drawCircle(previewX, brushPreviewY, circleRadius, paint);
    }
}
