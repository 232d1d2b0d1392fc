/*
 * Zoomable Glide image view whose touch handling can be switched off and which reports whether it
 * is zoomed out as far as allowed.
 */
package k3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.panpf.zoomimage.GlideZoomImageView;
import com.github.panpf.zoomimage.util.TransformCompat;

/** The app's GlideZoomImageView: its gestures can be switched off, and it tells whether the image sits at its smallest scale. */
public class MyGlideZoomImageView extends GlideZoomImageView {
    private boolean gestureEnabled = true;

    public MyGlideZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyGlideZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGlideZoomImageView(Context context) {
        this(context, null, 0);
    }

    public boolean getGestureEnabled() {
        return gestureEnabled;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public boolean isAtMinScale() {
        // Compares only the current horizontal scale with the zoomable's minimum scale; the
        // vertical scale is not checked.
        return ((TransformCompat) getZoomable().getTransformState().getValue()).getScaleX() <= getZoomable().getMinScaleState().getValue();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When gestures are off, the superclass never sees the event and false is returned, so the
        // view does not take the touch and it goes to the parent instead.
        return gestureEnabled && super.onTouchEvent(event);
    }
}
