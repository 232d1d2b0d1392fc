/*
 * Binds the activity_main layout, whose root is a LinearLayout, to typed fields. The nav_view
 * child is wrapped in its own BottomNavigationViewBinding, viewPager2 is kept as the ViewPager2,
 * and my_toolbar is wrapped in a LayoutToolbarBinding. Both inflate paths end in bind. bind looks
 * up each id in turn and builds the binding only when all three are found. The first missing one
 * ends the lookup with an exception naming that id's resource.
 */
package com.cytano.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.LayoutToolbarBinding;

import com.cytano.gallery.preview.R;

/**
 * View binding for activity_main. The fields keep the names MainActivity reads through the
 * binding; the views carry the ids it finds by id (my_toolbar, viewPager2, nav_view).
 */
public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final BottomNavigationViewBinding bottomNavigationView;

    public final ViewPager2 mainViewPager;

    public final LayoutToolbarBinding myToolbar;

    private ActivityMainBinding(LinearLayout rootView,
            BottomNavigationViewBinding bottomNavigationView,
            ViewPager2 mainViewPager,
            LayoutToolbarBinding myToolbar) {
        this.rootView = rootView;
        this.bottomNavigationView = bottomNavigationView;
        this.mainViewPager = mainViewPager;
        this.myToolbar = myToolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach false even when attaching is asked for, because
        // inflate with true would return the parent instead of the layout's own root. The root is
        // then added by hand.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Only the one-argument overload passes a null parent, and it always pays attach false
        // with it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int id;
        // On a failed lookup, the labelled block lets the code break out while id still holds the
        // id that was searched for. The code after the block turns that id into the error message.
        missingId: {
            id = R.id.nav_view;
            View bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigationView == null) {
                break missingId;
            }
            BottomNavigationViewBinding binding_bottomNavigationView = BottomNavigationViewBinding.bind(bottomNavigationView);

            id = R.id.viewPager2;
            ViewPager2 mainViewPager = ViewBindings.findChildViewById(rootView, id);
            if (mainViewPager == null) {
                break missingId;
            }

            id = R.id.my_toolbar;
            View myToolbar = ViewBindings.findChildViewById(rootView, id);
            if (myToolbar == null) {
                break missingId;
            }
            LayoutToolbarBinding binding_myToolbar = LayoutToolbarBinding.bind(myToolbar);

            // The layout's root must be a LinearLayout; any other root type fails this cast.
            return new ActivityMainBinding((LinearLayout) rootView, binding_bottomNavigationView,
                    mainViewPager, binding_myToolbar);
        }
        // getResourceName gives the fully qualified name, e.g. one ending in id/viewPager2 when
        // the pager is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
