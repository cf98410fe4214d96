package com.allevan.android.goevent.modules.ar;

import java.util.Date;

/**
 * The public event fields are not set by the constructor; they stay null or 0 until assigned.
 */
public class PoiItem extends Poi {
	
	public int identifier;
	public int type;
	public String name;
	public String venueName;
	public Date timeStart;
	public Date timeEnd;
	public Date dateStart;
	public Date dateEnd;
	public String photoSuffix;

    /**
     * Constructor setting latitude and longitude, without altitude
     *
     * @param id
     * @param title    Title to show
     * @param latitude
     * @param longitude
     */
    public PoiItem(int id, String title, double latitude, double longitude) {
    	// Starts without altitude, so inclination stays 0 unless a location with altitude is set
    	// later.
    	super(id, title, latitude, longitude);
    }
    
}
