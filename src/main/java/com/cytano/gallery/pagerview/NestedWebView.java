/*
 * A WebView that stops its parent from intercepting touches while a gesture is in progress. It
 * releases that hold when the gesture ends or the content reaches a scroll edge: onTouchEvent sets
 * the hold on finger-down events and clears it on up or cancel, and onOverScrolled clears it once
 * scrolling is clamped.
 */
package com.cytano.gallery.pagerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 嵌套 WebView：触摸时阻止父容器拦截触摸事件，
 * 滚动到边界时再允许父容器拦截
 */
public class NestedWebView extends WebView {
    public NestedWebView(@NonNull Context context) {
        super(context);
    }

    public NestedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Clamped means the scroll reached a content edge on that axis, so the parent may take
        // further movement.
        if (clampedX || clampedY) {
            super.requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // getAction keeps the pointer index bits, so ACTION_POINTER_DOWN only matches index 0, and
        // ACTION_POINTER_2_DOWN covers index 1.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_POINTER_DOWN
                /* 第二个触点按下 */
                || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            super.requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            super.requestDisallowInterceptTouchEvent(false);
        }

        return super.onTouchEvent(event);
    }
}
