/*
 * Callback that receives a view's new scroll offset together with the offset it had before.
 */
package com.allevan.android.goevent.gcframework.util;

import android.view.View;

public interface GCScrollListener {
	
	public void onScrollChanged(View scrolledView, int x, int y, int previousX, int previousY);
	
}
