package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Play services' LocationListener: hears the locations of a request (see FusedLocationProviderApi). */
public interface LocationListener {
	void onLocationChanged(Location location);
}
