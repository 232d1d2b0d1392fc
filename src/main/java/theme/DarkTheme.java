/*
 * Builds the toast view that ToastUtils2 fills in: a TextView with the id android.R.id.message,
 * which show looks up to set the text. LightTheme changes only the two colour hooks.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.callbacks.ViewProvider;

/** Toast style for the dark theme: light text on a dark rounded background. */
public class DarkTheme implements ViewProvider {
    /**
     * ARGB with alpha 0xEE, so the background is slightly see-through.
     */
    protected int backgroundColor() { return 0xEE333333; }

    protected int textColor() { return 0xFFFFFFFF; }

    @Override
    public View createView(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        view.setTextColor(textColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // dp values are scaled by display density, so on a 2.0 density screen 24 dp of padding
        // becomes 48 px.
        view.setPadding((int) (24 * dp), (int) (12 * dp), (int) (24 * dp), (int) (12 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor());
        background.setCornerRadius(10 * dp);
        view.setBackground(background);
        return view;
    }
}
