/*
 * Converts a latitude/longitude to the x/y index of the 256-pixel Web Mercator tile that contains
 * it at a given zoom, by first projecting onto a 256 by 256 world square centered on the origin.
 */
package com.allevan.android.goevent.modules.googlemap.utils;

import com.google.android.gms.maps.model.LatLng;

public class MercatorProjection {

    private double pixelsPerLonDegree = 256 / 360.0;
    private double pixelsPerLonRadian = 256 / (2 * Math.PI);
    private GeoPoint origin = new GeoPoint(256 / 2.0, 256 / 2.0);

    public MercatorProjection() {}

    private double clamp(double x, Double min, Double max) {
        if (min != null) {
            x = Math.max(x, min);
        }
        if (max != null) {
            x = Math.min(x, max);
        }
        return x;
    }

    private double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }

    private GeoPoint toWorldPoint(LatLng latlng) {
        GeoPoint worldPoint = new GeoPoint(0, 0);
        worldPoint.x = origin.x + (latlng.longitude) * pixelsPerLonDegree;
        // Clamping the sine of latitude to ±0.9999 keeps the log finite near the poles; the term
        // is negated so y grows southward, and latitude 0 gives y 128.
        double siny = this.clamp(Math.sin(toRadians(latlng.latitude)), -0.9999, 0.9999);
        worldPoint.y = origin.y + 0.5 * Math.log((1 + siny) / (1 - siny)) * -pixelsPerLonRadian;
        return worldPoint;
    }

    public GeoPoint fromLatLngToTilePos(LatLng latLng, int zoom) {
        GeoPoint worldPoint = toWorldPoint(latLng);
        // Example at zoom 1, longitude 90, latitude 0: world (192, 128), pixel (384, 256), tile
        // (1, 1).
        int scale = (1 << zoom);

        GeoPoint pixelCoordinate = new GeoPoint(worldPoint.x * scale, worldPoint.y * scale);
        GeoPoint tileCoordinate = new GeoPoint(Math.floor(pixelCoordinate.x / 256), Math.floor(pixelCoordinate.y / 256));
        return tileCoordinate;
    }

    public class GeoPoint {
        public double x;
        public double y;

        public GeoPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "x : " + this.x + ", y : " + this.y;
        }
    }

}
