/*
 * Concrete data binding for the toolbar layout, whose root is itself a Toolbar and which declares
 * no variables or observed fields. The constructor maps the root, tags it and marks it dirty.
 * executeBindings then only clears the dirty flags, so a binding pass changes no view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

public class LayoutToolbarBindingImpl extends LayoutToolbarBinding  {

    private static final SparseIntArray sViewsWithIds;
    static  {
        sViewsWithIds = null;
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final Toolbar toolbar;

    public LayoutToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One binding slot is requested. Slot 0 receives the root, which the private constructor
        // casts to Toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private LayoutToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.toolbar = ((Toolbar) bindings[0]);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Marking the binding dirty here makes hasPendingBindings report true until the first
        // executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the initial -1 and the 0x1 set by
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
