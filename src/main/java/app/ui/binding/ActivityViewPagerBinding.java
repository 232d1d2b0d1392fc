/*
 * Holds typed references to the views of the pager activity layout, so each view is looked up
 * once. Either inflate method builds the layout and passes its root to bind. bind searches the
 * root for twenty required child ids in a fixed order. It returns a binding when all are found, or
 * throws naming the first id that is absent. Seventeen of the twenty views are reachable under two
 * or more names: the constructor stores the same object in the layout-derived field and in one or
 * two alias fields. A change made through one name is therefore seen through every other name.
 */
package app.ui.binding;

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
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cytano.gallery.preview.R;

public final class ActivityViewPagerBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the view it is given to FrameLayout, so a root of any other
     * type throws ClassCastException before a binding exists.
     */
    private final FrameLayout rootView;

    public final AppCompatButton backpress;

    public final AppCompatButton btnDelete;

    public final AppCompatButton btnDetail;

    public final AppCompatButton btnFavaite;

    /**
     * buttonNav, placeholderVirtualHeight and viewPager are the only bound views that have no
     * alias field.
     */
    public final LinearLayoutCompat buttonNav;

    public final AppCompatButton btnMore;

    public final AppCompatButton btnMove;

    public final AppCompatButton btnPrivacy;

    public final AppCompatButton btnRecover;

    public final AppCompatButton btnRenew;

    public final AppCompatButton btnShare;

    public final AppCompatImageView isOnCloud;

    public final LinearLayout layoutBottom;

    public final Toolbar layoutTop;

    /** The same toolbar as layoutTop, under the name the viewer's callers use. */
    public final Toolbar toolbar;

    public final AppCompatTextView notFound;

    /**
     * Typed as a plain View, so bind accepts any widget class under this id.
     */
    public final View placeholderVirtualHeight;

    public final AppCompatTextView text1;

    public final AppCompatTextView text2;

    public final AppCompatTextView text3;

    public final ViewPager2 viewPager;

    /** The same views under the names the outer viewer and the privacy pager use. */
    public final Toolbar topToolbar;
    /**
     * Each alias is filled in the constructor from its layout field. For example, favoriteButton
     * comes from btnFavaite and backButton from backpress.
     */
    public final AppCompatButton backButton, deleteButton, detailButton, shareButton, moreButton, privacyButton, favoriteButton, recoverButton, moveButton, renewButton;
    public final AppCompatImageView onCloudIcon;
    public final LinearLayout bottomLayout;
    public final AppCompatTextView firstText, secondText, thirdText, notFoundText;

    /**
     * Private, so instances come only from bind, after every lookup has returned non-null. The
     * parameter order differs from the field order (buttonNav comes after btnShare), and bind's
     * call must match it argument by argument.
     */
    private ActivityViewPagerBinding(
            FrameLayout rootView,
            AppCompatButton backpress,
            AppCompatButton btnDelete,
            AppCompatButton btnDetail,
            AppCompatButton btnFavaite,
            AppCompatButton btnMore,
            AppCompatButton btnMove,
            AppCompatButton btnPrivacy,
            AppCompatButton btnRecover,
            AppCompatButton btnRenew,
            AppCompatButton btnShare,
            LinearLayoutCompat buttonNav,
            AppCompatImageView isOnCloud,
            LinearLayout layoutBottom,
            Toolbar layoutTop,
            AppCompatTextView notFound,
            View placeholderVirtualHeight,
            AppCompatTextView text1,
            AppCompatTextView text2,
            AppCompatTextView text3,
            ViewPager2 viewPager) {
        this.rootView = rootView;
        this.backpress = backpress;
        this.btnDelete = btnDelete;
        this.btnDetail = btnDetail;
        this.btnFavaite = btnFavaite;
        this.btnMore = btnMore;
        this.btnMove = btnMove;
        this.btnPrivacy = btnPrivacy;
        this.btnRecover = btnRecover;
        this.btnRenew = btnRenew;
        this.btnShare = btnShare;
        this.buttonNav = buttonNav;
        this.isOnCloud = isOnCloud;
        this.layoutBottom = layoutBottom;
        this.layoutTop = layoutTop;
        // layoutTop, toolbar and topToolbar all end up holding this one Toolbar instance.
        this.toolbar = layoutTop;
        this.notFound = notFound;
        this.placeholderVirtualHeight = placeholderVirtualHeight;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.viewPager = viewPager;
        this.topToolbar = layoutTop;
        this.backButton = backpress;
        this.deleteButton = btnDelete;
        this.detailButton = btnDetail;
        this.shareButton = btnShare;
        this.moreButton = btnMore;
        this.privacyButton = btnPrivacy;
        this.favoriteButton = btnFavaite;
        this.recoverButton = btnRecover;
        this.moveButton = btnMove;
        this.renewButton = btnRenew;
        this.onCloudIcon = isOnCloud;
        this.bottomLayout = layoutBottom;
        // The four text aliases map text1, text2 and text3 in order, then notFound.
        this.firstText = text1; this.secondText = text2; this.thirdText = text3; this.notFoundText = notFound;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent with attachToParent false, so the addView branch is never reached.
     */
    public static ActivityViewPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewPagerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached (false), so the call returns the layout's own
        // root rather than the parent. bind needs that root to cast to FrameLayout and to search
        // from. Attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_view_pager, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a root inflated elsewhere. findChildViewById searches rootView's descendants for
     * each id in turn.
     */
    public static ActivityViewPagerBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Any break jumps past the return to the error path below, with id still holding the id
        // that failed. For example, if btn_more is absent, the four lookups before it succeed and
        // the exception names btn_more.
        missingId: {
            id = R.id.backpress;
            AppCompatButton backpress = ViewBindings.findChildViewById(rootView, id);
            if (backpress == null) {
                break missingId;
            }

            id = R.id.btn_delete;
            AppCompatButton btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btn_detail;
            AppCompatButton btnDetail = ViewBindings.findChildViewById(rootView, id);
            if (btnDetail == null) {
                break missingId;
            }

            id = R.id.btn_favaite;
            AppCompatButton btnFavaite = ViewBindings.findChildViewById(rootView, id);
            if (btnFavaite == null) {
                break missingId;
            }

            id = R.id.btn_more;
            AppCompatButton btnMore = ViewBindings.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            id = R.id.btnMove;
            AppCompatButton btnMove = ViewBindings.findChildViewById(rootView, id);
            if (btnMove == null) {
                break missingId;
            }

            id = R.id.btn_privacy;
            AppCompatButton btnPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (btnPrivacy == null) {
                break missingId;
            }

            id = R.id.btn_recover;
            AppCompatButton btnRecover = ViewBindings.findChildViewById(rootView, id);
            if (btnRecover == null) {
                break missingId;
            }

            id = R.id.btn_renew;
            AppCompatButton btnRenew = ViewBindings.findChildViewById(rootView, id);
            if (btnRenew == null) {
                break missingId;
            }

            id = R.id.btn_share;
            AppCompatButton btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.button_nav;
            LinearLayoutCompat buttonNav = ViewBindings.findChildViewById(rootView, id);
            if (buttonNav == null) {
                break missingId;
            }

            id = R.id.isOnCloud;
            AppCompatImageView isOnCloud = ViewBindings.findChildViewById(rootView, id);
            if (isOnCloud == null) {
                break missingId;
            }

            id = R.id.layout_bottom;
            LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottom == null) {
                break missingId;
            }

            id = R.id.layout_top;
            Toolbar layoutTop = ViewBindings.findChildViewById(rootView, id);
            if (layoutTop == null) {
                break missingId;
            }

            id = R.id.not_found;
            AppCompatTextView notFound = ViewBindings.findChildViewById(rootView, id);
            if (notFound == null) {
                break missingId;
            }

            id = R.id.placeholder_virtual_height;
            View placeholderVirtualHeight = ViewBindings.findChildViewById(rootView, id);
            if (placeholderVirtualHeight == null) {
                break missingId;
            }

            id = R.id.text1;
            AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            id = com.jeremyliao.liveeventbus.R.id.text2;
            AppCompatTextView text2 = ViewBindings.findChildViewById(rootView, id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.text3;
            AppCompatTextView text3 = ViewBindings.findChildViewById(rootView, id);
            if (text3 == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when all twenty lookups returned non-null.
            return new ActivityViewPagerBinding((FrameLayout) rootView, backpress, btnDelete, btnDetail, btnFavaite, btnMore, btnMove, btnPrivacy, btnRecover, btnRenew, btnShare, buttonNav, isOnCloud, layoutBottom, layoutTop, notFound, placeholderVirtualHeight, text1, text2, text3, viewPager);
        }
        // Turns the int id into its full resource name for the message. Resources throws
        // NotFoundException here if the id is unknown to it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
