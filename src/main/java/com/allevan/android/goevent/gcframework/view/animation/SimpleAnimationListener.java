package com.allevan.android.goevent.gcframework.view.animation;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that does nothing: override the callbacks you need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) { }

	@Override
	public void onAnimationRepeat(Animation animation) { }
}
