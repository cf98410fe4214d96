package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Play services' BitmapDescriptorFactory (see BitmapDescriptor). */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
