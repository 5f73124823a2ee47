/*
 * Animatable float property that sets one alpha on every child of a ViewGroup at once, such as for
 * a fade. The last value set is kept in a view tag so that get can read it back, and a group never
 * set reads as fully opaque (1.0).
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        if (alpha != null) {
            return alpha;
        }
        return 1.0F;


    }

    @Override
    public void set(ViewGroup viewGroup, Float value) {
        float alpha = value.floatValue();
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alpha));
        int count = viewGroup.getChildCount();
        // Only children present at this moment are faded; a child added later keeps its own alpha
        // even though the tag reports the new value.
        for (int i = 0; i < count; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }

    }
}
