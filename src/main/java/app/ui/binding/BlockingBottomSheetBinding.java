/*
 * Holds typed references to the views of the blocking bottom sheet layout, which has a
 * LinearLayout root. inflate builds the view tree from that layout and hands the root to bind.
 * bind looks up each required child by id in a fixed order, and either builds the binding or
 * throws an exception naming the first id it could not find. Callers keep the returned object and
 * reach the views through its public final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class BlockingBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView blockedList;

    @NonNull
    public final AppCompatTextView dismissBtn;

    /**
     * Found under the linearLayout2 id, not an id that matches the field name.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final AppCompatTextView titleDescription;

    /**
     * Only bind calls this, and only after every lookup has succeeded, so none of these fields is
     * null once the object exists.
     */
    private BlockingBottomSheetBinding(@NonNull LinearLayout rootView,
                                       @NonNull RecyclerView blockedList, @NonNull AppCompatTextView dismissBtn,
                                       @NonNull ConstraintLayout contentLayout, @NonNull AppCompatTextView title,
                                       @NonNull AppCompatTextView titleDescription) {
        this.rootView = rootView;
        this.blockedList = blockedList;
        this.dismissBtn = dismissBtn;
        this.contentLayout = contentLayout;
        this.title = title;
        this.titleDescription = titleDescription;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BlockingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The tree is always inflated detached, so bind runs on a standalone root. When
        // attachToParent is true, parent must be non-null, because the root is then added to it
        // with addView.
        View root = inflater.inflate(R.layout.fragment_blocking_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BlockingBottomSheetBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        // Any failed lookup jumps straight to the shared error path below, with id still holding
        // the id that failed. For example, if blockedList is found but dismissBtn is not, the
        // break happens while id holds dismissBtn's id, so the message names dismissBtn.
        missingId: {
            id = com.cytano.gallery.preview.R.id.blockedList;
            RecyclerView blockedList = ViewBindings.findChildViewById(rootView, id);
            if (blockedList == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.dismissBtn;
            AppCompatTextView dismissBtn = ViewBindings.findChildViewById(rootView, id);
            if (dismissBtn == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.linearLayout2;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The title id comes from the com.jeremyliao.liveeventbus R class rather than the
            // app's own. The lookup succeeds only if the layout's title view carries that same
            // resource id.
            id = com.jeremyliao.liveeventbus.R.id.title;
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.titleDescription;
            AppCompatTextView titleDescription = ViewBindings.findChildViewById(rootView, id);
            if (titleDescription == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a LinearLayout. Any other root type throws
            // ClassCastException here, after all five children were found.
            return new BlockingBottomSheetBinding((LinearLayout) rootView, blockedList, dismissBtn,
                    contentLayout, title, titleDescription);
        }
        // getResourceName turns the int id into a package:type/name string for the message. It
        // throws Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
