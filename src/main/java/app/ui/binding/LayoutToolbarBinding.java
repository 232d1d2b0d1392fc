package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cytano.gallery.preview.R;

/**
 * Abstract binding for layout_toolbar. The concrete binding is obtained through ViewDataBinding's
 * lookup by layout id.
 */
public abstract class LayoutToolbarBinding extends ViewDataBinding {

    protected LayoutToolbarBinding(final Object bindingComponent, final View root, final int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    public static LayoutToolbarBinding bind(@NonNull View view) {
        // The default component is looked up, but null is passed on.
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }
    /**
     * Bind an inflated view to its binding.
     *
     *
     * @param view The root view of the inflated layout.
     * @param bindingComponent The binding component, or {@code null}.
     * @return An instance of the binding generated from the layout file.
     */
    @Nullable
    public static LayoutToolbarBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The binding is resolved by the layout_toolbar id, so the view passed in must be the root
        // of that layout.
        return (LayoutToolbarBinding)bind(bindingComponent, view, R.layout.layout_toolbar);
    }
}
