/*
 * Wraps a required Drawable as a Glide Resource whose get hands out a new Drawable built from the
 * held one's constant state, so callers never receive the held instance itself.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public abstract class DrawableResource<T extends Drawable> implements Resource<T> {
    protected final T drawable;

    public DrawableResource(@NonNull T drawable) {
        this.drawable = Objects.requireNonNull(drawable, "Drawable must not be null!");
    }

    @Override
    @NonNull
    public final T get() {
        @SuppressWarnings("unchecked")
        T result = (T) drawable.getConstantState().newDrawable();
        return result;
    }
}
