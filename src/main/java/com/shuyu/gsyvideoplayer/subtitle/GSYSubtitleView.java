/*
 * Shows subtitle text in a centred, shadowed view that hides itself (GONE) whenever its text is
 * empty. Every constructor calls initView, which sets layout traits, applies the fixed style, and
 * clears the text so a new view starts hidden. Margins and bottom gravity are applied only when
 * the view's layout params support margins.
 */
package com.shuyu.gsyvideoplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;


/**
 * 字幕视图。
 * 显示字幕文本，没有文本时隐藏。
 */
public class GSYSubtitleView extends AppCompatTextView {

    // 字幕样式
    public SubtitleStyle style = new SubtitleStyle();

    // 简要说明：初始化视图并应用默认样式。
    public GSYSubtitleView(Context context) {
        super(context);
        initView();
    }

    public GSYSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GSYSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // 简要说明：为字幕文本配置基本视图属性。
    public final void initView() {
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // Text beyond three lines is cut with an ellipsis at the end.
        setMaxLines(3);
        setEllipsize(TextUtils.TruncateAt.END);
        setClickable(false);
        setFocusable(false);
        // In a constructor the view has no layout params yet, so the margin block in applyStyle is
        // skipped; margins take effect only if applyStyle runs again once the view has a parent.
        applyStyle(style);
        setSubtitleText("");
    }

    // 简要说明：为字幕文本应用颜色，尺寸，阴影和边距。
    public final void applyStyle(SubtitleStyle style) {
        // A null style returns before anything changes, keeping the stored style and the current
        // look.
        if (style == null) {
            return;
        }
        this.style = style;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        setBackgroundColor(Color.TRANSPARENT);
        setShadowLayer(3.0F, 1.0F, 1.0F, Color.BLACK);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            // Dips become pixels by display density and are truncated; at density 2.0 this gives
            // 32 px side margins and a 112 px bottom margin.
            int horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
            int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0F, getResources().getDisplayMetrics());
            margins.leftMargin = horizontal;
            margins.rightMargin = horizontal;
            margins.topMargin = 0;
            margins.bottomMargin = bottom;
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
            }
            // Passing the changed params back through setLayoutParams makes the parent lay the
            // view out again.
            setLayoutParams(margins);
        }
    }

    // 简要说明：根据文本内容显示或隐藏字幕容器。
    public final void setSubtitleText(String text) {
        // isEmpty treats null like "", so null also hides the view.
        if (TextUtils.isEmpty(text)) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(text);
            setVisibility(VISIBLE);
        }
    }

}
