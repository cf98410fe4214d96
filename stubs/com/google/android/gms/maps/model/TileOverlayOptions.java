package com.google.android.gms.maps.model;

/** Stand-in for Play services' TileOverlayOptions: the provider and z-index of a tile overlay to add to the map. */
public final class TileOverlayOptions {

	TileProvider tileProvider;
	float zIndex;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
