package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' TileOverlay: an overlay that the map keeps (see com.google.android.gms.maps.GoogleMap).
 * getTile gives the tile that the map shows at x, y and zoom: asked once of the provider, then kept until
 * clearTileCache.
 */
public final class TileOverlay {

	private final TileProvider tileProvider;
	private final float zIndex;
	private final Map<String, Tile> cache = new HashMap<>();

	/** An overlay made from the options, kept in the map's list of overlays. */
	public TileOverlay(List<TileOverlay> mapOverlays, TileOverlayOptions options) {
		this.tileProvider = options.tileProvider;
		this.zIndex = options.zIndex;
		mapOverlays.add(this);
	}

	public float getZIndex() {
		return zIndex;
	}

	public Tile getTile(int x, int y, int zoom) {
		String key = zoom + "/" + x + "/" + y;
		if (!cache.containsKey(key)) {
			cache.put(key, tileProvider.getTile(x, y, zoom));
		}
		return cache.get(key);
	}

	public void clearTileCache() {
		cache.clear();
	}
}
