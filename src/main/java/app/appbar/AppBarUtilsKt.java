/*
 * Registers a listener on an activity's AppBarLayout so that every change in its scroll offset
 * shows or hides the bar, comparing the offset against a threshold built from the ImmersionBar
 * action bar and status bar heights.
 */
package app.appbar;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppBarUtilsKt {
    public static final void useAppbarLayout(final AppCompatActivity activity, int appBarId) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        View findViewById = activity.findViewById(appBarId);
        // Fails here if the activity has no view with this id, and the cast on the next line fails
        // if the view is not an AppBarLayout.
        Intrinsics.checkNotNull(findViewById);
        ((AppBarLayout) findViewById).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> updateVisibility(activity, appBarLayout, offset));
    }

    // Hides the app bar once it has scrolled past the area between the two bar heights
    private static final void updateVisibility(AppCompatActivity activity, AppBarLayout appBarLayout, int verticalOffset) {
        Intrinsics.checkNotNullParameter(activity, "$this_useAppbarLayout");
        // Offsets go negative as the bar collapses. For example, with an action bar of 168 px and
        // a status bar of 72 px the threshold is -96, so an offset of -100 hides the bar and -50
        // shows it.
        if (verticalOffset <= -(ImmersionBar.getActionBarHeight(activity) - ImmersionBar.getStatusBarHeight(activity))) {
            Intrinsics.checkNotNull(appBarLayout);
            // Hidden but still keeping its layout space.
            appBarLayout.setVisibility(View.INVISIBLE);
        } else {
            Intrinsics.checkNotNull(appBarLayout);
            appBarLayout.setVisibility(View.VISIBLE);
        }
    }
}
