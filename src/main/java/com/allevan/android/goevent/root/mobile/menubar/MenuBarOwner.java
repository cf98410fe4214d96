package com.allevan.android.goevent.root.mobile.menubar;

/**
 * Exposes a screen's MenuBar and a way to restore its default state.
 */
public interface MenuBarOwner {
	/**
	 * Returns the associated MenuBar.
	 * @return The MenuBar
	 */
	MenuBar getMenuBar();
	
	/**
	 * Reset the MenuBar.
	 */
	void resetMenuBar();
}
