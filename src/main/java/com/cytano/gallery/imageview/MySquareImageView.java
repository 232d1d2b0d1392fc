/*
 * An ImageFilterView kept square by passing a single measure spec for both dimensions: the width
 * spec by default, or the height spec once setHorizontalScrolling(true) has been called.
 */
package com.cytano.gallery.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;

public final class MySquareImageView extends ImageFilterView {


    public MySquareImageView(@NonNull Context context) {
        super(context);
    }

    public MySquareImageView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public MySquareImageView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean horizontalScrolling;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: in a vertical grid with an exact width spec of 300 px, both sides measure 300;
        // with horizontal scrolling the height spec drives both sides instead.
        super.onMeasure(this.horizontalScrolling ? heightMeasureSpec : widthMeasureSpec, this.horizontalScrolling ? heightMeasureSpec : widthMeasureSpec);
    }

    public final void setHorizontalScrolling(boolean horizontalScrolling) {
        this.horizontalScrolling = horizontalScrolling;
    }
}
