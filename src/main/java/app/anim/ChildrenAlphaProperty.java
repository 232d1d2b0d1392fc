/*
 * An animatable "childrenAlpha" property that fades every direct child of a ViewGroup together.
 * The last value set is kept in a view tag, so get returns what set last applied. Use the shared
 * CHILDREN_ALPHA instance with ObjectAnimator or similar.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    public Float getChildrenAlpha(ViewGroup viewGroup) {
        // A ViewGroup has no alpha of its own for its children, so the value is read back from the
        // tag. If set was never called, 1.0 (fully opaque) is returned.
        Float alpha = (Float) viewGroup.getTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag);
        return alpha != null ? alpha : Float.valueOf(1.0f);
    }

    public void setChildrenAlpha(ViewGroup viewGroup, Float value) {
        // A null value throws here when it is unboxed, before the tag or any child changes.
        float alpha = value;
        viewGroup.setTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag, alpha);
        // Only the children present now are updated, and children added later keep their own alpha
        // until the next set.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        return getChildrenAlpha(viewGroup);
    }

    @Override
    public void set(ViewGroup viewGroup, Float value) {
        setChildrenAlpha(viewGroup, value);
    }
}
