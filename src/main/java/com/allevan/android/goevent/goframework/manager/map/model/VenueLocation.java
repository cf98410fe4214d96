package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * One row of VenueLocations. It is stored in its Map keyed by venueId. The same venue can appear
 * on several maps with different coordinates.
 */
public class VenueLocation {

	// The identifier of the map.
	private int mapId;

	// The identifier of the venue.
	private int venueId;

	// The latitude override for this venue within this map.
	private double latitudeOverride;

	// The longitude override for this venue within this map.
	private double longitudeOverride;


	/**
	 * Instantiate a new VenueLocation instance.
	 * 
	 * @param mapId The identifier of the map.
	 * @param venueId The identifier of the venue.
	 * @param latitudeOverride The latitude override for this venue within this map.
	 * @param longitudeOverride The longitude override for this venue within this map.
	 */
	public VenueLocation(int mapId, int venueId, double latitudeOverride, double longitudeOverride) {
		this.mapId = mapId;
		this.venueId = venueId;
		this.latitudeOverride = latitudeOverride;
		this.longitudeOverride = longitudeOverride;
	}

	/* ************************
	* The getters
	**************************/
	
	public int getMapId() {
		return mapId;
	}
	
	public int getVenueId() {
		return venueId;
	}
	
	public double getLatitudeOverride() {
		return latitudeOverride;
	}
	
	public double getLongitudeOverride() {
		return longitudeOverride;
	}
	
}
