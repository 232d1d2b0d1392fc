/*
 * Zoomable image view that, while zoomed in with no room to pan vertically, lets a vertical drag
 * shift the image by a damped offset and animates it back to zero on release. dispatchTouchEvent
 * tracks each gesture in VerticalDragState and keeps dragOffsetY and dragState.offset equal.
 * onDraw applies the offset, and onTouchEvent shifts multi-pointer events by the same amount so
 * the zoom logic sees positions that match the drawn image. setDetailDragOwnsTouch lets an outer
 * drag take over, which clears the offset and cancels the zoom gesture in progress.
 */
package k3.pagerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.github.panpf.zoomimage.util.RectCompat;
import com.github.panpf.zoomimage.util.TransformCompat;

import k3.MyGlideZoomImageView;


public final class ViewerZoomImageView extends MyGlideZoomImageView {

    public final VerticalDragState dragState ;
    public boolean detailDragOwnsTouch;
    public boolean multiTouch;
    /**
     * Set once the zoom scale changes during a single-pointer gesture; it then blocks vertical
     * dragging until the next gesture starts.
     */
    public boolean scaleDirty;
    public float startScale;
    public float dragOffsetY;
    public ValueAnimator settleAnimator;

    public ViewerZoomImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        context.getClass();
        dragState = new VerticalDragState(ViewConfiguration.get(context).getScaledTouchSlop());


    }

    public ViewerZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewerZoomImageView(Context context) {
        this(context, null, 0);
    }

    public boolean getDetailDragOwnsTouch() {
        return detailDragOwnsTouch;
    }

    public void setDetailDragOwnsTouch(boolean value) {
        // Acts only on a real change. Clearing the flag just resumes tracking on later events,
        // while setting it drops any drag and settle animation.
        if (detailDragOwnsTouch == value) return;

        detailDragOwnsTouch = value;
        if (!value) return;

        cancelSettle();
        dragState.dragging = false;
        dragOffsetY = 0f;
        invalidate();

        // Send a cancel event so the gesture in progress ends.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        try {
            // Only the base handler receives the cancel, so the zoom gesture ends without this
            // class's own tracking running.
            super.onTouchEvent(cancel);
        } finally {
            cancel.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event) {
        event.getClass();
        // While an outer drag owns the touch, events go straight to the base view with no drag
        // tracking or settling.
        if (detailDragOwnsTouch) return super.dispatchTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                multiTouch = false;
                startGesture(event, false);
            }
            case MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                multiTouch = true;
                // A pointer going down or up moves the average point, so the anchor is reset at
                // the new average to keep the offset from jumping.
                startGesture(event, true);
            }
            case MotionEvent.ACTION_MOVE -> {
                if (!multiTouch && event.getPointerCount() == 1) {
                    float scale = ((TransformCompat) getZoomable().getTransformState().getValue()).getScaleX();
                    // Relative threshold of 0.01% of the start scale; for example, with startScale
                    // 2.0 any change above 0.0002 marks the gesture as a zoom.
                    if (Math.abs(scale - startScale) > startScale * 0.0001f) scaleDirty = true;
                }
                float x = averagePointer(event, true);
                float y = averagePointer(event, false);
                float maxDragDistance = getHeight();
                if (isVerticalDragAllowed() && !scaleDirty) {
                    float dx = x - dragState.downX;
                    float dy = y - dragState.downY;
                    // Dragging starts only when vertical travel passes the touch slop and exceeds
                    // horizontal travel. downY is re-anchored so the slop distance is not added to
                    // the offset.
                    if (!dragState.dragging && Math.abs(dy) > dragState.touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        dragState.dragging = true;
                        dragState.downY = y;
                    }
                    if (dragState.dragging) {
                        float rawOffset = dragState.startOffset + y - dragState.downY;
                        // Damped offset that approaches 15% of the view height
                        dragState.offset = Float.isFinite(rawOffset) && Float.isFinite(maxDragDistance) && maxDragDistance > 0f
                                ? rawOffset / (Math.abs(rawOffset) / (maxDragDistance * 0.15f) + 1f) : 0f;
                    }
                } else {
                    // When dragging is not allowed, the anchor follows the fingers and keeps the
                    // current offset, so a drag that becomes allowed later starts from here.
                    dragState.reset(x, y, dragState.offset, maxDragDistance, true);
                }
                dragOffsetY = dragState.offset;
                invalidate();
            }
        }

        boolean handled = super.dispatchTouchEvent(event);
        // Repeated on every move while dragging, so the parent does not take over the gesture
        // midway.
        if (dragState.dragging && isVerticalDragAllowed() && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragState.dragging = false;
            // Settling starts only when some offset remains and no settle is already running; it
            // eases back to 0 over 220 ms and updates both offset copies each frame.
            if (dragOffsetY != 0f && (settleAnimator == null || !settleAnimator.isRunning())) {
                if (settleAnimator != null) settleAnimator.cancel();
                ValueAnimator animator = ValueAnimator.ofFloat(dragOffsetY, 0f);
                animator.setDuration(220L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(a -> { dragOffsetY = (float) a.getAnimatedValue(); dragState.offset = dragOffsetY; invalidate(); });
                animator.start();
                settleAnimator = animator;
            }
        }
        return handled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.getClass();
        int saveCount = canvas.save();
        try {
            // The save/restore pair keeps the translation from leaking into later drawing on the
            // same canvas.
            if (getGestureEnabled()) canvas.translate(0f, dragOffsetY);
            super.onDraw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
        event.getClass();
        // Multi-pointer events are shifted up by the drawn offset so pinch positions match the
        // translated content; the shifted event is a copy and is always recycled.
        if (event.getPointerCount() > 1 && dragOffsetY != 0f) {
            MotionEvent adjusted = MotionEvent.obtain(event);
            try {
                adjusted.offsetLocation(0f, -dragOffsetY);
                return super.onTouchEvent(adjusted);
            } finally {
                adjusted.recycle();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here means a view detached mid-settle comes back drawn at rest, with no
        // animator left running.
        cancelSettle();
        dragState.dragging = false;
        dragOffsetY = 0f;
        invalidate();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Any non-zero direction counts as scrollable while vertical drag is allowed, on top of
        // the base result.
        return super.canScrollVertically(direction) || direction != 0 && isVerticalDragAllowed();
    }

    public final void startGesture(MotionEvent event, boolean force) {
        cancelSettle();
        float x = averagePointer(event, true);
        float y = averagePointer(event, false);
        float maxDragDistance = getHeight();
        dragState.reset(x, y, dragOffsetY, maxDragDistance, force);
        // Baseline for the scaleDirty check in dispatchTouchEvent.
        startScale = ((TransformCompat) getZoomable().getTransformState().getValue()).getScaleX();
        scaleDirty = false;
    }

    @Override
    public final boolean isAtMinScale() {
        float scale = ((TransformCompat) getZoomable().getTransformState().getValue()).getScaleX();
        float minScale = ((Number) getZoomable().getMinScaleState().getValue()).floatValue();
        // A non-finite or non-positive minimum counts as being at minimum scale, which turns
        // vertical dragging off.
        if (!Float.isFinite(scale) || !Float.isFinite(minScale) || minScale <= 0f) return true;
        // The 0.01% tolerance absorbs float rounding after zooming back out.
        return scale <= minScale * 1.0001f;
    }

    public final boolean isVerticalDragAllowed() {
        RectCompat bounds = (RectCompat) getZoomable().getUserOffsetBoundsRectFState().getValue();
        // All four conditions must hold; equal top and bottom of the user-offset bounds means the
        // zoomed image has no room to pan vertically.
        return getGestureEnabled()
                && !isAtMinScale()
                && getDrawable() != null
                && bounds.getTop() == bounds.getBottom();
    }

    private  void cancelSettle() {
        if (settleAnimator != null) settleAnimator.cancel();
        settleAnimator = null;
    }

    // Average x or y of the pointers, leaving out the one going up
    public static float averagePointer(MotionEvent event, boolean useX) {
        int pointerCount = event.getPointerCount();
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < pointerCount; i++) {
            // The pointer being lifted is skipped; for example, with pointers at y=100 and y=300
            // and the second going up, the result is 100.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            sum += useX ? event.getX(i) : event.getY(i);
            count++;
        }
        // Returns 0 when no pointer was counted, avoiding a division by zero.
        return count > 0 ? sum / count : 0f;
    }
}
