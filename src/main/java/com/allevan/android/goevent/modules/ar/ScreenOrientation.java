package com.allevan.android.goevent.modules.ar;

/**
 * The Enum ScreenOrientation.
 * 
 */
public enum ScreenOrientation {
	/** The Portrait orientation */
	PORTRAIT(0), 
	/** The landscape orientation */
	LANDSCAPE(Math.PI / 2), 
	/**
     * The portrait reverse orientation.
     */
	PORTRAIT_REVERSE(Math.PI),
	/**
     * The landscape reverse orientation.
     */
	LANDSCAPE_REVERSE(-Math.PI / 2);
		
	/** The roll angle in radians. */
	private double rollAngle;
	
	/**
	 * Instantiates a new screen orientation.
	 */
	private ScreenOrientation(double angle) {
		this.rollAngle = angle;
	}
	
	/**
	 * Gets the roll angle.
	 * 
	 * @return the roll angle in radians
	 */
	public double getRollAngle() {
		// Radians; Radar converts them with Math.toDegrees, e.g. LANDSCAPE gives 90 degrees.
		return rollAngle;
	}
}
