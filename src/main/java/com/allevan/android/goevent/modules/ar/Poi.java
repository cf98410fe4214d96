package com.allevan.android.goevent.modules.ar;

import android.location.Location;

/**
 * Basic Poi class
 */
public class Poi {
	
	/**
	 * Id of the poi
	 */
	private int poiId;
	/**
	 * Title of the poi
	 */
	private String title;
    /**
     * Distance from the observer
     */
    private double distance;
    /**
     * Bearing from the observer
     */
    private double bearing;
    /**
     * Inclination between the observer and this poi
     */
    private double inclination;
    /**
     * Location of this poi
     */
    private Location location;
    /**
     * True if this poi is visible on the screen
     */
    private boolean visible;

    /**
     * Base constructor setting latitude, longitude and altitude
     *
     * @param poiId
     * @param title    Title to show
     * @param latitude
     * @param longitude
     * @param altitude
     */
    public Poi(int poiId, String title, double latitude, double longitude, double altitude) {
    	// Every constructor starts the poi as visible; only setVisible hides it.
    	this.location = null;
    	this.visible = true;

        this.poiId = poiId;
        this.title = title;
        // The provider name only labels this Location; the coordinates come from the arguments.
        this.location = new Location("AppProvider");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        this.location.setAltitude(altitude);
    }

    /**
     * Constructor setting the location
     *
     * @param buttonId
     * @param title    Title to show
     * @param location
     */
    public Poi(int buttonId, String title, Location location) {
    	this.visible = true;

        this.poiId = buttonId;
        this.title = title;
        // The Location is stored by reference, so later changes the caller makes to it move this
        // poi too.
        this.location = location;
    }

    /**
     * Constructor without altitude
     *
     * @param buttonId
     * @param title    Title to show
     * @param latitude
     * @param longitude
     */
    public Poi(int buttonId, String title, double latitude, double longitude) {
        this(buttonId, title, latitude, longitude, 0);
        // The delegated constructor stores altitude 0; removing it clears hasAltitude, so
        // getInclinationFrom returns 0 instead of measuring against sea level.
        this.location.removeAltitude();
    }

    /**
     * Reset the distance based on the location.
     *
     * @param location
     */
    public void setDistanceFrom(Location location) {
        // Caches the result so getDistance and PoiView.compareTo need no location; the value stays
        // 0 until this or setDistance runs.
        this.distance = getDistanceFrom(location);
    }

    /**
     * Set the distance
     *
     * @param distance
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Calculates the new distance of the Poi from the current location.
     *
     * @param location
     * @return the distance
     */
    public double getDistanceFrom(Location location) {
        // Location.distanceTo gives metres as a float, widened to double here.
        return location.distanceTo(this.location);
    }

    /**
     * Gets the distance of the Poi from the current location.
     *
     * @return the distance
     */
    public double getDistance() {
        return this.distance;
    }

    /**
     * Calculates the new bearing of the Poi from the current location.
     *
     * @param location
     */
    public void setBearingFrom(Location location) {
        this.bearing = getBearingFrom(location);
    }

    /**
     * Calculates the new bearing of the Poi from the current location.
     *
     * @param location
     * @return the bearing
     */
    public double getBearingFrom(Location location) {
        // Location.bearingTo gives degrees east of true north, in the range -180 to 180.
        return location.bearingTo(this.location);
    }

    /**
     * Sets the bearing
     *
     * @param bearing
     */
    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /**
     * Gets the bearing of the Poi from the current location.
     *
     * @return the bearing
     */
    public double getBearing() {
        return this.bearing;
    }

    /**
     * Calculates the new inclination between the current location and the POI
     *
     * @param location
     */
    public void setInclinationFrom(Location location) {
    	this.inclination = getInclinationFrom(location);      
    }

    /**
     * Set the inclination
     *
     * @param inclination
     */
    public void setInclination(double inclination) {
        this.inclination = inclination;
    }

    /**
     * Calculates the inclination between the current location and the POI
     *
     * @param location
     * @return angle radians
     */
    public double getInclinationFrom(Location location) {
        // Returns radians: atan of the height difference over ground distance, both in metres.
        // Example: a poi 100 m higher and 100 m away gives atan(1), about 0.785. Returns 0 when
        // either side lacks altitude. At distance 0 with equal altitudes the result is NaN.
        return ((this.location.hasAltitude() && location.hasAltitude()) ? (Math.atan((this.location.getAltitude() - location.getAltitude()) / location.distanceTo(this.location))) : 0);
    }

    /**
     * Gets the inclination
     *
     * @return inclination
     */
    public double getInclination() {
		return this.inclination;
	}

    /**
     * Gets the location
     *
     * @return location
     */
    public Location getLocation() {
        return this.location;
    }

    /**
     * Sets the location
     *
     * @param location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public int getId() {
        return this.poiId;
    }

    public void setId(int poiId) {
        this.poiId = poiId;
    }

    public String getButtonTitle() {
        return this.title;
    }

    public void setButtonTitle(String title) {
        this.title = title;
    }
    
    /**
     * Set if we want to make the poi visible on the screen
     * @param visible
     */
    public void setVisible(boolean visible) {
		this.visible = visible;
	}
    
    public boolean isVisible() {
		return visible;
	}

}
