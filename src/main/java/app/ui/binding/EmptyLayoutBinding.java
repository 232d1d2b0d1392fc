/*
 * Binds the empty-state layout, a text and a button inside a LinearLayout root. inflate creates
 * the layout and hands the root to bind. bind finds the text first, then the button, and throws a
 * NullPointerException naming whichever id is absent first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class EmptyLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final AppCompatButton notFoundButton;

    public final AppCompatTextView notFoundText;

    /**
     * Takes the text before the button, the reverse of the field order, so bind must pass them in
     * this order.
     */
    private EmptyLayoutBinding(LinearLayout rootView,
            AppCompatTextView notFoundText,
            AppCompatButton notFoundButton) {
        this.rootView = rootView;
        this.notFoundText = notFoundText;
        this.notFoundButton = notFoundButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EmptyLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EmptyLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached so that bind receives the layout root. It is added to parent
        // only when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.empty_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EmptyLayoutBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        missingId: {
            // The not_found id backs the notFoundText field.
            id = R.id.not_found;
            AppCompatTextView notFoundText = ViewBindings.findChildViewById(rootView, id);
            if (notFoundText == null) {
                break missingId;
            }

            id = R.id.not_found_button;
            AppCompatButton notFoundButton = ViewBindings.findChildViewById(rootView, id);
            if (notFoundButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout or this cast throws ClassCastException.
            return new EmptyLayoutBinding((LinearLayout) rootView, notFoundText, notFoundButton);
        }
        // Reports the resource name of the id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
