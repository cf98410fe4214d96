package com.google.android.gms.maps.model;

/** Stand-in for Play services' Tile: a tile image of a tile overlay (see TileProvider). */
public final class Tile {

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
