package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Play services' Marker: a marker that the map keeps, with all that the code sets on it, until it is
 * removed (see com.google.android.gms.maps.GoogleMap).
 */
public final class Marker {

	private final List<Marker> mapMarkers;
	private final String id;
	private LatLng position;
	private String title;
	private boolean visible = true;
	private float zIndex;

	/** A marker made from the options, kept in the map's list of markers. */
	public Marker(List<Marker> mapMarkers, String id, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.id = id;
		this.position = options.position;
		mapMarkers.add(this);
	}

	public String getId() {
		return id;
	}

	public void remove() {
		mapMarkers.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		// the marker's image: drawing only
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		// the info window's second line: drawing only
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void setAnchor(float anchorU, float anchorV) {
		// where the image sits on the position: drawing only
	}

	public void setFlat(boolean flat) {
		// whether the image turns with the map: drawing only
	}

	public void showInfoWindow() {
		// drawing only
	}
}
