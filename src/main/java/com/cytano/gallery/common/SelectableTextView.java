/*
 * A TextView that passes touches to the base view for text selection. A release that comes sooner
 * than the system long-press timeout after the last press becomes a click instead: onTouchEvent
 * records the press time on ACTION_DOWN and compares against it on ACTION_UP.
 */
package com.cytano.gallery.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 该 TextView 可以进行文本选取操作，短按时按点击处理
 */
public final class SelectableTextView extends AppCompatTextView {
    public SelectableTextView(@NonNull Context context) {
        super(context);
    }

    public SelectableTextView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wall-clock time of the latest ACTION_DOWN; it stays 0 until the first press, so an up
     * without a recorded down counts as long elapsed.
     */
    private long lastDownTime;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Boxed so that a null event gives a null action, which skips every branch and falls
        // through to the base handler.
        Integer action = event != null ? event.getAction() : null;
        if (action == null || action != MotionEvent.ACTION_DOWN) {
            if (action == null || action != MotionEvent.ACTION_MOVE) {
                // Example: with a 500 ms timeout, a down at 1000 and an up at 1300 give 300 < 500,
                // so a click is delivered and the base class never sees this up.
                if (action != null && action == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastDownTime < ViewConfiguration.getLongPressTimeout()) {
                    // The base view saw the down: its press and pending long press end here.
                    cancelLongPress();
                    setPressed(false);
                    onVisibilityChanged(this, View.GONE);
                    callOnClick();
                    return true;
                }
            }
        } else {
            lastDownTime = System.currentTimeMillis();
        }
        return super.onTouchEvent(event);
    }
}
