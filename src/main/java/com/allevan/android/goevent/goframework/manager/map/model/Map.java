package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

/**
 * Model class for a Map.
 */
public class Map {

    // The database _id of the map.
    private int id;

    // The name of the map.
    private String name;

    // Whether the background image is a geolocated image.
    private Boolean hasGeolocatedBackground;

    // The latitude overridden for the center of the map.
    private double centerLatitude;

    // The longitude overridden for the center of the map.
    private double centerLongitude;

    // The radius overridden for the center of the map.
    private int centerRadius;

    // Whether the FriendFinder is activated for the map.
    private Boolean isFriendFinderActivated;

    // The sort order with which this map is to be displayed in the app.
    private int sortOrder;

    // The list of the locations created on the map, by venues.
    private SparseArray<VenueLocation> venueLocations;

    // Whether the map has a overlay.
    private Boolean hasOverlay;
    /**
     * Both are 0 when hasOverlay is false. Otherwise they hold the lowest and highest numeric tile
     * folder names.
     */
    private float overlayMinZoomLevel;
    private float overlayMaxZoomLevel;


    /**
     * Instantiate a new Map instance.
     */
    public Map(int id, String name, Boolean hasGeolocatedBackground, double centerLatitude, double centerLongitude, int centerRadius, Boolean isFriendFinderActivated, int sortOrder, Boolean hasOvelray, float overlayMinZoomLevel, float overlayMaxZoomLevel) {
        this.id = id;
        this.name = name;
        this.hasGeolocatedBackground = hasGeolocatedBackground;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.centerRadius = centerRadius;
        this.isFriendFinderActivated = isFriendFinderActivated;
        this.sortOrder = sortOrder;

        // Starts empty. GOMapManager fills it after construction through the getter.
        venueLocations = new SparseArray<VenueLocation>();

        this.hasOverlay = hasOvelray;
        this.overlayMinZoomLevel = overlayMinZoomLevel;
        this.overlayMaxZoomLevel = overlayMaxZoomLevel;
    }


    /* ************************
    * The getters
    **************************/

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean hasGeolocatedBackground() {
        return hasGeolocatedBackground;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * The int radius is widened to float. No fractional part is ever stored.
     */
    public float getCenterRadius() {
        return centerRadius;
    }

    public Boolean isFriendFinderActivated() {
        return isFriendFinderActivated;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the live array, so changes made through it affect this map and lookups by venue id.
     */
    public SparseArray<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    /**
     * The constructor is always given a non-null value by GOMapManager. Callers still receive a
     * boxed Boolean.
     */
    public Boolean hasOvelray() {
        return hasOverlay;
    }

    public float getOverlayMinZoomLevel() {
        return overlayMinZoomLevel;
    }

    public float getOverlayMaxZoomLevel() {
        return overlayMaxZoomLevel;
    }
}
