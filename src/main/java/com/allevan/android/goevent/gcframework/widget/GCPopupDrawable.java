/*
 * Draws a filled rectangle with a triangular arrow on one edge, for use as a popup background. The
 * arrow path is built once in the constructor for Top or Left; any other orientation throws. draw
 * fills the rectangle inset by the arrow height on the arrow side and then the arrow. The padding
 * matches that inset, so content stays clear of the arrow. Black paint is meant to be recolored
 * through the color filter.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixbetra.R;

public class GCPopupDrawable extends Drawable {

    public static enum Orientation {
        Top,
        Bottom,
        Left,
        Right
    }

    /**
     * Black fill. The actual color comes from setColorFilter, as with a tinted design drawable.
     */
    private final Paint paint = new Paint();
    private final Path path;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int anchorPoint;
    private final Orientation orientation;

    /**
     * The anchor is the arrow tip's offset from the top edge for Left, or from the left edge for
     * Top. For example, Top with anchor 100, width 20 and height 10 gives the triangle (90,10),
     * (100,0), (110,10).
     */
    public GCPopupDrawable(Context context, Orientation orientation, int anchorPointFromTopOrLeftInPixel) {

        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.gc_popup_arrow_width);
        arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.gc_popup_arrow_height);
        anchorPoint = anchorPointFromTopOrLeftInPixel;
        this.orientation = orientation;

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // 1. draw arrow
        path = new Path();

        switch (this.orientation) {

        // The tip sits at y=0 and the base lies along the rectangle's top edge at y=arrowHeight.
        case Top:
            path.moveTo(anchorPoint - (arrowWidth / 2), arrowHeight);
            path.lineTo(anchorPoint, 0);
            path.lineTo(anchorPoint + (arrowWidth / 2), arrowHeight);
            path.lineTo(anchorPoint - (arrowWidth / 2), arrowHeight);
            break;

        // Same triangle turned sideways: the tip is at x=0 and the base lies along x=arrowHeight.
        case Left:
            path.moveTo(arrowHeight, anchorPoint - (arrowWidth / 2));
            path.lineTo(0, anchorPoint);
            path.lineTo(arrowHeight, anchorPoint + (arrowWidth / 2));
            path.lineTo(arrowHeight, anchorPoint - (arrowWidth / 2));
            break;

        default:
            throw new IllegalArgumentException("Not implemented, ahahah!");
        }

        // The path uses fixed coordinates from the origin, not the bounds' left or top, so the
        // arrow is placed relative to the canvas origin.
        path.close();
    }

    /**
     * The side that has the arrow is inset by arrowHeight so the triangle sits outside the
     * rectangle. For example, Top bounds 0..100 fill the rectangle from top=10 when the arrow
     * height is 10.
     */
    @Override
    public void draw(Canvas canvas) {

        // 1. draw the rectangle
        canvas.drawRect(orientation == Orientation.Left ? getBounds().left + arrowHeight : getBounds().left,
                        orientation == Orientation.Top ? getBounds().top + arrowHeight : getBounds().top,
                        orientation == Orientation.Right ? getBounds().right + arrowHeight : getBounds().right,
                        orientation == Orientation.Bottom ? getBounds().bottom + arrowHeight : getBounds().bottom,
                        paint);

        // 2. draw the path
        canvas.drawPath(path, paint);
    }

    /**
     * Alpha and filter apply to both the rectangle and the arrow, since they share one paint.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    /**
     * Reported as translucent because the arrow leaves transparent areas beside it.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only the arrow side gets padding, equal to the arrow height. It always returns true, so
     * views apply this padding.
     */
    @Override
    public boolean getPadding(Rect padding) {
        if (padding != null) {
            padding.left = orientation == Orientation.Left ? arrowHeight : 0;
            padding.right = orientation == Orientation.Right ? arrowHeight : 0;
            padding.top = orientation == Orientation.Top ? arrowHeight : 0;
            padding.bottom = orientation == Orientation.Bottom ? arrowHeight : 0;
        }

        return true;
    }
}
