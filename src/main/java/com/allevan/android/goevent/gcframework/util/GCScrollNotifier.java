/*
 * Scrollable item that can be moved to an offset and reports its own scrolls to one listener.
 */
package com.allevan.android.goevent.gcframework.util;

public interface GCScrollNotifier {
	
	public void onSynchronizedScroll(int x, int y);
	public void setScrollListener(GCScrollListener listener);
	public GCScrollListener getScrollListener();
	
}
