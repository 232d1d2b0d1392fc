/*
 * Pinch zoom and pan for the player's video picture. The constructor finds the surface container,
 * adds a hidden percentage label on top of the player, and wires a ScaleGestureDetector. Its
 * callback multiplies the scale, clamps it and reapplies the transform. applyTransform is where
 * scale and translation reach the view, with the pan clamped each time. onGestureEnd animates a
 * scale below 1 back to 1, and reset restores everything. scaleDetector only sees touch events
 * that its owner passes to it.
 */
package com.cytano.gallery.player;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytano.gallery.preview.R;

/**
 * Two-finger zoom and pan of the video picture inside the player's surface container.
 */
public class ControlHelper {
    public boolean multiTouch, panning;
    public final View targetView, contentView;
    public final TextView scaleLabel;
    public final ScaleGestureDetector scaleDetector;
    public float lastFocusX, lastFocusY, translationX, translationY;
    private float scale = 1f;
    private ValueAnimator animator;

    public ControlHelper(StandardGSYVideoPlayerNew player) {
        // targetView and contentView are the same container.
        targetView = contentView = player.findViewById(R.id.surface_container);
        scaleLabel = new TextView(player.getContext());
        scaleLabel.setTextColor(Color.WHITE);
        scaleLabel.setBackgroundColor(0x99000000);
        scaleLabel.setVisibility(View.GONE);
        // -2 is WRAP_CONTENT; the label sits centred at the top.
        player.addView(scaleLabel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        scaleDetector = new ScaleGestureDetector(player.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A running spring-back is cancelled first so it cannot overwrite the scale this
                // pinch sets.
                stopAnimation();
                // E.g. scale 4 with factor 1.5 gives 6, which is clamped to 5; likewise nothing
                // goes below 0.5.
                scale = Math.max(0.5f, Math.min(5f, scale * detector.getScaleFactor()));
                applyTransform();
                scaleLabel.setText(getScaleText());
                scaleLabel.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    /** The picture view (the TextureView the player adds to its surface container), or null. */
    public View getZoomView() {
        // Returns the container's first child. The result is null when the container is empty or
        // not a ViewGroup.
        return targetView instanceof ViewGroup && ((ViewGroup) targetView).getChildCount() > 0 ? ((ViewGroup) targetView).getChildAt(0) : null;
    }

    public float[] getContentSize() {
        View v = getZoomView();
        return v == null ? new float[]{0, 0} : new float[]{v.getWidth(), v.getHeight()};
    }

    public float[] getScaleFactors() {
        return new float[]{scale, scale};
    }

    public void stopAnimation() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    /** Applies scale and pan; the pan is kept within the part of the picture that overflows the view. */
    public void applyTransform() {
        View v = getZoomView();
        if (v == null) return;
        float[] size = getContentSize();
        // The allowed pan is half the amount by which the scaled picture exceeds the container.
        // E.g. a 1000 px wide picture at scale 2 in a 1080 px view gives (2000 - 1080) / 2 = 460.
        // At scale 1 or below it is 0, so the picture stays centred.
        float maxX = Math.max(0, (size[0] * scale - targetView.getWidth()) / 2), maxY = Math.max(0, (size[1] * scale - targetView.getHeight()) / 2);
        translationX = Math.max(-maxX, Math.min(maxX, translationX));
        translationY = Math.max(-maxY, Math.min(maxY, translationY));
        v.setScaleX(scale);
        v.setScaleY(scale);
        v.setTranslationX(translationX);
        v.setTranslationY(translationY);
    }

    public String getScaleText() {
        return Math.round(scale * 100) + "%";
    }

    /** A picture zoomed out below its fit size springs back to it. */
    public void onGestureEnd() {
        // At scale 1 or above there is nothing to spring back.
        if (scale >= 1f) return;
        stopAnimation();
        // Every frame goes through applyTransform, so the pan is clamped again as the picture
        // shrinks.
        animator = ValueAnimator.ofFloat(scale, 1f).setDuration(200);
        animator.addUpdateListener(a -> {
            scale = (float) a.getAnimatedValue();
            applyTransform();
        });
        animator.start();
    }

    public void reset() {
        stopAnimation();
        scale = 1f;
        translationX = translationY = 0;
        applyTransform();
        scaleLabel.setVisibility(View.GONE);
    }

    public void release() {
        reset();
    }
}
