/*
 * Binds the bottom_navigation_view layout. Because its root is itself the BottomNavigationView,
 * there is no child lookup: bind casts the given view and stores it as both root and
 * newBottomNavigationView. inflate inflates detached, adds the root to parent only when asked,
 * then calls bind.
 */
package com.cytano.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cytano.gallery.preview.R;

/**
 * View binding for bottom_navigation_view, whose root is the BottomNavigationView itself.
 */
public final class BottomNavigationViewBinding implements ViewBinding {
    private final BottomNavigationView rootView;

    public final BottomNavigationView newBottomNavigationView;

    private BottomNavigationViewBinding(BottomNavigationView rootView,
            BottomNavigationView newBottomNavigationView) {
        this.rootView = rootView;
        this.newBottomNavigationView = newBottomNavigationView;
    }

    @Override
    public BottomNavigationView getRoot() {
        return rootView;
    }

    public static BottomNavigationViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BottomNavigationViewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the layout's own root comes back rather than the parent.
        View root = inflater.inflate(R.layout.bottom_navigation_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BottomNavigationViewBinding bind(View rootView) {
        // A null view fails at once with the message rootView. A view of another class fails the
        // cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        BottomNavigationView newBottomNavigationView = (BottomNavigationView) rootView;
        // The same object fills both fields, so getRoot() and newBottomNavigationView are one
        // view.
        return new BottomNavigationViewBinding(newBottomNavigationView, newBottomNavigationView);
    }
}
