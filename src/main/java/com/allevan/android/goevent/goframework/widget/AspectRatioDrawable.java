/*
 * Draws a bitmap scaled uniformly so that it covers the drawable's bounds. onBoundsChange works
 * out the scale and the centering offset once for each new bounds and keeps them in a matrix that
 * draw reuses, while alpha and color filter go through a shared Paint.
 */
package com.allevan.android.goevent.goframework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AspectRatioDrawable extends Drawable {

    // Constructor

    public AspectRatioDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public AspectRatioDrawable(Bitmap bitmap, int paddingTop) {
        this.bitmap = bitmap;
        matrix = new Matrix();
        this.paddingTop = paddingTop;
    }

    // Attributes

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint = new Paint();
    private final int paddingTop;

    // Methods

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Determine how to scale the original picture
        final float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / (bitmap.getHeight() - paddingTop));
        // The previous transform is cleared so that scale and translation are rebuilt from scratch
        // for these bounds.
        matrix.reset();
        matrix.setScale(scale, scale);
        // Center the scaled picture within the bounds
        float deltaX = (bounds.width() - bitmap.getWidth() * scale) / 2.0f;
        float deltaY = (bounds.height() - scale * (bitmap.getHeight() + paddingTop)) / 2.0f;
        matrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
