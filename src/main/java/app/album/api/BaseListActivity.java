/*
 * Sets up the shared screen for list-style activities. onCreate inflates the subclass binding,
 * finds the toolbar and the RecyclerViewForEmpty inside it, and gives the list an empty view whose
 * button text and click come from the subclass, then hands off to initAdapter and initData. Both
 * the toolbar's navigation icon and the back key route through onNavigateBack. The binding, rv and
 * toolbar fields stay null until onCreate fills them, so their getters work only from then on.
 */
package app.album.api;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import app.album.move.ToolbarHelper;
import app.ui.binding.EmptyLayoutBinding;

import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.preview.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseListActivity extends LocalizedActivity {

    public ViewBinding binding;
    public RecyclerViewForEmpty rv;
    public Toolbar toolbar;

    /**
     * Runs only the subclass hook and finishes nothing, unlike the back key, so closing the screen
     * from the toolbar is up to onNavigateBack.
     */
    private static final void onToolbarNavigate(BaseListActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onNavigateBack();
    }

    private static final void onEmptyButtonClick(BaseListActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNull(it);
        this$0.onButtonClick(it);
    }

    protected abstract ViewBinding createBinding();

    protected abstract void initData();

    protected abstract void initAdapter();

    protected abstract void onNavigateBack();

    protected abstract void onButtonClick(View it);

    protected abstract String getEmptyButtonText();

    /**
     * Throws UninitializedPropertyAccessException while the field is null, which is the case until
     * onCreate calls setBinding; getRecyclerView and getToolbar behave the same way.
     */
    public final ViewBinding getBinding() {
        ViewBinding current = binding;
        if (current != null)
            return current;
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    public final RecyclerViewForEmpty getRecyclerView() {
        RecyclerViewForEmpty current = this.rv;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            return null;
        }
    }

    public final Toolbar getToolbar() {
        Toolbar current = this.toolbar;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            return null;
        }
    }

    public final void setupToolbar() {
        ToolbarHelper.initToolbar(this, this.getToolbar());
    }

    public final void setBinding(ViewBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "<set-?>");
        this.binding = binding;
    }

    public final void setRecyclerView(RecyclerViewForEmpty rv) {
        Intrinsics.checkNotNullParameter(rv, "<set-?>");
        this.rv = rv;
    }

    public final void setToolbar(Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
        this.toolbar = toolbar;
    }

    /**
     * The subclass hook runs first, then the default back handling proceeds as usual.
     */
    public void onBackPressed() {
        this.onNavigateBack();
        super.onBackPressed();
    }

    /**
     * Order matters here. The content view must be set before findViewById can locate the toolbar
     * and list, and the empty view and adapter are attached before initData loads anything.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setBinding(this.createBinding());
        this.setContentView(this.getBinding().getRoot());
        View view = this.findViewById(R.id.my_toolbar);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.setToolbar((Toolbar) view);
        view = this.findViewById(R.id.recycle_view);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.setRecyclerView((RecyclerViewForEmpty) view);
        // Inflated without a parent and handed to the list, which shows it when there is nothing
        // to display.
        View emptyView = EmptyLayoutBinding.inflate(this.getLayoutInflater()).getRoot();
        Intrinsics.checkNotNullExpressionValue(emptyView, "getRoot(...)");
        getToolbar().setNavigationOnClickListener(it -> {
            onToolbarNavigate(this, it);
        });
        Button button = (Button) emptyView.findViewById(R.id.not_found_button);
        button.setOnClickListener(v -> {
            onEmptyButtonClick(this, v);
        });
        // The label comes from the subclass, so each list screen can word its own empty-state
        // action.
        button.setText(this.getEmptyButtonText());
        this.getRecyclerView().setEmptyView(emptyView);
        this.initAdapter();
        this.setSupportActionBar(this.getToolbar());
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        androidx.appcompat.app.ActionBar sameActionBar = this.getSupportActionBar();
        if (sameActionBar != null) {
            sameActionBar.setDisplayShowHomeEnabled(true);
        }

        this.initData();
        // Runs last, after initData has started, and passes the toolbar to ToolbarHelper.
        this.setupToolbar();
    }
}
