/*
 * Bitmap drawable that tints itself by view state, using PorterDuff color filters built from
 * GOColorManager color names. Every constructor passes through overloads that fill in defaults and
 * ends in one that stores up to three color names and builds a filter for each. The filters live
 * in a class-wide map keyed by name, so drawables that share a color reuse one filter. On each
 * state change, the pressed, disabled or normal name is looked up in that map and its filter is
 * applied.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.HashMap;

/**
 * Drawable is a BitmapDrawable that will AutoColor to a GOColor
 * 
 */
public class AutoColorDrawable extends BitmapDrawable {
	/**
	 * Shared across all instances and subclasses and keyed by color name only; the blend mode is
	 * not part of the key.
	 */
	protected static HashMap<String, ColorFilter> sColorFilter = new HashMap<String, ColorFilter>();

	protected String mPressedColorName;

	protected String mNormalColorName;

	protected String mDisabledColorName;

	/**
	 * Builds at most once per name: the first call fixes the filter's color and mode, so a later
	 * call with the same name but another mode gets the earlier filter.
	 */
	protected static void buildColorFilter(Context context, String colorName, Mode porterDuffMode) {
		ColorFilter colorFilter = sColorFilter.get(colorName);
		if (colorFilter == null) {
			int _color = GOColorManager.from(context).getColor(colorName);

			colorFilter = new PorterDuffColorFilter(_color,porterDuffMode);
			sColorFilter.put(colorName, colorFilter);
		}
	}

	public static ColorFilter getDefaultColorFilter(Context context) {
		ColorFilter colorFilter = sColorFilter.get("autocolor_pressed");
		if (colorFilter == null) {
			buildColorFilter(context,"autocolor_pressed", PorterDuff.Mode.SRC_ATOP);
		}
		// Reads the map again because buildColorFilter stores the filter without returning it.
		return sColorFilter.get("autocolor_pressed");
	}

	public AutoColorDrawable(Context context, String designName) {
		this(context, GOImageManager.from(context).getDesignDrawable(designName),"autocolor_pressed");
	}

	public AutoColorDrawable(Context context, String designName, String pressedColorName) {
		this(context, GOImageManager.from(context).getDesignDrawable(designName), pressedColorName);
	}

	public AutoColorDrawable(Context context, String designName, String pressedColorName, String normalColorName) {
		this(context, GOImageManager.from(context).getDesignDrawable(designName), pressedColorName, normalColorName);
	}

	public AutoColorDrawable(Context context, String designName, String pressedColorName, String normalColorName,
			String disabledColorName, Mode porterDuffMode) {
		this(context, GOImageManager.from(context).getDesignDrawable(designName), pressedColorName, normalColorName, disabledColorName, porterDuffMode);
	}
	
	public AutoColorDrawable(Context context, String designName, String pressedColorName, String normalColorName,
			String disabledColorName) {
		this(context, GOImageManager.from(context).getDesignDrawable(designName), pressedColorName, normalColorName, disabledColorName);
	}
	
	public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName,
			String disabledColorName, Mode porterDuffMode) {
		// Only a BitmapDrawable yields a bitmap; any other drawable type leaves this drawable with
		// a null bitmap.
		this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName,normalColorName, disabledColorName, porterDuffMode);
	}
	
	public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName,
			String disabledColorName) {
		this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName,normalColorName, disabledColorName);
	}

	public AutoColorDrawable(Context context, Drawable drawable) {
		this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null,"autocolor_pressed");
	}

	public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName) {
		this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName);
	}

	public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName) {
		this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName, normalColorName);
	}
	
	public AutoColorDrawable(Context context, Bitmap bitmap) {
		this(context, bitmap,"autocolor_pressed");
	}

	public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName) {
		// The overloads fill gaps step by step: absent normal and disabled names become null, and
		// the mode becomes SRC_ATOP further down the chain.
		this(context, bitmap, pressedColorName,null);
	}

	public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName) {
		this(context, bitmap, pressedColorName,normalColorName, null);
	}
	
	public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName,
			String disabledColorName) {
		this(context, bitmap, pressedColorName,normalColorName, disabledColorName, Mode.SRC_ATOP);
	}

	public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName,
			String disabledColorName, Mode porterDuffMode) {
		super(context.getResources(),bitmap);
		mPressedColorName = pressedColorName;
		buildColorFilter(context,pressedColorName, porterDuffMode);
		// Null names are skipped and the field stays null; onStateChange then looks up a null key,
		// and a key with no entry returns null, which clears the tint.
		if (normalColorName != null) {
			mNormalColorName = normalColorName;
			buildColorFilter(context,normalColorName, porterDuffMode);
		}
		if (disabledColorName != null) {
			mDisabledColorName = disabledColorName;
			buildColorFilter(context,disabledColorName, porterDuffMode);
		}
	}
	
	/**
	 * Builds no filters and sets no names; a subclass using it must fill in the names and filters
	 * it needs before state changes arrive.
	 */
	protected AutoColorDrawable(Resources res, Bitmap bitmap) {
		super(res,bitmap);
	}
	

	@Override
	public boolean isStateful() {
		// Returning true makes views pass their state to onStateChange.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		// Pressed is tested first, so a state set that is both pressed and disabled shows the
		// pressed tint.
		if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET,	stateSet))
			setColorFilter(sColorFilter.get(mPressedColorName));
		else if (StateSet.stateSetMatches(DrawableStates.DISABLED_SET,stateSet))
			setColorFilter(sColorFilter.get(mDisabledColorName));
		else
			setColorFilter(sColorFilter.get(mNormalColorName));
		invalidateSelf();

		// Always reports a change, so the caller redraws even when the same filter is applied
		// again.
		return true;
	}

}
