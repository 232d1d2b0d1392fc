/*
 * Binds the history image pager layout. inflate builds the view tree; bind looks up each required
 * child by id once and keeps it in a public field; getRoot returns the FrameLayout root. A missing
 * child stops binding with an exception that names the id's resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.cytano.gallery.preview.R;

/** View binding for activity_history_image_view_page (the history pager); bind throws on a missing view. */
public final class ActivityHistoryImageViewPageBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final Toolbar toolbar;
    public final ViewPager2 viewPager;
    public final AppCompatImageView isOnCloud;
    public final AppCompatTextView text1, text2, text3;
    public final LinearLayout bottomBar;
    public final LinearLayoutCompat bottomMenu;
    public final AppCompatButton shareButton, favoriteButton, deleteButton, copyButton, sendButton, moveButton, renameButton, detailButton, moreButton;

    private ActivityHistoryImageViewPageBinding(View root) {
        // The cast throws if the layout's root is not a FrameLayout.
        rootView = (FrameLayout) root;
        toolbar = find(root, R.id.toolbar);
        viewPager = find(root, R.id.view_pager);
        isOnCloud = find(root, R.id.isOnCloud);
        text1 = find(root, R.id.text1);
        text2 = find(root, R.id.text2);
        text3 = find(root, R.id.text3);
        bottomBar = find(root, R.id.bottom_bar);
        bottomMenu = find(root, R.id.bottom_menu);
        shareButton = find(root, R.id.btn_share);
        favoriteButton = find(root, R.id.btn_favaite);
        deleteButton = find(root, R.id.btn_delete);
        copyButton = find(root, R.id.btn_copy);
        sendButton = find(root, R.id.btn_send);
        moveButton = find(root, R.id.btnMove);
        renameButton = find(root, R.id.btn_rename);
        detailButton = find(root, R.id.btn_detail);
        moreButton = find(root, R.id.btn_more);
    }

    /**
     * The generic return lets each field take its own widget type without a cast here; an id whose
     * view has another type fails with ClassCastException at the field assignment.
     */
    private static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        // getResourceName turns the numeric id into its package:type/name form for the message.
        if (view == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        return view;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityHistoryImageViewPageBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params generated from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityHistoryImageViewPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // but returns the layout root itself; attachToParent then decides whether it is added.
        View root = inflater.inflate(R.layout.activity_history_image_view_page, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityHistoryImageViewPageBinding bind(View rootView) {
        return new ActivityHistoryImageViewPageBinding(rootView);
    }
}
