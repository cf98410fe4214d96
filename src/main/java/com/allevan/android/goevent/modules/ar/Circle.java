/*
 * Circular hit area that checks whether a point lies within its radius, with the distance rounded
 * up to whole units, so 5.1 counts as 6.
 */
package com.allevan.android.goevent.modules.ar;

public class Circle implements Shape {

	int centerX, centerY, radius;

	public Circle(int cx, int cy, int r) {
		this.centerX = cx;
		this.centerY = cy;
		this.radius = r;
	}

	@Override
	public boolean contains(int x, int y) {
		int distance = distance(centerX, centerY, x, y);
		return distance <= radius;
	}

	private static int distance(int aX, int aY, int bX, int bY) {
		return (int) Math.ceil(Math.sqrt(Math.pow(aX - bX, 2) + Math.pow(aY - bY, 2)));
	}
}
