/*
 * Draws one drawable, scaled and centered inside a size given through setViewSize rather than the
 * measured size. setImageDrawable computes the draw matrix once, from the current scale type and
 * view size, so setViewSize and setScaleType must be called before it; later changes take effect
 * only when an image is set again. onDraw applies that matrix to the drawable's intrinsic bounds.
 * A transient view recycles its bitmap when detached, while other views only hide it.
 */
package com.lanlavo.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CollageGridElementView extends View {
    private Context context;
    private Drawable drawable;
    private Matrix imageMatrix = new Matrix();
    private int imageWidth, imageHeight;
    /**
     * When true, detaching releases the drawable and recycles its bitmap; otherwise the drawable
     * is only marked invisible.
     */
    private boolean isTransient;
    /**
     * 0 crops to fill the view, 1 shrinks to fit only when the image is larger, and 2 scales up or
     * down to fit; any other value leaves the previous matrix in place.
     */
    private int scaleType = 0;
    private RectF srcRect = new RectF();
    private RectF dstRect = new RectF();
    private int viewWidth, viewHeight;

    public CollageGridElementView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public CollageGridElementView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    /**
     * Unhooks the old drawable without recycling it, then hooks the new one to this view for
     * invalidation and drawable state.
     */
    private void replaceDrawable(Drawable newDrawable) {
        if (drawable != null) {
            drawable.setCallback(null);
            unscheduleDrawable(drawable);
        }
        this.drawable = newDrawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
            drawable.setLevel(0);
        }
    }

    /**
     * Recycles the bitmap of a BitmapDrawable, so that bitmap must not be drawn or reused anywhere
     * afterwards; other drawable types are only unhooked.
     */
    public void releaseDrawable() {
        if (drawable != null) {
            drawable.setCallback(null);
            unscheduleDrawable(drawable);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            drawable = null;
        }
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable != null) {
            // Brings the drawable's visibility in step with the view's when the view reattaches.
            drawable.setVisible(getVisibility() == VISIBLE, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            if (!isTransient) {
                drawable.setVisible(false, false);
            } else {
                releaseDrawable();
            }
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            drawable.draw(canvas);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Requires a non-null drawable, because its intrinsic size is read right after it is stored;
     * the bounds are set to that size so that only the matrix maps the drawable into the view.
     */
    public void setImageDrawable(Drawable drawable) {
        float offsetY;
        float offsetX;
        replaceDrawable(drawable);
        this.imageWidth = drawable.getIntrinsicWidth();
        this.imageHeight = drawable.getIntrinsicHeight();
        this.drawable.setBounds(0, 0, imageWidth, imageHeight);
        int i = scaleType;
        float scaleX;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    // Fit through setRectToRect with CENTER, which scales up as well as down,
                    // unlike case 1.
                    srcRect.set(0.0f, 0.0f, (float) imageWidth, (float) imageHeight);
                    dstRect.set(0.0f, 0.0f, (float) viewWidth, (float) viewHeight);
                    imageMatrix.reset();
                    imageMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                }
            } else {
                // Fit-inside case: a 200x100 image in a 100x100 view scales by min(0.5, 1.0) = 0.5
                // and is centered with dx 0 and dy 25, while a 50x50 image keeps scale 1 and gets
                // dx = dy = 25.
                if (imageWidth > viewWidth || imageHeight > viewHeight) {
                    scaleX = Math.min(((float) viewWidth) / ((float) imageWidth), ((float) viewHeight) / ((float) imageHeight));
                } else {
                    scaleX = 1.0f;
                }
                float dx = (float) ((int) (((((float) viewWidth) - ((float) imageWidth) * scaleX) * 0.5f) + 0.5f));
                float dy = (float) ((int) (((((float) viewHeight) - ((float) imageHeight) * scaleX) * 0.5f) + 0.5f));
                imageMatrix.reset();
                imageMatrix.setScale(scaleX, scaleX);
                imageMatrix.postTranslate(dx, dy);
            }
        } else if (imageWidth * viewHeight > viewWidth * imageHeight) {
            scaleX = ((float) viewHeight) / ((float) imageHeight);
            offsetX = (((float) viewWidth) - (((float) imageWidth) * scaleX)) * 0.5f;
            offsetY = 0.0f;
            imageMatrix.reset();
            imageMatrix.setScale(scaleX, scaleX);
            imageMatrix.postTranslate((float) ((int) (offsetX + 0.5f)), (float) ((int) (offsetY + 0.5f)));
        } else {
            // For an equal or taller shape the image is scaled to full width and centered
            // vertically; a 100x300 image in a 100x100 view gets scale 1 and offset (100 - 300) *
            // 0.5 = -100, truncated from -99.5 to -99.
            scaleX = ((float) viewWidth) / ((float) imageWidth);
            offsetX = 0.0f;
            offsetY = (((float) viewHeight) - (((float) imageHeight) * scaleX)) * 0.5f;
            imageMatrix.reset();
            imageMatrix.setScale(scaleX, scaleX);
            imageMatrix.postTranslate((float) ((int) (offsetX + 0.5f)), (float) ((int) (offsetY + 0.5f)));
        }
        invalidate();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }
}
