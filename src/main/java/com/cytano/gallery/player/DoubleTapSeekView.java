/*
 * Draws a translucent, curved overlay on the left or right edge of the view, with a text label
 * inside it, for a double-tap seek hint. Callers set the public fields isLeft, label and progress,
 * then redraw. onDraw reads those fields and scales the overlay's bulge and opacity by progress.
 * When the view leaves the window, a running animator and any pending handler callbacks are
 * stopped.
 */
package com.cytano.gallery.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.Animator;

public class DoubleTapSeekView extends View {

    public static final int DEFAULT_STATE = 0x00;
    public Paint backgroundPaint;
    public Paint textPaint;
    public boolean isLeft = true;
    public float progress = 0f;
    public Path seekPath;
    public String label = "";
    public HideHintRunnable hideRunnable;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ValueAnimator animator;

    public DoubleTapSeekView(Context context) {
        super(context);
        initPaints();
    }

    public DoubleTapSeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DoubleTapSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor calls this, so the paints and the path exist before the first onDraw.
     */
    public final void initPaints() {
        // 背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The 0x40 alpha equals the 64 used in onDraw, which overwrites this alpha on every frame.
        backgroundPaint.setColor(0x40FFFFFF); // 半透明白色
        backgroundPaint.setStyle(Paint.Style.FILL);

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(100f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A dark shadow keeps the white label readable over bright video frames.
        textPaint.setShadowLayer(4f, 2f, 2f, 0xAA000000);

        // One path is reused and reset on each draw, so no path is allocated per frame.
        seekPath = new Path();
        new RectF();
    }

    public void setOnAnimationEndListener(Animator.AnimatorListener listener) {
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the animator from driving a view that is no longer attached.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (handler != null) {
            // Passing null clears every callback and message on this handler, including any posted
            // besides hideRunnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn at zero or negative progress.
        if (progress <= 0) return;

        int width = getWidth();
        int height = getHeight();

        float halfCircle = width * 0.35f; // 圆弧区域宽度
        // For example, width 1000 gives halfCircle 350, and progress 0.5 gives curve 350. A
        // quadratic curve peaks at half its control offset, so the edge bulges 175 px at
        // mid-height.
        float curve = halfCircle * 2f * progress;
        seekPath.reset();

        if (isLeft) {
            seekPath.moveTo(0, 0);
            seekPath.quadTo(curve, height / 2f, 0, height);
            seekPath.lineTo(0, 0);
            seekPath.close();

            // At progress 0.5 the background alpha is (int) 32; at progress 1 it reaches 64.
            backgroundPaint.setAlpha((int) (64 * progress));
            canvas.drawPath(seekPath, backgroundPaint);

            // The label appears only once progress passes 0.3, and its alpha is 255 times progress
            // (127 at 0.5).
            if (progress > 0.3f) {
                textPaint.setAlpha((int) (255 * progress));
                // The baseline is moved down by a third of the text size (33 px at size 100) so
                // the glyphs sit roughly centred on the mid-height.
                float y = height / 2f + textPaint.getTextSize() / 3f;
                canvas.drawText(label, halfCircle * 0.5f, y, textPaint);
            }
        } else {
            // This mirrors the left branch, anchored to the right edge, with the label centred
            // half of halfCircle in from that edge.
            seekPath.moveTo(width, 0);
            seekPath.quadTo(width - curve, height / 2f, width, height);
            seekPath.lineTo(width, 0);
            seekPath.close();

            backgroundPaint.setAlpha((int) (64 * progress));
            canvas.drawPath(seekPath, backgroundPaint);

            if (progress > 0.3f) {
                textPaint.setAlpha((int) (255 * progress));
                float y = height / 2f + textPaint.getTextSize() / 3f;
                canvas.drawText(label, width - halfCircle * 0.5f, y, textPaint);
            }
        }
    }
}
