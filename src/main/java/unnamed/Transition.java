package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Applies a resource to a view through a {@link ViewAdapter}.
 */
public interface Transition<R> {

    /**
     * Applies current through the adapter, which exposes the view's drawable and lets it be
     * replaced.
     */
    boolean transition(R current, ViewAdapter adapter);

    /**
     * An adapter that provides access to the current drawable of a view, and provides a
     * way to replace it.
     */
    public interface ViewAdapter {

        /**
         * Returns the drawable currently being displayed in the view being adapted.
         */
        Drawable getDrawable();

        /**
         * Sets the given drawable as the current drawable to display in the view being adapted.
         */
        void setDrawable(Drawable drawable);

        /**
         * Returns the view whose drawable is adapted.
         */
        View getView();
    }
}
