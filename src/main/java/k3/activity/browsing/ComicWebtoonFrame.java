/*
 * Wraps a ComicWebtoonRecyclerView as its first child and passes every touch event to a
 * pinch-scale detector and a gesture detector before normal dispatch. While intercepted is set,
 * children get no events. When such a gesture ends they get a single cancel, and the flag is
 * cleared. The double-tap and zoom-out settings are kept here and forwarded to the detector or to
 * the recycler.
 */
package k3.activity.browsing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;


public final class ComicWebtoonFrame extends FrameLayout {
   public final ScaleGestureDetector scaleDetector;
   public final GestureDetector gestureDetector;
   public boolean doubleTapZoom;
   public boolean zoomOutDisabled;
   public boolean intercepted;
   public LongPressListener onLongPress;

   /**
    * Returns null when the first child is not the webtoon recycler or when there is no child at
    * all.
    */
   private final ComicWebtoonRecyclerView getRecycler() {
      View it = this.getChildAt(0);
      return it instanceof ComicWebtoonRecyclerView ? (ComicWebtoonRecyclerView)it : null;
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent ev) {
      // The detectors see every event, including the ones withheld from children while
      // intercepted.
      this.scaleDetector.onTouchEvent(ev);
      this.gestureDetector.onTouchEvent(ev);
      if (this.intercepted && (ev.getActionMasked() == 1 || ev.getActionMasked() == 3)) {
         // Children receive a cancel instead of the real up event of an intercepted gesture.
         MotionEvent evCopy = MotionEvent.obtain(ev);
         evCopy.setAction(3);
         super.dispatchTouchEvent(evCopy);
         evCopy.recycle();
         // Cleared at the end of the gesture so the next one reaches the children normally.
         this.intercepted = false;
         return true;
      } else {
         return this.intercepted ? true : super.dispatchTouchEvent(ev);
      }
   }

   public final boolean getDoubleTapZoom() {
      return this.doubleTapZoom;
   }

   public final void setDoubleTapZoom(boolean enabled) {
      this.doubleTapZoom = enabled;
      // Double-tap zoom is carried out by the detector's quick-scale mode.
      this.scaleDetector.setQuickScaleEnabled(enabled);
   }

   public final boolean getZoomOutDisabled() {
      return this.zoomOutDisabled;
   }

   public final void setZoomOutDisabled(boolean value) {
      this.zoomOutDisabled = value;
      ComicWebtoonRecyclerView recycler = this.getRecycler();
      if (recycler != null) {
         // The frame keeps its own copy, so the setting is still stored when no recycler is
         // attached yet.
         recycler.setZoomOutDisabled(value);
      }

   }

   public final LongPressListener getOnLongPress() {
      return this.onLongPress;
   }

   public final void setOnLongPress(LongPressListener listener) {
      this.onLongPress = listener;
   }

   public ComicWebtoonFrame(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.scaleDetector = new ScaleGestureDetector(context, new PinchListener(this, 1));
      this.gestureDetector = new GestureDetector(context, new FrameGestureListener(this, 3));
      this.doubleTapZoom = this.scaleDetector.isQuickScaleEnabled();
      // Starts with zoom-out disabled, the same default as the recycler.
      this.zoomOutDisabled = true;
   }

   public ComicWebtoonFrame(Context context, AttributeSet attrs) {
      this(context, attrs, 4, 0);
   }

   public ComicWebtoonFrame(Context context, AttributeSet attrs, int defaultsMask, int marker) {
      // Bit 2 of the mask drops attrs: the two-argument constructor passes 4, and 4 & 2 = 0 keeps
      // them; the one-argument constructor passes 6, and 6 & 2 = 2 drops them.
      this(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
   }

   public ComicWebtoonFrame(Context context) {
      this(context, null, 6, 0);
   }

   public static final ComicWebtoonRecyclerView recyclerOf(ComicWebtoonFrame frame) {
      return frame.getRecycler();
   }
}
