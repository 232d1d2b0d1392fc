/*
 * RecyclerView that can hold an extra empty view added to its root view. When a zoom or
 * whole-scale listener is set, it also feeds touches to a pinch-scale detector. setAdapter
 * registers mZoomListener with the adapter and runs it once so it reflects the contents already
 * there. dispatchTouchEvent runs both the scale detector and normal dispatch and reports the event
 * consumed if either one took it.
 */
package k3.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ZoomListener;
import unnamed.WholeScaleListener;
import unnamed.AdapterObserver;
import unnamed.Failure;
import unnamed.RecyclerAdapter;
import unnamed.JsonResult;
import unnamed.ScaleListenerAdapter;

public final class RecyclerViewForEmpty extends RecyclerView {
    public View mEmptyView;
    /**
     * Gates the scale detector in dispatchTouchEvent. setupZoomListener sets it from its own
     * listener, and setupWholeScaleListener sets it true when either a zoom listener is stored or
     * its argument is non-null.
     */
    public boolean mScaleEnabled;
    public final JsonResult mScaleGestureListener;
    public ScaleGestureDetector mScaleGestureDetector;
    public final AdapterObserver mZoomListener;
    public ZoomListener mDefaultFlag;
    public static final int DEFAULT_FLAG = 0;

    public RecyclerViewForEmpty(Context context) {
        super(context);
        setHasFixedSize(true);
        mScaleGestureListener = new JsonResult(this, 24);
        mZoomListener = new AdapterObserver(this, 3);
    }

    public final void setupZoomListener(ZoomListener listener) {
        mDefaultFlag = listener;
        mScaleEnabled = listener != null;
    }

    public final void setupWholeScaleListener(WholeScaleListener listener) {
        mScaleEnabled = (mDefaultFlag != null) || (listener != null);
    }

    public void setAdapter(RecyclerAdapter adapter) {
        super.setAdapter(adapter);
        // onChanged is called once right after registering, so the observer sees the adapter's
        // current contents without waiting for a change.
        adapter.registerObserver(mZoomListener);
        mZoomListener.onChanged();
    }

    public final void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // The empty view is added to this view's root, which must be a ViewGroup for the cast to
        // succeed; its match-parent params size it against that root.
        View root = getRootView();
        ((ViewGroup) root).addView(emptyView);
    }

    public RecyclerViewForEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(true);
        mScaleGestureListener = new JsonResult(this, 24);
        mZoomListener = new AdapterObserver(this, 3);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isTwoFingerTap;
        if (mScaleEnabled) {
            ScaleGestureDetector detector = mScaleGestureDetector;
            if (detector == null) {
                // The detector is created on the first touch while scaling is enabled and reused
                // after that.
                detector = new ScaleGestureDetector(getContext(), new ScaleListenerAdapter(mScaleGestureListener));
                mScaleGestureDetector = detector;
            }
            isTwoFingerTap = detector.onTouchEvent(ev);
        } else {
            isTwoFingerTap = false;
        }

        // Failures of the normal dispatch are swallowed and count as "not handled"
        Object outcome;
        try {
            // Any Throwable from normal dispatch is caught and recorded as a Failure, which counts
            // as not handled below.
            Boolean dispatched = super.dispatchTouchEvent(ev);
            outcome = dispatched;
        } catch (Throwable error) {
            outcome = new Failure(error);
        }

        Object it;
        if (!(outcome instanceof Failure)) {
            it = outcome;
        } else {
            it = Boolean.FALSE;
        }
        // Example: a pinch the list itself does not consume still returns true through the
        // detector result; when dispatch throws, only the detector result is returned.
        if ((Boolean) it) {
            return true;
        }
        return isTwoFingerTap;
    }
}
