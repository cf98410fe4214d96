package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider (no Play services and no GPS on this host). The device's
 * location is the one that the run sets with setMockLocation (no location until then). Each request's listener hears
 * it on the main thread at once and then every interval, skipping fixes closer than the smallest displacement to the
 * last one it heard, until it has heard numUpdates of them or is removed; while there is no location it waits.
 */
public class FusedLocationProviderApi {

	private final Map<LocationListener, Updates> updates = new HashMap<>();
	private Location location;

	FusedLocationProviderApi() {
	}

	/** Sets the device's location (the client may be null). */
	public void setMockLocation(GoogleApiClient client, Location mockLocation) {
		location = mockLocation;
		if (location != null) {
			for (Updates waiting : updates.values()) {
				if (waiting.waiting) {
					waiting.waiting = false;
					new Handler(Looper.getMainLooper()).post(waiting);
				}
			}
		}
	}

	public Location getLastLocation(GoogleApiClient client) {
		return location == null ? null : new Location(location);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		Updates added = new Updates(request, listener);
		updates.put(listener, added);
		new Handler(Looper.getMainLooper()).post(added);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		// a removed request's pending delivery finds itself gone and stops
		updates.remove(listener);
	}

	private class Updates implements Runnable {
		private final LocationRequest request;
		private final LocationListener listener;
		private Location last;
		private int count;
		boolean waiting;

		Updates(LocationRequest request, LocationListener listener) {
			this.request = request;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (updates.get(listener) != this) {
				return;
			}
			if (location == null) {
				waiting = true;
				return;
			}
			if (last == null || last.distanceTo(location) >= request.smallestDisplacement) {
				last = location;
				count++;
				listener.onLocationChanged(new Location(location));
			}
			if (updates.get(listener) == this) {
				if (count >= request.numUpdates) {
					updates.remove(listener);
				} else {
					new Handler(Looper.getMainLooper()).postDelayed(this, request.interval);
				}
			}
		}
	}
}
