/*
 * Static helpers for map geometry and marker motion. computeOffset returns the point reached by
 * travelling a distance in meters along a compass heading on a spherical earth. animateMarker
 * slides a marker to a target position and hands each intermediate position to a pluggable
 * LatLngInterpolator such as Linear.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMapUtils {

	public static LatLng computeOffset(LatLng from, double distance, double heading) {
	    // angular distance on a sphere of the earth's mean radius in meters
	    distance /= 6371009;
	    // Heading is in degrees clockwise from north. For example, heading 0 makes sinHeading 0,
	    // so dLng is 0 and only latitude changes: about 111195 m north adds one degree of
	    // latitude.
	    heading = Math.toRadians(heading);
	    double cosDistance = Math.cos(distance);
	    double sinDistance = Math.sin(distance);
	    double sinFromLat = Math.sin(Math.toRadians(from.latitude));
	    double cosFromLat = Math.cos(Math.toRadians(from.latitude));
	    double cosHeading = Math.cos(heading);
	    double sinHeading = Math.sin(heading);
	    double sinLat = (cosDistance * sinFromLat) + (sinDistance * cosFromLat * cosHeading);
	    double dLngY = cosFromLat * sinDistance * sinHeading;
	    double dLngX = cosDistance - (sinFromLat * sinLat);
	    // atan2 keeps the longitude change in the right quadrant, which a single inverse sine or
	    // cosine could not.
	    double dLng = Math.atan2(dLngY, dLngX);
	    double lat = Math.toDegrees(Math.asin(sinLat));
	    double lon = Math.toDegrees(dLng + Math.toRadians(from.longitude));

	    return new LatLng(lat, lon);
	}
	
	public static void animateMarker(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
	    TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
	        @Override
	        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
	            return latLngInterpolator.interpolate(fraction, startValue, endValue);
	        }
	    };
	    // Binds to the marker's position accessors by name, so on each frame the animator sets the
	    // position to the evaluator's result.
	    Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
	    ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
	    // Duration is in milliseconds. Only the end value is given, so the animation starts from
	    // the marker's current position.
	    animator.setDuration(1200);
	    animator.start();
	}

	public interface LatLngInterpolator {
	    LatLng interpolate(float fraction, LatLng a, LatLng b);

	    public class Linear implements LatLngInterpolator {
	        @Override
	        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
	            // Latitude and longitude are blended independently; fraction 0.5 between (0, 10)
	            // and (2, 20) gives (1, 15).
	            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
	            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
	            return new LatLng(lat, lng);
	        }
	    }
	}
	
}
