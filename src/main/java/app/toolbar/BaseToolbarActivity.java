/*
 * Base activity that builds its view from a subclass-supplied ViewBinding, finds the toolbar with
 * id my_toolbar in that view, installs it as the support action bar with an up arrow, and then
 * hands off to the subclass. onCreate calls createBinding, setToolbarTitle and setupContent in
 * that order, so setupContent can rely on getBinding and getToolbar.
 */
package app.toolbar;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;

import com.cytano.gallery.preview.R;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseToolbarActivity<T extends ViewBinding> extends LocalizedActivity {
  protected T binding;
  protected Toolbar toolbar;

  /**
   * Throws UninitializedPropertyAccessException when called before onCreate has stored the
   * binding; the return null after it is never reached.
   */
  protected T getBinding() {
    T viewBinding = this.binding;
    if (viewBinding != null) {
      return viewBinding;
    }
    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
    return null;
  }

  protected Toolbar getToolbar() {
    Toolbar toolbar = this.toolbar;
    if (toolbar != null) {
      return toolbar;
    }
    Intrinsics.throwUninitializedPropertyAccessException("mToolbar");
    return null;
  }

  /**
   * The binding must be set as the content view before the toolbar lookup, because findViewById
   * searches that content. setToolbarTitle runs before setSupportActionBar, and ToolbarHelper runs
   * last, after the subclass has set up its content.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setBinding(createBinding());
    setContentView(getBinding().getRoot());
    View findViewById = findViewById(R.id.my_toolbar);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
    setToolbar((Toolbar) findViewById);
    setToolbarTitle(getResources().getText(R.string.upload_list).toString());
    setSupportActionBar(getToolbar());
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayShowHomeEnabled(true);
    }
    setupToolbarListeners();
    setupContent();
    ToolbarHelper.setupToolbar(this, getToolbar());
  }

  protected abstract T createBinding();

  protected void setBinding(T viewBinding) {
    Intrinsics.checkNotNullParameter(viewBinding, "<set-?>");
    this.binding = viewBinding;
  }

  protected void setToolbar(Toolbar toolbar) {
    Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
    this.toolbar = toolbar;
  }

  protected abstract void setupContent();

  protected abstract void setToolbarTitle(String title);

  private final void setupToolbarListeners() {
    // The navigation (up) button finishes the activity rather than navigating to a parent.
    getToolbar().setNavigationOnClickListener(view -> onNavigateUpClicked(BaseToolbarActivity.this, view));
    getToolbar().setOnMenuItemClickListener(item -> onMenuItemClicked(item));
  }

  private static final void onNavigateUpClicked(BaseToolbarActivity baseToolbarActivity, View view) {
    Intrinsics.checkNotNullParameter(baseToolbarActivity, "this$0");
    baseToolbarActivity.finish();
  }

  /**
   * Returns true for every item, so every toolbar menu click is consumed here with no action
   * taken.
   */
  private static final boolean onMenuItemClicked(MenuItem menuItem) {
    menuItem.getItemId();
    return true;
  }
}
