/*
 * Draws a downward arrow that fills the drawable's bounds with the inherited paint: a vertical
 * shaft of stroke width runs from the top centre into a V-shaped head whose tip sits at the bottom
 * centre. The path is rebuilt only when the bounds size changes, and is reused otherwise.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import app.loading.SpinnerDrawableBase;

public class ArrowDrawable extends SpinnerDrawableBase {

    final private Path path;

    private int cachedWidth;
    private int cachedHeight;

    public ArrowDrawable() {
        cachedWidth = 0;
        cachedHeight = 0;
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int w = bounds.width(), h = bounds.height();
        // The cached size starts at 0, so the first draw with non-empty bounds builds the path;
        // later draws at the same size skip straight to drawPath.
        if (cachedWidth != w || cachedHeight != h) {
            // Stroke width in whole pixels (integer division)
            final float stroke = w * 30 / 225;
            path.reset();
            // 0.70710677 is cos 45°
            final float side = stroke * 0.70710677f;
            // For w = 100 the stroke is 3000 / 225 = 13, so side ≈ 9.19 and outside ≈ 18.38; the
            // shaft edges stop at h − outside − stroke / 2, where they meet the head's inner
            // diagonals.
            final float outside = stroke / 0.70710677f;
            path.moveTo(w / 2f, h);
            path.lineTo(0, h / 2f);
            path.lineTo(side, h / 2f - side);
            path.lineTo(w / 2f - stroke / 2, h - outside - stroke / 2);
            path.lineTo(w / 2f - stroke / 2, 0);
            path.lineTo(w / 2f + stroke / 2, 0);
            path.lineTo(w / 2f + stroke / 2, h - outside - stroke / 2);
            path.lineTo(w - side, h / 2f - side);
            path.lineTo(w, h / 2f);
            path.close();
            cachedWidth = w;
            cachedHeight = h;
        }
        canvas.drawPath(path, paint);
    }

}
