/*
 * A horizontal toolbar of equally weighted icon or custom items, whose listener both fills it and
 * receives item clicks. inject asks the listener to create the items and attaches the toolbar only
 * if at least one exists. In a FrameLayout it sits over the bottom, with the other children given
 * a matching bottom margin. In a LinearLayout it is added after them. updateVisibility hides the
 * toolbar when no item is visible and, for a FrameLayout parent, undoes the injection.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

public class GCToolbar extends LinearLayout implements View.OnClickListener {

    public static final String LOG_TAG = GCToolbar.class.getSimpleName();

    /**
     * createToolbarOptions is called during inject to add items; onToolbarItemSelected gets each
     * click.
     */
    public static interface OnToolbarItemSelectedListener {
        public void createToolbarOptions(GCToolbar toolbar);
        public void onToolbarItemSelected(View view, int id);
    }

    private OnToolbarItemSelectedListener listener;

    /**
     * Passing the listener here is the way to have it ready for inject. The XML constructor leaves
     * it null until setOnItemSelectedListener, and inject calls the listener without a null check.
     */
    public GCToolbar(Context context, OnToolbarItemSelectedListener listener) {
        super(context);

        this.listener = listener;

        initToolbar();
    }

    public GCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initToolbar();
    }

    private void initToolbar() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));
    }

    public void setOnItemSelectedListener(OnToolbarItemSelectedListener listener) {
        this.listener = listener;
    }

    public ImageView addItem(final String imageName, final int id, String contentDescription) {
        return addItem(imageName, id, contentDescription, 0);
    }

    /**
     * Width 0 with weight 1 gives each item an equal share, so 4 items get a quarter each. The
     * image manager builds the icon with its pressed and normal toolbar colors.
     */
    public ImageView addItem(final String imageName, final int id, String contentDescription, int verticalPadding) {
        ImageView i = new ImageView(getContext());
        i.setImageDrawable(GOImageManager.from(getContext()).getDesignColoredDrawable(imageName, "toolbar_icon_pressed", "toolbar_icon"));
        i.setScaleType(ImageView.ScaleType.CENTER);
        i.setContentDescription(contentDescription);
        i.setId(id);
        i.setOnClickListener(this);
        i.setPadding(0, verticalPadding, 0, verticalPadding);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER;
        addView(i, lp);

        return i;
    }

    /**
     * The item is centered in a wrapper frame that takes the weighted slot. The wrapper has the
     * same id, so removeItemById finds and removes the wrapper together with its item.
     */
    public View addCustomItem(View item, int id, String contentDescription) {
        item.setContentDescription(contentDescription);
        item.setId(id);
        item.setOnClickListener(this);

        FrameLayout frame = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frame.setId(id);
        params.gravity = Gravity.CENTER;
        frame.addView(item, params);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        params.gravity = Gravity.CENTER;
        addView(frame, lp);

        return item;
    }

    /**
     * The view is the clicked item itself, not its wrapper, because only the item has the click
     * listener.
     */
    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onToolbarItemSelected(view, view.getId());
        }
    }

    /**
     * Only FrameLayout and LinearLayout are supported. Any other layout is only logged, and the
     * toolbar is not added.
     */
    public void inject(View screenLayout) {
        if (screenLayout instanceof FrameLayout) {
            injectIntoFrame((FrameLayout)screenLayout);
        }
        else if (screenLayout instanceof LinearLayout) {
            injectIntoLinear((LinearLayout)screenLayout);
        }
        else {
            Log.e(LOG_TAG, "Unable to add toolbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
        }
    }

    /**
     * The listener fills the toolbar first. If it added nothing, the toolbar is not attached.
     */
    private void injectIntoFrame(FrameLayout screenLayout) {
        listener.createToolbarOptions(this);

        if (getChildCount() > 0) {
            int toolbarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            int childCount = screenLayout.getChildCount();
            // Each existing child gets a bottom margin equal to the toolbar height so it is not
            // drawn under the toolbar; 48px gives 48px margins. The toolbar is added after the
            // loop, so its own margin is left alone.
            for (int childNum = 0; childNum < childCount; childNum++) {
                FrameLayout.LayoutParams previousLayoutParams = (FrameLayout.LayoutParams) screenLayout.getChildAt(childNum).getLayoutParams();
                previousLayoutParams.bottomMargin = toolbarHeight;
            }
            screenLayout.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight, Gravity.BOTTOM));
        }
    }

    private void injectIntoLinear(LinearLayout screenLayout) {
        listener.createToolbarOptions(this);

        if (getChildCount() > 0) {
            int toolbarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            // Added last, so it follows the existing children in the layout's direction.
            screenLayout.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight));
        }
    }

    /**
     * Sets each remaining child's bottom margin to 0 rather than to the value it had before
     * injection. A LinearLayout needs nothing undone.
     */
    public void uninjectFrom(ViewGroup screenLayout) {
        screenLayout.removeView(this);

        int childCount = screenLayout.getChildCount();
        for (int childNum = 0; childNum < childCount; childNum++) {
            if (screenLayout instanceof FrameLayout) {
                FrameLayout.LayoutParams previousLayoutParams = (FrameLayout.LayoutParams) screenLayout.getChildAt(childNum).getLayoutParams();
                previousLayoutParams.bottomMargin = 0;
            }
        }
    }

    /**
     * Removes every item, including separators and wrapper frames.
     */
    public void clearItems() {
        removeAllViews();
    }

    public void removeItem(View v) {
        removeView(v);
    }

    public void removeItemById(int id) {
        removeView(findViewById(id));
    }

    /**
     * The separator has no weight, so it keeps its own width while the items share the rest.
     */
    public void addSeparator() {
        ImageView i = new ImageView(getContext());
        i.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("rightmenu_actionszone_actionsseparator"));
        i.setScaleType(ImageView.ScaleType.CENTER);

        addView(i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Visible if any child is visible, otherwise GONE. When hidden inside a FrameLayout it is also
     * removed, so the other children lose the bottom margin. A LinearLayout parent keeps it, only
     * GONE.
     */
    public void updateVisibility() {
        boolean atLeastOneChildVisible = false;

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                atLeastOneChildVisible = true;
            }
        }

        setVisibility(atLeastOneChildVisible ? View.VISIBLE : View.GONE);

        if (getParent() instanceof FrameLayout && !atLeastOneChildVisible) {
            uninjectFrom((ViewGroup)getParent());
        }
    }
}
