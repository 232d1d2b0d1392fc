/*
 * WebView that carries its own horizontal progress bar as a child view, which the hosting activity
 * updates from page-load progress. On every scroll the bar is moved to the scroll offset so it
 * stays at the top of the visible area.
 */
package k3.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cytano.gallery.preview.R;

public final class ProgressWebView extends WebView {
    public final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context ctx = context;
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar = bar;
        // Full width and 8 pixels tall. addView below turns these into the WebView's absolute
        // layout params, which onScrollChanged casts to.
        bar.setLayoutParams(new LinearLayout.LayoutParams(-1, 8));
        bar.setProgressDrawable(ctx.getDrawable(R.drawable.progress_bar));
        addView(bar);
        setClipToPadding(false);
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        ViewGroup.LayoutParams plp = progressBar.getLayoutParams();
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) plp;
        p.x = l;
        p.y = t;
        progressBar.setLayoutParams(p);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
