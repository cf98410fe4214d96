/*
 * Builds a custom action bar for an Activity: a RelativeLayout with an optional menu button pinned
 * to each edge, a horizontal centre area between them, and replaceable custom buttons placed
 * beside the menu buttons. The constructor hides the action bar's title and home icon, installs
 * the layout as the custom view and sets a background made from a design bitmap. The centre area
 * stays invisible until setCenterView fills it, either directly or through resetCenterView. The
 * custom-button setters swap the previous custom view in place, so it keeps its child position.
 */
package com.allevan.android.goevent.root.mobile.menubar;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable;
import com.ixbetra.R;

import java.util.Locale;

public class MenuBar {
	private ImageView leftMenuButton;
	private ImageView customLeftButton;
	private LinearLayout centerLayout;
	private ImageView customRightButton;
	private ImageView rightMenuButton;
	private RelativeLayout barLayout;
	/**
	 * Extra margin, in pixels, added on each side of the centre area beyond the size derived from
	 * the left button.
	 */
	private final int spacing = 10;
	private Activity activity;
	
	public MenuBar(Activity activity, ImageView leftMenuButton, ImageView rightMenuButton) {
		this.activity = activity;
		
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		activity.getActionBar().setDisplayShowCustomEnabled(true);

        this.barLayout = new RelativeLayout(activity);
        barLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // LEFT BUTTON
        if (leftMenuButton != null) {
        	this.leftMenuButton = leftMenuButton; 
        	// This id is the anchor that setCustomLeftButton uses for its RIGHT_OF rule.
        	this.leftMenuButton.setId(R.id.leftmenu_button);
        	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this switches the
	        // alignment rule on.
	        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        leftMenuButton.setLayoutParams(params);
	        barLayout.addView(leftMenuButton);
        }
        
        // CENTER 	
        this.centerLayout = new LinearLayout(activity);
        this.centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.centerLayout.setId(R.id.menubar_center_view);
        this.centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The side margin is twice the left button's bitmap width, and 0 without a left button.
        // For example, a 40 px bitmap gives 80, so the margin is 90 on both sides. The right
        // button's width is not used. The cast requires the left button's drawable to be a
        // BitmapDrawable.
        int size = leftMenuButton != null ? ((BitmapDrawable)leftMenuButton.getDrawable()).getBitmap().getWidth() * 2 : 0;
        params.setMargins(size + spacing, 0, size + spacing, 0);
        this.centerLayout.setLayoutParams(params);
        // INVISIBLE rather than GONE, so the area keeps its place in the layout until
        // setCenterView makes it visible.
        this.centerLayout.setVisibility(View.INVISIBLE);
        this.centerLayout.setGravity(Gravity.CENTER);
        barLayout.addView(centerLayout);
        
        // RIGHT BUTTON
        if (rightMenuButton != null) {
        	this.rightMenuButton = rightMenuButton;
        	this.rightMenuButton.setId(R.id.rightmenu_button);
	        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        rightMenuButton.setLayoutParams(params2);
	        barLayout.addView(rightMenuButton);
        }
        // From here on, getCustomView returns barLayout, which indexOfViewById relies on.
        activity.getActionBar().setCustomView(barLayout);
        
        // BACKGROUND
        AspectRatioDrawable bg = new AspectRatioDrawable(
        	GOImageManager.from(activity).getDesignBitmap("menubar_background"),
        	activity.getResources().getDimensionPixelSize(R.dimen.ios_status_bar_size));
        activity.getActionBar().setBackgroundDrawable(bg);
    }

	/**
	 * Returns the index in the barLayout of the view with the given id,
	 * looked up in the action bar's custom view.
     */
	private int indexOfViewById(int id) {
		// If no view has the id, findViewById yields null and indexOfChild returns -1.
		return barLayout.indexOfChild(activity.getActionBar().getCustomView().findViewById(id));
	}
	
	public ImageView getCustomLeftButton() {
		return customLeftButton;
	}

	public void setCustomLeftButton(ImageView customLeftButton) {
		// Passing the current instance does nothing. Passing null throws a NullPointerException at
		// setId.
		if (customLeftButton != this.customLeftButton) {
			customLeftButton.setId(R.id.menubar_left_button);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			if (leftMenuButton != null) {
				// Sits just right of the left menu button, or at the parent's left edge when there
				// is none.
				params.addRule(RelativeLayout.RIGHT_OF, R.id.leftmenu_button);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			customLeftButton.setLayoutParams(params);
			
			// The index is -1 when there was no previous custom button or it is not in the bar.
			// Otherwise it is looked up again by id and that child is removed. For example, with
			// children [left, centre, right, old], the old button at 3 is removed and the new one
			// is inserted at 3. With -1, addView appends at the end.
			int customLeftButtonIndex = barLayout.indexOfChild(this.customLeftButton);
			if (customLeftButtonIndex != -1) {
				customLeftButtonIndex = indexOfViewById(R.id.menubar_left_button);
				barLayout.removeViewAt(customLeftButtonIndex);
			}
	        // Skips a view that is already a child of the bar, since adding it again would throw.
	        if (barLayout.indexOfChild(customLeftButton) == -1) {
	        	barLayout.addView(customLeftButton, customLeftButtonIndex);
	        }
			this.customLeftButton = customLeftButton;
		}
	}
	
	public View getCenterView() {
		// Null until setCenterView has added a child.
		return centerLayout.getChildAt(0);
	}
	
	public void setCenterView(View centerView) {
		// The centre area holds at most one child.
		centerLayout.removeAllViews();
		centerLayout.addView(centerView);
		centerLayout.setVisibility(View.VISIBLE);
	}


	
	public ImageView getCustomRightButton() {
		return customRightButton;
	}

	public void setCustomRightButton(ImageView customRightButton) {
		if (customRightButton != this.customRightButton) {
			customRightButton.setId(R.id.menubar_right_button);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			if (rightMenuButton != null) {
				// Mirrors the left setter: sits left of the right menu button, or at the parent's
				// right edge.
				params.addRule(RelativeLayout.LEFT_OF, R.id.rightmenu_button);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			customRightButton.setLayoutParams(params);
			
			// Remove and then add back at the same position
			int customRightButtonIndex = barLayout.indexOfChild(this.customRightButton);
			if (customRightButtonIndex != -1) {
				customRightButtonIndex = indexOfViewById(R.id.menubar_right_button);
				barLayout.removeViewAt(customRightButtonIndex);
			}
	        if (barLayout.indexOfChild(customRightButton) == -1) {
	        	barLayout.addView(customRightButton, customRightButtonIndex);
	        }
			this.customRightButton = customRightButton;
		}
	}

	/**
	 * Resets the center view of the menubar to the header image of the current language, if there is one.
	 */
	public void resetCenterView() {
		ImageView centerView = new ImageView(activity);
		centerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		String languageCode = GOLocaleManager.from(activity).getLanguageStringCode();
		BitmapDrawable centerLogo = (BitmapDrawable)GOImageManager.from(activity).getImageDrawable(
				String.format(Locale.US, "menubar_centeredheader_%s", languageCode));
		// When no image exists, the current centre view and its visibility stay as they were.
		if (centerLogo != null) {
			centerView.setImageDrawable(centerLogo);
			centerView.setScaleType(ScaleType.FIT_END);
			setCenterView(centerView);
		}
	}
}
