package k3.pagerview;

/** ViewerZoomImageView's vertical drag: where the gesture started, whether it has become a drag, and the damped offset. */
public final class VerticalDragState {
    public final float touchSlop;
    public float downX, downY, startOffset, offset;
    public boolean dragging;

    public VerticalDragState(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    /** Starts over from (x, y) keeping [offset] (none for a view of no height); a running drag goes on unless [force]. */
    public void reset(float x, float y, float offset, float maxDragDistance, boolean force) {
        if (dragging && !force) return;
        downX = x;
        downY = y;
        startOffset = maxDragDistance > 0f && Float.isFinite(offset) ? offset : 0f;
        this.offset = startOffset;
        dragging = false;
    }
}
