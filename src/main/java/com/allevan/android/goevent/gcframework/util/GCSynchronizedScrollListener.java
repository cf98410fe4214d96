/*
 * Receives an offset to scroll to, as pushed by GCScrollSynchronizer.
 */
package com.allevan.android.goevent.gcframework.util;

public interface GCSynchronizedScrollListener {
	public void onSynchronizedScroll(int scrollX, int scrollY);
}
