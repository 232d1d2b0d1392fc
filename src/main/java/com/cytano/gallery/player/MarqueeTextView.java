/*
 * A TextView that always reports itself as focused, so marquee scrolling set through ellipsize can
 * run without the view really holding focus.
 */
package com.cytano.gallery.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 用于无焦点自动滚动文本的常规 TextView
 */

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Constant whatever the real focus state is.
        return true;
    }
}
