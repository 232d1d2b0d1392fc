/*
 * Maps the two toolbar layouts of this module to their generated binding classes for the
 * data-binding runtime. It also names the mappers of three other modules so that their layouts are
 * resolved as well. A layout id is first turned into a small local number through layoutIds. Then
 * the view's tag is checked against the expected tag string before the binding object is built.
 */
package com.cytano.gallery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.LayoutToolbarBindingImpl;
import app.ui.binding.ToolbarBinding;

import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder reads 0 as a layout this mapper does not handle.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(com.cytano.gallery.preview.R.layout.comic_layout_toolbar, 1);
        layoutIds.put(com.cytano.gallery.preview.R.layout.layout_toolbar, 2);
    }

    @Override
    public List collectDependencies() {
        ArrayList list = new ArrayList(3);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        list.add(new com.relaxpic.camerax.DataBinderMapperImpl());
        list.add(new io.github.edsuns.adfilter.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int id = layoutIds.get(layoutId);
        if (id > 0) {
            Object tag = view.getTag();
            // The tag is what ties the view to the layout it was inflated from, so an untagged
            // view cannot be bound and fails at once.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (id) {
                case  1:
                {
                    // The tag must match exactly. For example, a view tagged
                    // "layout/layout_toolbar_0" that is passed with comic_layout_toolbar's id is
                    // rejected here rather than bound to the wrong class.
                    if ("layout/comic_layout_toolbar_0".equals(tag)) {
                        return new ToolbarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for comic_layout_toolbar is invalid. Received: " + tag);
                }
                case  2:
                {
                    if ("layout/layout_toolbar_0".equals(tag)) {
                        return new LayoutToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
                }
            }
        }
        // Null signals that this layout is not handled here, so the caller can try the other
        // mappers.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from several root views, so this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/comic_layout_toolbar_0".equals(tag)) return R.layout.comic_layout_toolbar;
        // 0 means the tag is not one of this module's two layouts.
        return "layout/layout_toolbar_0".equals(tag) ? R.layout.layout_toolbar : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only local id 0 has a name here, "_all".
        return localId == 0 ? "_all" : null;
    }
}
