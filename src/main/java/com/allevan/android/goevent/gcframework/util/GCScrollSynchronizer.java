/*
 * Simpler scroll fan-out: the caller reports a scroll through onScroll, and every other registered
 * view is moved to the same offset.
 */
package com.allevan.android.goevent.gcframework.util;

import java.util.ArrayList;

public class GCScrollSynchronizer {

	private ArrayList<GCSynchronizedScrollListener> views = new ArrayList<GCSynchronizedScrollListener>();
	
	public GCScrollSynchronizer() {
		
	}
	
	public void addViewToSynchronize(GCSynchronizedScrollListener view) {
		views.add(view);
	}
	
	/**
	 * Runs even when the offset is unchanged, and it recognizes the originating view only by
	 * reference.
	 */
	public void onScroll(int scrollX, int scrollY, GCSynchronizedScrollListener scrolledView) {
		for (GCSynchronizedScrollListener view : views) {
			if (view != scrolledView) {
				view.onSynchronizedScroll(scrollX, scrollY);
			}
		}
	}
	
	
	
}
