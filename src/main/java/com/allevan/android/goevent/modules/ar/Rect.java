/*
 * Axis-aligned rectangle that answers integer point hit tests for Shape.
 */
package com.allevan.android.goevent.modules.ar;

public class Rect implements Shape {
	int left, top, right, bottom;
	
	public Rect (int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	@Override
	public boolean contains(int x, int y) {
		// Inclusive on every edge; if left exceeds right or top exceeds bottom, no point matches.
		return (x >= left && x <= right && y >= top && y <= bottom);
	}

}
