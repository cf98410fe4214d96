/*
 * Click listener that drops repeated taps, passing a click on to onSingleClick only after at least
 * 400 ms have passed since the last click it passed on.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.SystemClock;
import android.view.View;

public abstract class GCSingleClickListener implements View.OnClickListener {

	private long lastClickTime = 0;
	
	@Override
	public void onClick(View v) {
		// A rejected click leaves lastClickTime alone. After a click is passed on at 1000 ms, a
		// tap at 1300 is dropped and a tap at 1450 passes.
		long clickTime = SystemClock.elapsedRealtime();
		// Ignore clicks closer than 400 ms to the previous accepted one
        if ((clickTime - lastClickTime) >= 400L) {
        	lastClickTime = clickTime;
        	onSingleClick(v);
        }
	}
	
	public abstract void onSingleClick(View v);
	
}
