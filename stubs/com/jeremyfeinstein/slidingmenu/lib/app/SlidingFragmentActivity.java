/*
 * Stand-in for SlidingFragmentActivity of the app's SlidingMenu fork (com.jeremyfeinstein.slidingmenu.lib.app), which
 * no registry serves, written from the app's calls: a support FragmentActivity whose content view is a SlidingMenu,
 * with the layout of setContentView above and the layout of setBehindContentView as the left menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingActivityHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SlidingActivityHelper(this);
	}

	public SlidingActivityHelper getSlidingHelper() {
		return helper;
	}

	public SlidingMenu getSlidingMenu() {
		return helper.getSlidingMenu();
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, null));
		if (getSlidingMenu().getParent() == null) {
			super.setContentView(getSlidingMenu());
		}
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void onBackPressed() {
		if (!helper.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
