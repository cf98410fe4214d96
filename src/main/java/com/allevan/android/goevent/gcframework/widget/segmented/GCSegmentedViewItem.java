/*
 * Single segment of GCSegmentedView: a centred TextView on a pressed-state background. While
 * selected, the label turns bold and a line is drawn beneath it. setSelected updates the label's
 * state and typeface, and onDraw draws the line with the stroke paint prepared in the constructor.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

/**
 * Segmented view item
 */
public class GCSegmentedViewItem extends LinearLayout {

    private TextView label;
    private Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /************************************************************************************************
     * Constructor
     ***********************************************************************************************/

    public GCSegmentedViewItem(Context context) {
        super(context);

        selectorPaint.setColor(GOColorManager.from(getContext()).getColor("barcontainer_selector"));
        selectorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selector_bar_width));
        selectorPaint.setStyle(Paint.Style.STROKE);

        // ViewGroups skip onDraw by default; without this the selection line would never be drawn.
        setWillNotDraw(false);
        label = new TextView(getContext());
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        addView(label);

        setBackgroundDrawable(GOColorManager.from(getContext()).getStateListColorDrawable(
                "barcontainer_background", "barcontainer_background_pressed"));
    }

    /************************************************************************************************
     * Other methods
     ***********************************************************************************************/

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Setting the label's own selected state lets a colour state list on the text react to
        // selection.
        label.setSelected(selected);
        label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(ColorStateList colors) {
        label.setTextColor(colors);
    }

    public void setTextSize(int size) {
        // Size is taken in pixels, matching the pixel dimension passed by GCSegmentedView.addItem.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /************************************************************************************************
     * Drawing
     ***********************************************************************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.selector_bar_bottom_margin);
            // The line spans the label's width, centred in the segment: in a 300 px segment with a
            // 120 px label, leftMargin is 90 and the line runs from x 90 to 210, bottomMargin
            // pixels above the bottom edge.
            int leftMargin = (getWidth() - label.getWidth()) / 2;
            canvas.drawLine(leftMargin, getHeight() - bottomMargin, getWidth() - leftMargin, getHeight() - bottomMargin, selectorPaint);
        }
    }
}
