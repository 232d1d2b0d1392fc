/*
 * Builds a view from a Context, with placement hints that default to centered gravity, zero
 * margins and zero offsets, so implementers need override only createView.
 */
package app.callbacks;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public interface ViewProvider {
    default int getGravity() { return Gravity.CENTER; }
    default float getHorizontalMargin() { return 0F; }
    default float getVerticalMargin() { return 0F; }
    default int getXOffset() { return 0; }
    default int getYOffset() { return 0; }
    View createView(Context context);
}
