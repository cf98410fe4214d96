package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GCDecorViewHack {

	/** Contains the status bar height in pixels. */
	public static int sStatusBarHeight = -1;

	/**
	 * Moves all the children of the DecorView into a new full-size container, which is then
	 * added to the DecorView.
	 * 
	 * @param pDecorView The {@link View} that is the DecorView.
	 * @param pContext The current context.
	 * @return The container view, in the decorView, containing the views that were previously
	 * its children.
	 */
	public static ViewGroup hackDecorViewForFullscreenFeature(final View pDecorView, Context pContext) {
		// pDecorView must be a ViewGroup, or this cast throws ClassCastException.
		final ViewGroup decorView = (ViewGroup) pDecorView;
		final FrameLayout fullscreenContentLayout = new FrameLayout(pContext);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		fullscreenContentLayout.setLayoutParams(params);

		if (decorView.getChildCount() > 0) {

			// Read once, because removing children shrinks the count during the loop.
			final int childCount = decorView.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				// Always index 0: each removal shifts the remaining children down, and adding at i
				// keeps their original order.
				View child = decorView.getChildAt(0);
				decorView.removeView(child);
				fullscreenContentLayout.addView(child, i);
			}
		}

		// Added after the loop, so it becomes the only child of the DecorView.
		decorView.addView(fullscreenContentLayout);
		return fullscreenContentLayout;
	}

	/**
	 * Get the status bar height in pixels.
	 * @param pContext The current context. Only used at the first call of this function.
	 * @return The status bar height, or 0 if the resource could not be found.
	 */
	public static int getStatusBarHeight(final Context pContext) {

		// -1 means not read yet. A missing resource stores 0, so the lookup runs once per process
		// and the value is never refreshed.
		if (sStatusBarHeight == -1) {
			// Get the status bar height, according to the current device's DPI:
			final String kStatusBarHeightValue = "status_bar_height";
			final int kResourceId = pContext.getResources().getIdentifier(kStatusBarHeightValue,
					"dimen", "android");

			if (kResourceId > 0) {
				sStatusBarHeight = pContext.getResources().getDimensionPixelSize(kResourceId);
			} else {
				sStatusBarHeight = 0;
			}
		}

		return sStatusBarHeight;
	}
	
}
