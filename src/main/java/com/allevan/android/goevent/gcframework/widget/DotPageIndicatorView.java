/*
 * A horizontal row of text dots for paging, where one dot uses the current color and the others
 * use the dot color. The colors must be set before setDotsCount, because dots are colored when
 * they are created. Later, setCurrentDotIndex moves the highlight between the existing dots.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DotPageIndicatorView extends LinearLayout {

    private TextView[] dots;
    private int currentDotColor;
    private int dotsColor;
    private int currentDotIndex;

    public DotPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds every dot. A count of 0 or 1 leaves the row empty, since one page needs no
     * indicator.
     */
    public void setDotsCount(int dotsCount) {
        removeAllViews();

        if (dotsCount > 1) {
            dots = new TextView[dotsCount];
            currentDotIndex = 0;
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new TextView(getContext());
                dots[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dots[i].setPadding(5, 0, 5, 0);
                // Each dot is a single HTML-entity character drawn at text size 30.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(30);

                if (i == 0) {
                    // The index was just reset to 0, so this recolors dot 0, which has already
                    // been created.
                    setCurrentDotIndex(i);
                    dots[i].setTextColor(currentDotColor);
                }
                else {
                    dots[i].setTextColor(dotsColor);
                }

                addView(dots[i]);
            }
        }
    }

    public void setCurrentDotColor(int color) {
        currentDotColor = color;
    }

    public void setDotsColor(int color) {
        dotsColor = color;
    }

    /**
     * Resets the old dot to the normal color before highlighting the new one. For example, with 3
     * dots and the highlight on 0, index 2 turns dot 0 back to the normal color and highlights dot
     * 2. An index at or above the count is ignored.
     */
    public void setCurrentDotIndex(int index) {
        if (dots != null && index < dots.length) {
            dots[currentDotIndex].setTextColor(dotsColor);
            currentDotIndex = index;
            dots[currentDotIndex].setTextColor(currentDotColor);
        }
    }
}
