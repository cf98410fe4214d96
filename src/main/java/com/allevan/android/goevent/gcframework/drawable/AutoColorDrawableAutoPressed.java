/*
 * Variant of AutoColorDrawable driven by a single normal color name. It builds a normal filter in
 * the inherited map and a pressed filter in its own map, the latter from GOColorManager's pressed
 * version of that color, both with SRC_IN, and switches between them on state changes.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.HashMap;

/**
 * Drawable is a BitmapDrawable that will AutoColor to a GOColor
 * 
 */
public class AutoColorDrawableAutoPressed extends AutoColorDrawable {

	/**
	 * Kept apart from the inherited map because both maps are keyed by the same color name.
	 */
	protected static HashMap<String, ColorFilter> sColorFilterPressed = new HashMap<String, ColorFilter>();

	protected static void buildColorFilterPressed(Context context, String colorName, Mode porterDuffMode) {
		ColorFilter colorFilter = sColorFilterPressed.get(colorName);
		if (colorFilter == null) {
			int _color = GOColorManager.from(context).colorNameAsPressedColor(colorName);
			colorFilter = new PorterDuffColorFilter(_color,porterDuffMode);
			sColorFilterPressed.put(colorName, colorFilter);
		}
	}

	public AutoColorDrawableAutoPressed(Context context, String designName, String normalColorName) {
		// The design drawable must be a BitmapDrawable; any other type fails the cast.
		super(context.getResources(),
				((BitmapDrawable)GOImageManager.from(context).getDesignDrawable(designName)).getBitmap());

		if (normalColorName != null) {
			mNormalColorName = normalColorName;
			buildColorFilter(context,normalColorName, Mode.SRC_IN);
			buildColorFilterPressed(context,normalColorName, Mode.SRC_IN);
		}
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		// Disabled and normal states both use the normal filter; only pressed swaps in the derived
		// color.
		if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET,	stateSet))
			setColorFilter(sColorFilterPressed.get(mNormalColorName));
		else if (StateSet.stateSetMatches(DrawableStates.DISABLED_SET,stateSet))
			setColorFilter(sColorFilter.get(mNormalColorName));
		else
			setColorFilter(sColorFilter.get(mNormalColorName));
		invalidateSelf();

		return true;
	}

}
