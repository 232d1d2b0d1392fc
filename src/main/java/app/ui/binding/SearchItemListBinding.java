/*
 * Binds one search result row, a ConstraintLayout that holds an image and two text views. inflate
 * creates the row from its layout detached and passes the root to bind. bind finds each child by
 * id and stops at the first missing one with an exception that names it. On success, the row's
 * views are exposed as public final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.imageview.MySquareImageView;
import com.cytano.gallery.preview.R;

public final class SearchItemListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under the addr id.
     */
    @NonNull
    public final AppCompatTextView address;

    @NonNull
    public final MySquareImageView pickerImage;

    @NonNull
    public final AppCompatTextView searchItemType;

    private SearchItemListBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull AppCompatTextView address, @NonNull MySquareImageView pickerImage,
                                  @NonNull AppCompatTextView searchItemType) {
        this.rootView = rootView;
        this.address = address;
        this.pickerImage = pickerImage;
        this.searchItemType = searchItemType;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchItemListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchItemListBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the layout root, not the parent, and a
        // non-null parent only supplies layout parameters. When attachToParent is true, parent
        // must be non-null.
        View root = inflater.inflate(R.layout.search_item_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchItemListBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = com.cytano.gallery.preview.R.id.addr;
            AppCompatTextView address = ViewBindings.findChildViewById(rootView, id);
            if (address == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.picker_image;
            MySquareImageView pickerImage = ViewBindings.findChildViewById(rootView, id);
            if (pickerImage == null) {
                break missingId;
            }

            // The layout resources name this id searchItemTpye, so renaming it there means
            // changing this lookup as well.
            id = com.cytano.gallery.preview.R.id.searchItemTpye;
            AppCompatTextView searchItemType = ViewBindings.findChildViewById(rootView, id);
            if (searchItemType == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new SearchItemListBinding((ConstraintLayout) rootView, address, pickerImage,
                    searchItemType);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
