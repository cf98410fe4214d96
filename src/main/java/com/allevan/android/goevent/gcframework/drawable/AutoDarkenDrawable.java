/*
 * Bitmap drawable that darkens while pressed by applying one shared color-matrix filter, and
 * removes the filter in every other state.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

public class AutoDarkenDrawable extends BitmapDrawable {

	private static final ColorFilter darkenFilter;

	static {
		ColorMatrix cm = new ColorMatrix();
		// Red, green and blue are scaled by 0.6 while alpha is kept, so a channel value of 200
		// becomes 120.
		cm.setScale(0.6f, 0.6f, 0.6f, 1);
		darkenFilter = new ColorMatrixColorFilter(cm);
	}

	@SuppressWarnings("deprecation")
	public AutoDarkenDrawable(Resources res, int resId) {
		this(res, res.getDrawable(resId));
	}

	public AutoDarkenDrawable(Resources res, Drawable drawable) {
		// Any drawable that is not a BitmapDrawable gives a null bitmap.
		this(res, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
	}

	public AutoDarkenDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}


	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET,	stateSet))
			setColorFilter(darkenFilter);
		else
			setColorFilter(null);
		invalidateSelf();

		return true;
	}

}
