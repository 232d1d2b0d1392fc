/*
 * Vertical wheel picker built on RecyclerView that shows one row per integer in a range, with list
 * position equal to the value minus range.a. The wheel is seven rows tall, and its padding lets
 * the selected row sit in the middle. setValue scrolls to a value given by code without notifying
 * anyone, while updateValueFromSnap reads the row the snap helper centred and calls onValueChanged
 * only when the value actually changes.
 */
package k3.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.CenterSnapHelper;
import unnamed.IntCallback;
import unnamed.ItemPositions;
import unnamed.OnLayoutListener;
import unnamed.ShortcutLogger;
import unnamed.WheelAdapter;
import unnamed.WheelRange;
import unnamed.WheelRangeBase;

public final class TakenTimeWheel extends RecyclerView {

    public final WheelRange range;
    public final int itemLayoutRes;
    public final int valueLayoutRes;
    public final IntCallback labelFormatter;
    public final WheelAdapter adapter;

    public final LinearLayoutManager layoutManager;
    public boolean isUpdatingValue;
    public final IntCallback onValueChanged;
    public int currentValue;
    public final int itemSizePx;
    public final int viewportHeight;
    public final CenterSnapHelper snapHelper;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // When the wheel is disabled, both touch hooks return true, so touches are consumed
        // without ever reaching the scrolling logic.
        return !isEnabled() || super.onInterceptTouchEvent(e);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        return !isEnabled() || super.onTouchEvent(e);
    }

    public final int getViewportHeight() {
        return viewportHeight;
    }

    public final void setValue(int value) {

        WheelRangeBase wrb = range;
        int a = wrb.a;
        int b = wrb.b;
        // Only values from a to b inclusive are accepted; anything outside is logged and ignored,
        // leaving the wheel unchanged.
        if (value > b || a > value) {
            ShortcutLogger.i("Failed requirement.");
            return;
        }

        // Skips the work when the value is unchanged, unless no rows are laid out yet, so the
        // first call still positions the list.
        if (currentValue != value || getChildCount() <= 0) {
            // The flag is true only for the duration of t0(), which lets other code tell that this
            // call, rather than the user, triggered it.
            isUpdatingValue = true;
            t0();
            isUpdatingValue = false;
            currentValue = value;

            int pos = value - wrb.a;
            layoutManager.l1(pos, 0);
            adapter.l();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Pad top and bottom so a single item can sit in the vertical center
        int pad = (h - itemSizePx) / 2;
        if (pad < 0) pad = 0;
        setPadding(0, pad, 0, pad);

        int pos = currentValue - range.a;
        // Re-scrolls to the current value because the new padding moves where offset 0 lands.
        layoutManager.l1(pos, 0);
    }

    public final void updateValueFromSnap() {
        View snapView = snapHelper.d(layoutManager);
        if (snapView == null) return;

        int pos = ItemPositions.M(snapView);
        // No usable position for the snapped view means nothing is updated.
        if (pos == -1) return;

        int value = range.a + pos;
        isUpdatingValue = true;
        t0();
        isUpdatingValue = false;

        int oldValue = currentValue;
        currentValue = value;
        layoutManager.l1(pos, 0);
        adapter.l();

        // Compared against the value held before the snap, so settling back on the same row fires
        // no callback.
        if (oldValue != value) {
            onValueChanged.invoke(value);
        }
    }

    public TakenTimeWheel(Context context,
                          WheelRange range,
                          int itemLayoutRes,
                          int valueLayoutRes,
                          IntCallback labelFormatter,
                          IntCallback onValueChanged) {
        super(context);
        this.range = range;
        this.itemLayoutRes = itemLayoutRes;
        this.valueLayoutRes = valueLayoutRes;
        this.labelFormatter = labelFormatter;
        this.onValueChanged = onValueChanged;
        // 32dp converted to pixels and truncated, e.g. density 2.75 gives 88px and a viewport of
        // 616px for seven rows.
        this.itemSizePx = (int)(32f * getResources().getDisplayMetrics().density);
        this.viewportHeight = this.itemSizePx * 7;
        this.layoutManager = new LinearLayoutManager(1);
        this.snapHelper = new CenterSnapHelper();
        this.currentValue = range.a;
        this.adapter = new WheelAdapter(this, context);

        setLayoutManager(layoutManager);
        setAdapter(adapter);
        setItemAnimator(null);
        // Turning off clipping lets rows draw into the top and bottom padding, so the rows above
        // and below the centred one stay visible.
        setClipToPadding(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        snapHelper.a(this);
        l(new OnLayoutListener(this,7));
    }
}
