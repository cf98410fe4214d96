package com.allevan.android.goevent.gcframework.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class GCViewUtils {

    /**
     * setBackground exists only from API 16, so older releases use setBackgroundDrawable instead.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            v.setBackgroundDrawable(d);
        else
            v.setBackground(d);
    }
    
    /**
     * Use this method to create a looping animation drawable.
     * @param frames to add to the animation
     * @param durationInMilis between each frame
     * @return the animation drawable
     */
    public static final AnimationDrawable getAnimationDrawable(Drawable[] frames, int durationInMilis) {
        // Frames play in array order, each for the same duration, and setOneShot(false) makes the
        // animation loop forever.
        AnimationDrawable ad = new AnimationDrawable();
        for (Drawable frame : frames) {
            ad.addFrame(frame, durationInMilis);
        }
        ad.setOneShot(false);
        return ad;
    }
    
    /**
     * Computes the width a wanted cell to achieve a certain cols number 
     * for a scrolling view (such as HorizontalScrollView)
     * @param cols the number of elements to display on the given width 
     * @param widthAvailable the size on the screen
     * @param minCellWidth the min cell width
     * @param spaceBetweenCells a space that is required for the scrolling portion to make sense
     * @param fitParentSize whether the cells shall share the whole width when they all fit
     * @return the actual width the cells shall get according to the parameter so that the display is coherent.
     */
    public static final int computeFixedCellWidthForScrollingView(int cols, int widthAvailable, int minCellWidth, int spaceBetweenCells, boolean fitParentSize) {
        int width = minCellWidth;
        // If cols is zero or less, minCellWidth is returned unchanged.
        if (cols > 0) {
            if (cols * width < widthAvailable) {
                // fills the view
                if (fitParentSize) {
                    // Integer division leaves any remainder unused, for example 1000 / 3 gives 333
                    // for each cell.
                    width = widthAvailable / cols;
                } else {
                    width += 2 * spaceBetweenCells;
                }
            } else {
                
                // Example: cols 5, widthAvailable 900, minCellWidth 200, spacing 10. The width
                // becomes 220, and 900 / 220 is 4 by integer division. Then 4.5 cells would take
                // 990 > 900, so 3.5 cells are used, and floor(900 / 3.5) gives 257.
                width += 2 * spaceBetweenCells;
                // number of whole cells fitting in the available width, plus a half cell
                float divParentPartSizeIntoWHoleSizeCount = widthAvailable / width;
                divParentPartSizeIntoWHoleSizeCount += 0.5f;
                
                // if that count of cells overflows the available width, use one cell less
                if ((float)(width) * divParentPartSizeIntoWHoleSizeCount > widthAvailable) {
                    divParentPartSizeIntoWHoleSizeCount--;
                }
                
                // share the available width between that count of cells
                width = (int)Math.floor(widthAvailable / divParentPartSizeIntoWHoleSizeCount);
            }
        }
        return width;
    }
}
