/*
 * An image view that logs every visibility change at error level under the VisibilityTracker tag,
 * with the value's name and the caller's stack trace, and then applies the change.
 */
package k3.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public final class DebugImageView extends AppCompatImageView {

    public DebugImageView(Context context) {
        this(context, null);
    }

    public DebugImageView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // Values other than the three View constants are still passed to super unchanged. Only the
        // logged name falls back to UNKNOWN.
        String visibilityName = switch (visibility) {
            case VISIBLE -> "VISIBLE";
            case INVISIBLE -> "INVISIBLE";
            case GONE -> "GONE";
            default -> "UNKNOWN";
        };

        // The Throwable is created only to capture the current call stack and is never thrown.
        Log.e(
                "VisibilityTracker",
                "setVisibility called -> " + visibilityName + "\n" + Log.getStackTraceString(new Throwable())
        );

        super.setVisibility(visibility);
    }
}
