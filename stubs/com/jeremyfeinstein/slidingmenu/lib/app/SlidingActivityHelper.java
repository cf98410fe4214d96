/*
 * Stand-in for SlidingActivityHelper of the app's SlidingMenu fork (com.jeremyfeinstein.slidingmenu.lib.app), which no
 * registry serves, written from the app's calls: holds the activity's SlidingMenu and decides what the Back button
 * does. The BackButtonHandler is the fork's own addition.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

	public interface BackButtonHandler {
		/** @return true when the press was handled, false to let the activity handle it */
		boolean onBackButtonPressed(SlidingMenu slidingMenu);
	}

	private final SlidingMenu slidingMenu;
	private BackButtonHandler backButtonHandler;

	public SlidingActivityHelper(Activity activity) {
		slidingMenu = new SlidingMenu(activity);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBackButtonHandler(BackButtonHandler handler) {
		backButtonHandler = handler;
	}

	/**
	 * The handler, when one is set, decides; else a press while a menu shows goes back to the content.
	 * @return true when the press was handled
	 */
	public boolean onBackPressed() {
		if (backButtonHandler != null) {
			return backButtonHandler.onBackButtonPressed(slidingMenu);
		}
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
