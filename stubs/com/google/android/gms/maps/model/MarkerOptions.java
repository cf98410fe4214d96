package com.google.android.gms.maps.model;

/** Stand-in for Play services' MarkerOptions: the position of a marker to add to the map (its image is drawing only). */
public final class MarkerOptions {

	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		// the marker's image: drawing only
		return this;
	}
}
