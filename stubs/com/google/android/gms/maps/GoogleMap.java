package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleMap (no map renderer on this host). It draws nothing but keeps what the code
 * gives it, for a run to read back: its markers and tile overlays (getMarkers, getTileOverlays), its camera (moves
 * take effect at once, zoom kept in [2, 21]) and my-location layer. As the real map does, it
 * tells the camera-change listener of the first camera once the map view is drawn, and of each new one, and calls the
 * animation callbacks and the map-loaded callback, all later on the main thread. The my-location layer shows the
 * device's location of LocationServices.FusedLocationApi. clickMarker is a user's tap.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<TileOverlay> tileOverlays = new ArrayList<>();
	private int nextMarkerId;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private CameraPosition toldCamera;
	private boolean myLocationEnabled;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(markers, "m" + nextMarkerId++, options);
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return new TileOverlay(tileOverlays, options);
	}

	public void clear() {
		markers.clear();
		tileOverlays.clear();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** The tile overlays on the map, in the order they were added. */
	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<>(tileOverlays);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		CameraPosition moved = update.move.from(camera, view);
		camera = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (callback != null) {
				callback.onFinish();
			}
			tellCamera();
		}, durationMs);
	}

	private void tellCamera() {
		if (onCameraChangeListener != null && !camera.equals(toldCamera)) {
			toldCamera = camera;
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		// the map draws nothing
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		return myLocationEnabled ? LocationServices.FusedLocationApi.getLastLocation(null) : null;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		// room kept free for the app's views over the map: drawing only
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
		if (view.isLaidOut()) {
			new Handler(Looper.getMainLooper()).post(this::tellCamera);
		} else {
			// as the real map, which tells its first camera once it has drawn itself
			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					new Handler(Looper.getMainLooper()).post(GoogleMap.this::tellCamera);
					return true;
				}
			});
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		// no one taps the map here, only its markers (clickMarker)
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** A tap on the marker: the listener hears it; unless it takes it, the map centres on the marker and shows its info window. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
	}
}
