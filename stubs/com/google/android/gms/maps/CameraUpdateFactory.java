package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Play services' CameraUpdateFactory. Zoom z shows the world 256 * 2^z dp wide (Web Mercator);
 * newLatLngBounds picks the centre and the largest zoom that fits the bounds in the map view less the padding.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate((camera, view) -> position);
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate((camera, view) -> new CameraPosition(target, camera.zoom));
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate((camera, view) -> new CameraPosition(target, zoom));
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate((camera, view) -> new CameraPosition(camera.target, zoom));
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate((camera, view) -> {
			double south = mercatorY(bounds.southwest.latitude);
			double north = mercatorY(bounds.northeast.latitude);
			LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			float density = view.getResources().getDisplayMetrics().density;
			double width = Math.max(1, view.getWidth() - 2 * padding) / density;
			double height = Math.max(1, view.getHeight() - 2 * padding) / density;
			// the fraction of the world's width and height that the bounds take
			double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
			double latFraction = (north - south) / (2 * Math.PI);
			double zoom = Math.min(log2(width / 256 / lngFraction), log2(height / 256 / latFraction));
			return new CameraPosition(center, (float) zoom);
		});
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
