package com.google.android.gms.maps;

/** Stand-in for Play services' UiSettings: which of the map's own controls show; this map draws none. */
public final class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		// the map draws no controls
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		// the map draws no controls
	}

	public void setZoomControlsEnabled(boolean enabled) {
		// the map draws no controls
	}
}
