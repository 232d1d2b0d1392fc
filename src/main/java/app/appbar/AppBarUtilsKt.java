package app.appbar;

import android.view.View;

import androidx.appcompat.app.c_2;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.n;

import wb.Intrinsics;

public abstract class AppBarUtilsKt {
    public static final void useAppbarLayout(final c_2 activity, int appBarId) {
        Intrinsics.g(activity, "<this>");
        View findViewById = activity.findViewById(appBarId);
        Intrinsics.d(findViewById);
        ((AppBarLayout) findViewById).d((appBarLayout, offset) -> updateVisibility(activity, appBarLayout, offset));
    }

    // Hides the app bar once it has scrolled past the area between the two bar heights
    private static final void updateVisibility(c_2 activity, AppBarLayout appBarLayout, int verticalOffset) {
        Intrinsics.g(activity, "$this_useAppbarLayout");
        // Offsets are zero or negative while collapsing; with values 300 and 100 the bar hides
        // from offset -200 down.
        if (verticalOffset <= -(n.r(activity) - n.B(activity))) {
            Intrinsics.d(appBarLayout);
            // 4 is View.INVISIBLE, so the bar keeps its layout space; 0 below is View.VISIBLE.
            appBarLayout.setVisibility(4);
        } else {
            Intrinsics.d(appBarLayout);
            appBarLayout.setVisibility(0);
        }
    }
}
