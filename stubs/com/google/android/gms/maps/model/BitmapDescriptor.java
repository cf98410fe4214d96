package com.google.android.gms.maps.model;

/** Stand-in for Play services' BitmapDescriptor: a marker's image, which this map, drawing nothing, does not keep. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
