/*
 * Keeps registered scroll notifiers at the same offset: registering one makes this manager its
 * listener, and each actual scroll of one is replayed on all the others.
 */
package com.allevan.android.goevent.gcframework.util;

import android.view.View;

import java.util.ArrayList;

public class GCScrollManager implements GCScrollListener {
	
	private ArrayList<GCScrollNotifier> notifiers = new ArrayList<GCScrollNotifier>(4);

	/**
	 * Set while a scroll is being replayed, so callbacks raised by the replayed views are dropped
	 * instead of echoing back.
	 */
	private volatile boolean syncing = false;
	
	public void addScrollClient(GCScrollNotifier notifier) {
		notifiers.add(notifier);
		notifier.setScrollListener(this);
	}

	@Override
	public void onScrollChanged(View scrolledView, int x, int y, int previousX, int previousY) {
		// Ignore scroll events caused by our own synchronization
		if (syncing) {
			return;
		}
		
		syncing = true;
		
		if (x != previousX || y != previousY) {
			for (GCScrollNotifier notifier : notifiers) {
				// Reference comparison: the originating view is skipped only when the notifier
				// object is that same view.
				if (notifier != scrolledView) {
					notifier.onSynchronizedScroll(x, y);
				}
			}
		}
		
		syncing = false;
	}
	
}
