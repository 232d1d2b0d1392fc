/*
 * Binds the icon and the name of one app list row to typed fields. inflate builds the layout and
 * hands its root to bind. bind looks up both ids in order and throws a NullPointerException naming
 * the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class AppItemListLayoutBinding implements ViewBinding {
    /**
     * bind casts the inflated root to ConstraintLayout, so the layout's top element must be one.
     */
    private final ConstraintLayout rootView;

    public final AppCompatImageView appIcon;

    public final AppCompatTextView appName;

    private AppItemListLayoutBinding(ConstraintLayout rootView,
            AppCompatImageView appIcon, AppCompatTextView appName) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.appName = appName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AppItemListLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppItemListLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the layout root and not the parent. It
        // is added to the parent by hand only when attachToParent is true.
        View root = inflater.inflate(R.layout.app_item_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppItemListLayoutBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Breaking out of this block skips the return and leaves id set to the lookup that failed.
        // If app_icon is missing, app_name is never searched for.
        missingId: {
            id = R.id.app_icon;
            AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.app_name;
            AppCompatTextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            // Reached only when both views were found.
            return new AppItemListLayoutBinding((ConstraintLayout) rootView, appIcon, appName);
        }
        // Builds the exception message from the failed id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
