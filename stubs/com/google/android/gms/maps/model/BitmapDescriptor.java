package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Play services' BitmapDescriptor: a marker's image, a bitmap or a drawable resource. */
public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** The bitmap, or null when the image is a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The drawable resource, or 0 when the image is a bitmap. */
	public int getResourceId() {
		return resourceId;
	}
}
