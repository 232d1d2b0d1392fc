/*
 * Returns the current display width in pixels from the context's resource metrics.
 */
package app.album.move;

import android.content.Context;

public abstract class DisplayUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
