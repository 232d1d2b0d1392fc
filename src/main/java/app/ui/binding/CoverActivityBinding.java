/*
 * Binds the cover screen: a switch, an included toolbar and a RecyclerViewForEmpty list inside a
 * ConstraintLayout root. bind takes the root itself as mainLayout, then looks up the three child
 * ids in order. The toolbar is found as a plain View and wrapped by LayoutToolbarBinding.bind, so
 * the outer binding carries a nested binding rather than the toolbar view. A missing id ends bind
 * with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.preview.R;

public final class CoverActivityBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView; both come from the root cast in bind.
     */
    public final ConstraintLayout mainLayout;

    public final SwitchCompat defaultConfig;

    /**
     * A nested binding, not a view; its views are reached through its own fields.
     */
    public final LayoutToolbarBinding myToolbar;

    public final RecyclerViewForEmpty recycleView;

    private CoverActivityBinding(ConstraintLayout rootView,
            ConstraintLayout mainLayout, SwitchCompat defaultConfig,
            LayoutToolbarBinding myToolbar,
            RecyclerViewForEmpty recycleView) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.defaultConfig = defaultConfig;
        this.myToolbar = myToolbar;
        this.recycleView = recycleView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CoverActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CoverActivityBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cover_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CoverActivityBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        missingId: {
            // The root needs no lookup: it is cast directly. A non-ConstraintLayout root throws
            // ClassCastException rather than the missing-view error.
            ConstraintLayout mainLayout = (ConstraintLayout) rootView;

            id = R.id.default_config;
            SwitchCompat defaultConfig = ViewBindings.findChildViewById(rootView, id);
            if (defaultConfig == null) {
                break missingId;
            }

            id = R.id.my_toolbar;
            // Found as a plain View because the included layout is bound separately below.
            View myToolbar = ViewBindings.findChildViewById(rootView, id);
            if (myToolbar == null) {
                break missingId;
            }
            // Runs before recycle_view is looked up, so an exception thrown while binding the
            // toolbar propagates out of this method before that lookup.
            LayoutToolbarBinding binding_myToolbar = LayoutToolbarBinding.bind(myToolbar);

            id = R.id.recycle_view;
            RecyclerViewForEmpty recycleView = ViewBindings.findChildViewById(rootView, id);
            if (recycleView == null) {
                break missingId;
            }

            // mainLayout is passed twice, once as the root and once as the mainLayout field.
            return new CoverActivityBinding(mainLayout, mainLayout, defaultConfig, binding_myToolbar, recycleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
