/*
 * Animates the view's progress from its current value down to 0 over 300 ms, redrawing on each
 * frame and hiding the view on the last one. The animator is stored in view.animator.
 */
package com.cytano.gallery.player;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the seek hint out (progress 1 to 0), then hides it.
 */
class HideHintRunnable implements Runnable {
    private final DoubleTapSeekView view;

    HideHintRunnable(DoubleTapSeekView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofFloat(view.progress, 0f).setDuration(300);
        animator.addUpdateListener(a -> {
            view.progress = (float) a.getAnimatedValue();
            view.invalidate();
            if (a.getAnimatedFraction() >= 1f) view.setVisibility(View.GONE);
        });
        view.animator = animator;
        animator.start();
    }
}
