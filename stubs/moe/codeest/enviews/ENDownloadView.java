// Stands for codeest's ENDownloadView (moe.codeest.enviews): the player's loading indicator, a turning arc.
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ENDownloadView extends View {
    public static final int STATE_PRE = 0;
    /**
     * codeest's view also has end and reset states, and draws an arrow before downloading. This
     * stub has only these two states and draws nothing outside downloading.
     */
    public static final int STATE_DOWNLOADING = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private int currentState = STATE_PRE;
    private float angle;

    public ENDownloadView(Context context) { this(context, null); }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public int getCurrentState() { return currentState; }

    public void start() {
        if (currentState == STATE_DOWNLOADING) return;
        currentState = STATE_DOWNLOADING;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> { angle = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    public void reset() {
        if (animator != null) animator.cancel();
        animator = null;
        currentState = STATE_PRE;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentState != STATE_DOWNLOADING) return;
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle - 90, 270, false, paint);
    }
}
