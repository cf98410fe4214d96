/*
 * State specs shared by the drawables here for StateSet matching.
 */
package com.allevan.android.goevent.gcframework.drawable;

public class DrawableStates {
	public static final int[] EMPTY_STATE_SET = new int[] {};
	public static final int[] ENABLED_PRESSED_STATE_SET = new int[] { android.R.attr.state_pressed };
	public static final int[] ENABLED_FOCUSED_STATE_SET = new int[] {
		android.R.attr.state_enabled, android.R.attr.state_focused };
	public static final int[] SELECTED_SET = new int[] { android.R.attr.state_selected };  
	/**
	 * A negated attribute means the state must be absent, so this matches any state set without
	 * state_enabled.
	 */
	public static final int[] DISABLED_SET = new int[] { -android.R.attr.state_enabled };
}
