package com.google.android.gms.maps.model;

/** Stand-in for Play services' MarkerOptions: the position and image of a marker to add to the map. */
public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
