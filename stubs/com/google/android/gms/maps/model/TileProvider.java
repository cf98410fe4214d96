package com.google.android.gms.maps.model;

/** Stand-in for Play services' TileProvider: gives a tile overlay its tiles (see TileOverlay). */
public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
