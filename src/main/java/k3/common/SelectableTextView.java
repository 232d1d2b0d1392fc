package k3.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

public final class SelectableTextView extends AppCompatTextView {
    /**
     * Wall-clock time of the last down event; it stays 0 until the first touch.
     */
    public long lastDownTime;

    public SelectableTextView(final Context context) {
        super(context);
    }

    public SelectableTextView(final Context context,
                              final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        Integer action;
        if (event != null) {
            action = event.getAction();
        } else {
            action = null;
        }

        // The down event is only recorded here and still passed on to super below.
        if (action != null && action == 0) {
            lastDownTime = System.currentTimeMillis();
        } else {
            // a short tap (released before the long-press timeout) counts as a click
            if (action != null && action == 1 &&
                    System.currentTimeMillis() - this.lastDownTime < ViewConfiguration.getLongPressTimeout()) {
                // A quick release is consumed here and never reaches super.onTouchEvent. An up
                // with no recorded down falls through to super, because the gap from 0 is huge.
                // The base view saw the down: its press and pending long press end here.
                cancelLongPress();
                setPressed(false);
                this.onVisibilityChanged(this, GONE);
                this.callOnClick();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
