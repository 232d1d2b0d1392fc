/*
 * Adds zoom and horizontal panning to a vertically scrolling list by drawing all children through
 * a matrix built from scale and translateX. At scale 1 or below, and with no intercepted gesture,
 * touches get normal RecyclerView handling. Otherwise onTouchEvent turns horizontal finger
 * movement into translateX and vertical movement into scrollBy divided by scale. finishTouch ends
 * each gesture: it may start a list fling and an OverScroller fling on X, and computeScroll
 * applies the X fling frame by frame. After each change clampTranslation runs before updateMatrix,
 * and onScaleChanged is told the scale at the end of a gesture or after setInitialScale.
 */
package k3.activity.browsing;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class ComicWebtoonRecyclerView extends RecyclerView {
   public static final int DEFAULT_MODE = 0;
   public final Matrix matrix = new Matrix();
   /**
    * setInitialScale keeps this between 1 (or 0.5 with zoom-out allowed) and 3.
    */
   public float scale = 1.0F;
   public float translateX;
   public float translateY;
   /**
    * A quarter of the system touch slop, so panning starts after a small movement.
    */
   public final float touchSlop;
   public boolean panning;
   public boolean intercepted;
   public float lastX;
   public float lastY;
   /**
    * Fractional vertical scroll not yet applied, carried into the next move.
    */
   public float pendingScroll;
   public float pendingOffset;
   /**
    * -1 means no pointer is being tracked.
    */
   public int activePointerId;
   public VelocityTracker velocityTracker;
   public final OverScroller scroller;
   public AnimatorSet settleAnimator;
   public boolean zoomOutDisabled = true;
   public Function2<Float, Boolean, kotlin.Unit> onScaleChanged;
   /**
    * Caps MOVE log lines at 14 per gesture; it is reset on each down.
    */
   public int logCount;
   public int lastScrollDelta;

   /**
    * Scale is applied before translation, so translateX is in screen pixels: at scale 2 and
    * translateX -500, content x = 300 is drawn at 2 * 300 - 500 = 100.
    */
   public final void updateMatrix(boolean notify) {
      Matrix m = this.matrix;
      m.reset();
      float s = this.scale;
      m.postScale(s, s);
      m.postTranslate(this.translateX, this.translateY);
      if (notify) {
         this.invalidate();
      }

   }

   /** Keeps the zoomed content inside the view horizontally; no translation at scale 1 or below. */
   public final void clampTranslation() {
      if (this.scale <= 1.0F) {
         this.translateX = 0.0F;
         this.translateY = 0.0F;
      } else {
         float minX = (float)this.getWidth() - (float)this.getWidth() * this.scale;
         this.translateX = RangesKt.coerceIn(this.translateX, minX, 0.0F);
         this.translateY = 0.0F;
      }

   }

   public final boolean getZoomOutDisabled() {
      return this.zoomOutDisabled;
   }

   public final void setZoomOutDisabled(boolean value) {
      this.zoomOutDisabled = value;
      // The minimum scale is 1 while zoom-out is disabled and 0.5 otherwise; only a current scale
      // below it is animated up, for example 0.7 to 1 when zoom-out gets disabled.
      float min;
      if (value) {
         min = 1.0F;
      } else {
         min = 0.5F;
      }
      float current = this.scale;
      if (current < min) {
         animateReset(this, current, min, this.translateX, this.translateY);
      }

   }

   public final void setInitialScale(float value) {
      // Example: 5 becomes 3, and 0.3 becomes 0.5 when zoom-out is allowed; any result of 1 or
      // less also zeroes the translation.
      if ((this.scale = RangesKt.coerceIn(value, this.zoomOutDisabled ? 1.0F : 0.5F, 3.0F)) <= 1.0F) {
         this.translateX = 0.0F;
         this.translateY = 0.0F;
      }
      clampTranslation();
      updateMatrix(true);
      Function2<Float, Boolean, kotlin.Unit> listener = this.onScaleChanged;
      if (listener != null) {
         listener.invoke(this.scale, Boolean.TRUE);
      }
   }

   public final Function2<Float, Boolean, kotlin.Unit> getOnScaleChanged() {
      return this.onScaleChanged;
   }

   public final void setOnScaleChanged(Function2<Float, Boolean, kotlin.Unit> onScaleChanged) {
      this.onScaleChanged = onScaleChanged;
   }

   public final void cancelFling() {
      if (!this.scroller.isFinished()) {
         this.scroller.abortAnimation();
      }

   }

   @Override
   public final void computeScroll() {
      super.computeScroll();
      OverScroller s = this.scroller;
      if (!s.computeScrollOffset()) {
         return;
      }
      // Only the horizontal fling position is used, and clamping each frame keeps it inside the
      // same bounds that the fling was given.
      this.translateX = s.getCurrX();
      this.translateY = 0.0F;
      clampTranslation();
      updateMatrix(true);
      postInvalidateOnAnimation();
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      canvas.save();
      // Only drawing is transformed; child layout and the list's scroll offset stay in unscaled
      // units.
      canvas.concat(this.matrix);
      super.dispatchDraw(canvas);
      canvas.restore();
   }

   public final void finishTouch(MotionEvent event, boolean isUp) {
      VelocityTracker tracker = this.velocityTracker;
      if (tracker != null) {
         tracker.addMovement(event);
      }

      tracker = this.velocityTracker;
      if (tracker != null) {
         // Velocities are in pixels per second, and each axis is compared with the 380 threshold
         // below.
         tracker.computeCurrentVelocity(1000);
      }

      tracker = this.velocityTracker;
      float vx = tracker != null ? tracker.getXVelocity(this.activePointerId) : 0.0F;
      tracker = this.velocityTracker;
      float vy = tracker != null ? tracker.getYVelocity(this.activePointerId) : 0.0F;
      // A fling happens only on an up event after panning has started; a cancel or a tap never
      // flings.
      boolean flingHandled = isUp && this.panning && (Math.abs(vx) > 380.0F || Math.abs(vy) > 380.0F);
      tracker = this.velocityTracker;
      if (tracker != null) {
         tracker.recycle();
      }

      // Gesture state is reset before any fling starts, and the parent may intercept touches
      // again.
      this.velocityTracker = null;
      this.activePointerId = -1;
      this.panning = false;
      this.intercepted = false;
      this.pendingScroll = 0.0F;
      ViewParent parent = this.getParent();
      if (parent != null) {
         parent.requestDisallowInterceptTouchEvent(false);
      }

      if (flingHandled) {
         logDebug(String.format("UP fling vx=%.1f vy=%.1f", Arrays.copyOf(new Object[]{vx, vy}, 2)));
         int velX = (int)vx;
         int velY = (int)vy;
         int maxVelocity = this.getMaxFlingVelocity();
         int minVelocity = this.getMinFlingVelocity();
         // At scale 1 or less only the list flings; the finger velocity is negated to get the
         // scroll direction.
         if (this.scale <= 1.0F) {
            fling(0, -velY);
            return;
         }
         this.cancelFling();
         // Vertical fling goes to the list; horizontal fling pans the zoomed content.
         int scrollVelocity = (int)(-velY / this.scale);
         if (Math.abs(scrollVelocity) > 380) {
            fling(0, scrollVelocity);
         }
         int minTranslateX = MathKt.roundToInt(this.getWidth() - this.getWidth() * this.scale);
         int startX = MathKt.roundToInt(this.translateX);
         // The horizontal fling uses 0.36 of the finger velocity and is bounded by the same range
         // that clampTranslation enforces.
         this.scroller.fling(startX, 0, (int)(velX * 0.36F), 0, minTranslateX, 0, 0, 0);
         postInvalidateOnAnimation();
         return;
      }
      logDebug(String.format("UP end scale=%.3f tx=%.1f ty=%.1f",
              Arrays.copyOf(new Object[]{this.scale, this.translateX, this.translateY}, 3)));
      // The listener hears the final scale only when no fling starts.
      Function2<Float, Boolean, kotlin.Unit> listener = this.onScaleChanged;
      if (listener != null) {
         listener.invoke(this.scale, Boolean.TRUE);
      }

   }

   public static void logDebug(String message) {
      // These lines appear only when that tag is enabled at debug level.
      if (Log.isLoggable("ComicWebtoonRV", Log.DEBUG)) {
         Log.d("ComicWebtoonRV", message);
      }

   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent e) {
      // Once zoomed, or once a gesture has been taken, every event goes to this view's
      // onTouchEvent instead of the children, until finishTouch clears the flag.
      if (!this.intercepted && !(this.scale > 1.0F)) {
         return super.onInterceptTouchEvent(e);
      }
      this.intercepted = true;
      return true;
   }

   @Override
   public final boolean onTouchEvent(MotionEvent e) {
      // At scale 1 or less with no intercepted gesture, the normal RecyclerView scrolling and
      // fling apply.
      if (!this.intercepted && this.scale <= 1.0F) {
         return super.onTouchEvent(e);
      }
      ViewParent parent;
      VelocityTracker tracker;
      int idx;
      switch (e.getActionMasked()) {
         case 0:
            parent = this.getParent();
            if (parent != null) {
               // Stops ancestors from taking the gesture once the custom pan has started.
               parent.requestDisallowInterceptTouchEvent(true);
            }

            this.activePointerId = e.getPointerId(0);
            this.lastX = e.getX();
            this.lastY = e.getY();
            this.panning = false;
            this.pendingScroll = 0.0F;
            this.cancelFling();
            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.recycle();
            }

            tracker = VelocityTracker.obtain();
            tracker.addMovement(e);
            this.velocityTracker = tracker;
            // Stops any list scroll in progress so it does not fight the pan.
            this.stopScroll();
            this.logCount = 0;
            logDebug(String.format("DOWN scale=%.3f tx=%.1f ty=%.1f off=%d",
                    Arrays.copyOf(new Object[]{this.scale, this.translateX, this.translateY,
                    this.computeVerticalScrollOffset()}, 4)));
            break;
         case 1:
            this.finishTouch(e, true);
            break;
         case 2:
            // Adopts the first pointer if the tracked one is gone; no movement is taken from that
            // event, so the pan does not jump.
            if (this.activePointerId == -1 || e.findPointerIndex(this.activePointerId) < 0) {
               this.activePointerId = e.getPointerId(0);
               this.lastX = e.getX(0);
               this.lastY = e.getY(0);
               this.panning = false;
               this.pendingScroll = 0.0F;
               if (this.velocityTracker == null) {
                  this.velocityTracker = VelocityTracker.obtain();
               }
            }

            // While more than one pointer is down, only the last position is updated and no pan is
            // applied.
            if (e.getPointerCount() > 1) {
               idx = e.findPointerIndex(this.activePointerId);
               if (idx >= 0) {
                  this.lastX = e.getX(idx);
                  this.lastY = e.getY(idx);
               }

               tracker = this.velocityTracker;
               if (tracker != null) {
                  tracker.addMovement(e);
               }
            } else {
               idx = e.findPointerIndex(this.activePointerId);
               if (idx >= 0) {
                  float x = e.getX(idx);
                  float y = e.getY(idx);
                  float dx = x - this.lastX;
                  float dy = y - this.lastY;
                  if (!this.panning && (Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop)) {
                     this.panning = true;
                     logDebug(String.format("PAN_START dx=%.2f dy=%.2f", Arrays.copyOf(new Object[]{dx, dy}, 2)));
                  }

                  if (this.panning) {
                     // Horizontal movement is damped: a 12.2 px move shifts translateX by 10 px.
                     this.translateX = dx / 1.22F + this.translateX;
                     boolean consumed = false;
                     if (!(this.scale < 1.0F)) {
                        // A finger moving down (dy > 0) scrolls toward the top (-1); scrolling is
                        // skipped when the list cannot move further that way.
                        int dir = 0;
                        if (dy > 0.0F) {
                           dir = -1;
                        } else if (dy < 0.0F) {
                           dir = 1;
                        }

                        if (dir == 0 || this.canScrollVertically(dir)) {
                           int oldOffset = this.computeVerticalScrollOffset();
                           // Vertical movement scrolls the list; fractions carry over to the next move.
                           this.pendingScroll = -dy / this.scale + this.pendingScroll;
                           int delta = MathKt.roundToInt(this.pendingScroll);
                           this.lastScrollDelta = delta;
                           if (delta != 0) {
                              this.scrollBy(0, delta);
                              this.pendingScroll -= (float)delta;
                           }

                           // Counts as consumed only if the scroll offset actually changed.
                           if (oldOffset != this.computeVerticalScrollOffset()) {
                              consumed = true;
                           }
                        }
                     }

                     if (consumed) {
                        this.translateY = 0.0F;
                     }

                     clampTranslation();
                     updateMatrix(true);
                     if (this.logCount < 14) {
                        logDebug(String.format("MOVE dy=%.2f cdy=%d consumed=%s tx=%.1f ty=%.1f off=%d rem=%.3f",
                                Arrays.copyOf(new Object[]{dy, this.lastScrollDelta, consumed, this.translateX,
                                this.translateY, this.computeVerticalScrollOffset(), this.pendingScroll}, 7)));
                        ++this.logCount;
                     }
                  }

                  this.lastX = x;
                  this.lastY = y;
                  tracker = this.velocityTracker;
                  if (tracker != null) {
                     tracker.addMovement(e);
                  }
               }
            }
            break;
         case 3:
            this.finishTouch(e, false);
            break;
         case 5:
            idx = e.getActionIndex();
            // The new pointer becomes the one tracked; panning restarts so the jump to its
            // position is not read as movement.
            this.activePointerId = e.getPointerId(idx);
            this.lastX = e.getX(idx);
            this.lastY = e.getY(idx);
            this.panning = false;
            this.pendingScroll = 0.0F;
            this.cancelFling();
            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.addMovement(e);
            }
            break;
         case 6:
            idx = e.getActionIndex();
            if (e.getPointerId(idx) == this.activePointerId) {
               // When the tracked pointer lifts, tracking switches to the other of the first two:
               // index 0 lifting moves tracking to index 1, and any other index moves it to 0.
               int newIdx = idx == 0 ? 1 : 0;
               if (newIdx < e.getPointerCount()) {
                  this.activePointerId = e.getPointerId(newIdx);
               }
            }

            idx = e.findPointerIndex(this.activePointerId);
            if (idx >= 0) {
               this.lastX = e.getX(idx);
               this.lastY = e.getY(idx);
            }

            this.panning = false;
            this.pendingScroll = 0.0F;
            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.addMovement(e);
            }
            break;
         default:
            break;
      }

      // In this mode every event is consumed, including ones that are not handled.
      return true;
   }

   /** Animates back to {@code scaleTo} and no translation. */
   public static void animateReset(ComicWebtoonRecyclerView view, float scaleFrom, float scaleTo, float transFromX, float transFromY) {
      // Cancels the previous settle animation and any fling first, so only one of them drives the
      // values.
      AnimatorSet previous = view.settleAnimator;
      if (previous != null) {
         previous.cancel();
      }

      view.settleAnimator = null;
      view.cancelFling();
      AnimatorSet set = new AnimatorSet();
      ValueAnimator xAnimator = ValueAnimator.ofFloat(transFromX, 0.0F);
      xAnimator.addUpdateListener(new ResetUpdateListener(view, 0));
      ValueAnimator yAnimator = ValueAnimator.ofFloat(transFromY, 0.0F);
      yAnimator.addUpdateListener(new ResetUpdateListener(view, 1));
      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(scaleFrom, scaleTo);
      scaleAnimator.addUpdateListener(new ResetUpdateListener(view, 2));
      set.playTogether(xAnimator, yAnimator, scaleAnimator);
      // All three values move together over 220 ms and slow down toward the end.
      set.setDuration(220L);
      set.setInterpolator(new DecelerateInterpolator());
      set.start();
      set.addListener(new ResetEndListener(view, 0));
      view.settleAnimator = set;
   }

   public ComicWebtoonRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // touchSlop is taken from the system value for this context.
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 0.25F;
      this.activePointerId = -1;
      this.scroller = new OverScroller(context, new DecelerateInterpolator());
      this.setOverScrollMode(2);
      // No invalidate while the view is still being built.
      updateMatrix(false);
   }

   public ComicWebtoonRecyclerView(Context context, AttributeSet attrs) {
      this(context, attrs, 4, 0);
   }

   public ComicWebtoonRecyclerView(Context context, AttributeSet attrs, int defaultsMask, int marker) {
      // Same mask rule as the frame: bit 2 drops attrs, so 4 keeps them and 6 drops them.
      this(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
   }

   public ComicWebtoonRecyclerView(Context context) {
      this(context, null, 6, 0);
   }
}
