/*
 * State list drawable that lays a tint over whichever child is showing. Names given at
 * construction are turned into SRC_ATOP filters cached class-wide by name, and after the parent
 * picks the child for a state, the pressed or normal filter is applied.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.HashMap;

public class AutoColorStateListDrawable extends StateListDrawable {
	
	/**
	 * Separate from AutoColorDrawable's map, so the same name can get a filter here as well.
	 */
	private static HashMap<String, ColorFilter> colorFilterCache = new HashMap<String, ColorFilter>();
	private String pressedColorName;
	private String normalColorName;
	
	private static void buildColorFilter(Context context, String colorName) {
		ColorFilter colorFilter = colorFilterCache.get(colorName);
		if (colorFilter == null) {
			int _color = GOColorManager.from(context).getColor(colorName);
			colorFilter = new PorterDuffColorFilter(_color,Mode.SRC_ATOP);
			colorFilterCache.put(colorName, colorFilter);
		}
	}
	
	public AutoColorStateListDrawable(Context context, String pressedColorName) {
		this(context, pressedColorName,null);
	}
	
	public AutoColorStateListDrawable(Context context, String pressedColorName, String normalColorName) {
		super();
		this.pressedColorName = pressedColorName;
		buildColorFilter(context,pressedColorName);
		this.normalColorName = normalColorName;
		if (normalColorName != null) {
			buildColorFilter(context,normalColorName);
		}
	}
	
	@Override
	protected boolean onStateChange(int[] states) {
		// The parent runs first so that the child for the new state is selected before the tint is
		// set.
		boolean b = super.onStateChange(states);
	    if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states)) {
	        setColorFilter(colorFilterCache.get(pressedColorName));
	    } else {
	    	setColorFilter(colorFilterCache.get(normalColorName));
	    }
	    // Passes on the parent's answer rather than always returning true.
	    return b;
	}
}
