/*
 * A WebView that carries a horizontal progress bar as a child view and moves it with every scroll
 * so it stays at the visible top edge. Callers reach the bar through getProgressBar to set its
 * progress.
 */
package com.cytano.gallery.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.cytano.gallery.preview.R;

public class ProgressWebView extends WebView {
    private final ProgressBar progressBar ;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 8);
        progressBar.setLayoutParams(layoutParams);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.progress_bar);
        progressBar.setProgressDrawable(drawable);
        // WebView is an AbsoluteLayout, so when the bar is added the linear params are converted
        // into AbsoluteLayout params with x and y at zero. That conversion is what lets
        // onScrollChanged cast them.
        addView(progressBar);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        //上下滚动时固定进度条位置
        lp.x = l;
        // Example: after scrolling down 300 px, t is 300, and placing the bar at y = 300 in
        // content coordinates keeps it on screen at the top.
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
