/*
 * Attaches, sizes and detaches badge drawables on views, and converts a sparse array of badges to
 * and from their saved states keyed by badge id. A badge is drawn either as the foreground of its
 * custom parent or in the target view's overlay, and attaching always updates bounds first.
 */
package app.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

public abstract class BadgeUtils {
  /**
   * With DEBUG false, the throwing branch in attachBadge is never taken.
   */
  public static final boolean DEBUG = false;

  public static void attachBadge(BadgeDrawable badgeDrawable, View view, FrameLayout parentLayout) {
    // Bounds and coordinates are set before the drawable is placed, so it does not draw at stale
    // bounds.
    updateBadgeBounds(badgeDrawable, view, parentLayout);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      if (DEBUG) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }
      view.getOverlay().add(badgeDrawable);
    }
  }

  public static SparseArray restoreBadgeDrawables(
      Context context, ParcelableSparseArray savedBadges) {
    SparseArray badgeDrawables =
        new SparseArray<>(savedBadges.size());
    for (int i = 0; i < savedBadges.size(); i++) {
      int badgeId = savedBadges.keyAt(i);
      BadgeState.State savedState = (BadgeState.State) savedBadges.valueAt(i);
      // A null saved state is kept as a null entry under the same id rather than dropped.
      badgeDrawables.put(
          badgeId, savedState != null ? BadgeDrawable.createFromSavedState(context, savedState) : null);
    }

    return badgeDrawables;
  }

  public static ParcelableSparseArray saveBadgeStates(SparseArray badgeDrawables) {
    ParcelableSparseArray savedBadges = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++) {
      int badgeId = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = (BadgeDrawable) badgeDrawables.valueAt(i);
      // The inverse of restoreBadgeDrawables: each id keeps its slot, and null badges save as
      // null.
      savedBadges.put(
          badgeId, badgeDrawable != null ? badgeDrawable.getSavedState() : null);
    }

    return savedBadges;
  }

  /**
   * Casts truncate toward zero, e.g. center (10, 10) with half sizes 4 and 3 gives the rect (6, 7,
   * 14, 13).
   */
  public static void setRectFromCenter(Rect outRect, float centerX, float centerY, float halfWidth, float halfHeight) {
    outRect.set(
            (int) (centerX - halfWidth), (int) (centerY - halfHeight),
            (int) (centerX + halfWidth), (int) (centerY + halfHeight));
  }

  public static void detachBadge(BadgeDrawable badgeDrawable, View view) {
    // Detaching a null badge does nothing.
    if (badgeDrawable == null) {
      return;
    }

    if (DEBUG || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      view.getOverlay().remove(badgeDrawable);
    }
  }

  public static void updateBadgeBounds(BadgeDrawable badgeDrawable, View view, FrameLayout parentLayout) {
    Rect rect = new Rect();
    // The badge covers the view's full drawing rect before its coordinates relative to the parent
    // layout are adjusted.
    view.getDrawingRect(rect);
    badgeDrawable.setBounds(rect);
    badgeDrawable.updateBadgeCoordinates(view, parentLayout);
  }
}
