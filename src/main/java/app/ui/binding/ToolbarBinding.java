/*
 * Data binding for a layout whose root is a Toolbar, with no variables and no observed fields. The
 * public constructor maps the root into a one-slot array, and the private one takes the Toolbar
 * from slot 0. The private constructor then marks everything dirty through invalidateAll.
 * dirtyFlags is the only state: invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ToolbarBinding
        extends BaseBinding {
    /**
     * Null, so mapBindings records no extra ids and only the tagged root fills the array.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final Toolbar toolbar;

    /**
     * Starts at -1, so hasPendingBindings is true even before invalidateAll runs in the
     * constructor.
     */
    private long dirtyFlags = -1L;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // Binding only resets the flags, since no variables exist to apply.
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting any non-zero value makes hasPendingBindings return true until
            // executeBindings clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Registers zero local fields with the base class. bindings[0] holds the root Toolbar found by
     * mapBindings. Its tag is cleared before setRootTag so the layout's binding tag is not left on
     * the view.
     */
    private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[0];
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id without storing the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
