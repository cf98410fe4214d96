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
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private boolean visible = true;
	private float zIndex;
	private boolean infoWindowShown;

	/** A marker made from the options, kept in the map's list of markers. */
	public Marker(List<Marker> mapMarkers, String id, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.id = id;
		this.position = options.position;
		this.icon = options.icon;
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

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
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

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
