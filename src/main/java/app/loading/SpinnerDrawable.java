/*
 * Draws a loading spinner of twelve rounded bars and turns it in 30 degree steps driven by an
 * endlessly repeating ValueAnimator. start registers the drawable as the update listener and
 * starts the animator, each update sets the snapped angle and invalidates, and draw rotates the
 * canvas by that angle. stop removes the listeners and cancels, so a later start registers the
 * listener again.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class SpinnerDrawable extends SpinnerDrawableBase
        implements Animatable, ValueAnimator.AnimatorUpdateListener {
    protected ValueAnimator animator;

    protected int lastWidth = 0;
    protected int lastHeight = 0;
    protected int rotationAngle = 0;
    protected Path path = new Path();

    public SpinnerDrawable() {
        // A null interpolator makes ValueAnimator run linearly, so the value goes from 30 to 3600
        // over 10 seconds, about ten turns, and then restarts.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int rotation = (int) animation.getAnimatedValue();
        // snap the rotation to whole 30 degree steps
        rotationAngle = rotation / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        // Bar thickness scales with width and is at least 1 pixel, e.g. width 220 gives radius 10.
        float radius = Math.max(1.0f, ((float)width) / 22.0f);
        // The bar path is rebuilt only when the size changes; for width 220 it is a capsule
        // spanning x 170 to 210 at mid height.
        if (lastWidth != width || lastHeight != height) {
            path.reset();
            path.addCircle(width - radius, height / 2.0f, radius, Path.Direction.CW);
            path.addRect(width - 5.0f* radius, height / 2.0f - radius,
                width - radius, height / 2.0f + radius, Path.Direction.CW);
            path.addCircle(width - 5.0f* radius, height / 2.0f, radius, Path.Direction.CW);

            lastWidth = width;
            lastHeight = height;
        }

        canvas.save();
        canvas.rotate(rotationAngle, width / 2.f, height / 2.f);

        int paletteSize = 12;
        for (int i = 0; i < paletteSize; i += 1) {
            // Each copy of the bar gets a larger alpha than the one before, starting at 85 for the
            // first.
            paint.setAlpha(255 * (5 + i) / 15);
            // Twelve copies, each turned a further 30 degrees around the center, fill the full
            // circle.
            canvas.rotate(360.f / paletteSize, width / 2.f, height / 2.f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public void start() {
        // The guard keeps repeated start calls from adding the listener more than once.
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            // Listeners are removed before cancel, so cancelling sends no final update to this
            // drawable.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
