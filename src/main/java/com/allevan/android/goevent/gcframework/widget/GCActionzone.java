/*
 * A horizontal strip of tinted icon buttons spaced evenly by weighted empty spacers. It begins
 * with one spacer, and each added item is followed by another, so n items sit between n+1 spacers
 * of equal share. Clicks on any item go to one selection listener, together with the item's id.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;

public class GCActionzone extends LinearLayout implements View.OnClickListener {

    /**
     * Gets the clicked view and its id, which is the id given when the item was added.
     */
    public static interface OnActionzoneItemSelectionListener {
        public void onActionzoneItemSelected(View view, int id);
    }

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnActionzoneItemSelectionListener itemSelectionListener;

    public GCActionzone(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        addSpacer(context);
    }

    public void setActionzoneItemSelectionListener(OnActionzoneItemSelectionListener listener) {
        itemSelectionListener = listener;
    }

    /**
     * Width 0 with weight 1 makes each spacer take an equal part of the space left over. For
     * example, 2 items give 3 spacers, each taking a third of the free width.
     */
    private void addSpacer(Context context) {
        View v = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;
        addView(v, lp);
    }

    public ImageView addItem(final String imageName, final int id, String contentDescription) {
        return addItem(imageName, id, contentDescription, 0);
    }

    /**
     * The image is tinted with the named color and gets its own pressed look. The vertical padding
     * is applied equally at the top and bottom, and centered scaling keeps the icon at its natural
     * size.
     */
    public ImageView addItem(final String imageName, final int id, String contentDescription, int verticalPadding) {
        ImageView i = new ImageView(getContext());
        i.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(), imageName, "rightmenu_actionszone_button"));
        i.setScaleType(ImageView.ScaleType.CENTER);
        i.setContentDescription(contentDescription);
        i.setId(id);
        i.setOnClickListener(this);
        i.setPadding(0, verticalPadding, 0, verticalPadding);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(i, lp);

        addSpacer(getContext());

        return i;
    }

    /**
     * Like addItem, but takes a view from the caller, which keeps its own look. This view becomes
     * the click listener target and gets the id used in callbacks.
     */
    public View addCustomItem(View item, int id, String contentDescription) {
        item.setContentDescription(contentDescription);
        item.setId(id);
        item.setOnClickListener(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(item, lp);

        addSpacer(getContext());

        return item;
    }

    /**
     * Every item shares this handler. The id passed on is the one set in addItem or addCustomItem.
     */
    @Override
    public void onClick(View v) {
        if (itemSelectionListener != null) {
            itemSelectionListener.onActionzoneItemSelected(v, v.getId());
        }
    }
}
