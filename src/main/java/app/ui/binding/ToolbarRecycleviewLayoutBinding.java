/*
 * Binds a layout whose ConstraintLayout root contains an included toolbar. bind finds the
 * toolbar's root by the my_toolbar id and wraps it in a LayoutToolbarBinding, which goes through
 * the data binding library rather than a plain view lookup. The ConstraintLayout root is stored
 * both as the binding root and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class ToolbarRecycleviewLayoutBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final ConstraintLayout container;
    public final LayoutToolbarBinding myToolbar;
    private ToolbarRecycleviewLayoutBinding(ConstraintLayout _rootView, ConstraintLayout container, LayoutToolbarBinding myToolbar) {
        this.rootView = _rootView;
        this.container = container;
        this.myToolbar = myToolbar;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarRecycleviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarRecycleviewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.toolbar_recycleview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarRecycleviewLayoutBinding bind(@NonNull View view) {
        final ConstraintLayout rootView = (ConstraintLayout) view;
        // Only the included toolbar is looked up; no other child of the root is checked.
        View myToolbarView = ViewBindings.findChildViewById(view, R.id.my_toolbar);
        if (myToolbarView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.my_toolbar)));
        }
        // LayoutToolbarBinding.bind hands the view to the data binding library together with the
        // toolbar layout's id. The view found here must therefore be the root of that layout.
        LayoutToolbarBinding myToolbar1 = LayoutToolbarBinding.bind(myToolbarView);
        // The same ConstraintLayout is passed twice, so container and getRoot() are one object.
        return new ToolbarRecycleviewLayoutBinding(rootView, rootView, myToolbar1);
    }
}
