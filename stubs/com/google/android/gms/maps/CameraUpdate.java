package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Play services' CameraUpdate: a camera move, made by CameraUpdateFactory. */
public final class CameraUpdate {

	interface Move {
		CameraPosition from(CameraPosition camera, View mapView);
	}

	final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}
}
