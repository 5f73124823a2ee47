/*
 * CornerSize that adds a fixed offset to another CornerSize's result and clamps the sum at zero,
 * so a negative offset can shrink a corner but never invert it.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
    private final CornerSize wrapped;
    private final float offset;

    public OffsetCornerSize(float offset, CornerSize cornerSize) {
        // unwrap nested offsets and combine them into one
        while (cornerSize instanceof OffsetCornerSize) {
            offset += ((OffsetCornerSize) cornerSize).offset;
            cornerSize = ((OffsetCornerSize) cornerSize).wrapped;
        }
        wrapped = cornerSize;
        this.offset = offset;
    }

    @Override
    public float getCornerSize(RectF rectF) {
        // Example: wrapped size 4 with offset -6 gives max(0, -2) = 0.
        return Math.max(0.0f, this.wrapped.getCornerSize(rectF) + this.offset);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize offsetCornerSize = (OffsetCornerSize) obj;
        if (this.wrapped.equals(offsetCornerSize.wrapped) && this.offset == offsetCornerSize.offset) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.wrapped, Float.valueOf(this.offset)});
    }
}
