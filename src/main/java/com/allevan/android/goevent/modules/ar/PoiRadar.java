package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The Class PoiRadar. Displays a POI on the Radar.
 * 
 */
public class PoiRadar extends StaticView {
	/** The image. */
	private Bitmap image;
	
	/** The azimut of the POI to draw. */
	private double azimut;
	/** The distance of the POI to draw <i>relative</i> to the radar radius */
	private double distance;
	/** The X coordinate of the radar center. */
	private double centerX;
	/** The Y coordinate of the radar center. */
	private double centerY;

	/**
     * Sets the image.
     *
     * @param image the new image
     */
    public void setImage(Bitmap image) {
		this.image = image;
	}

    /**
     * Instantiates a new poi radar.
     *
     * @param context the context
     * @param x the x- center coordinate of the radar
     * @param y the y- center coordinate of the radar
     * @param azimut the direction (azimut) of the POI relative to the compass
     * @param distance the distance of the poi <i>relative</i> to the radar radius
     * @param image the image
     */
    public PoiRadar(Context context, double x, double y, double azimut, double distance, Bitmap image) {
		super(context);
		setAzimut(azimut);
		setDistance(distance);
		setCenterX(x);
		setCenterY(y);
		// Redundant with the StaticView default, but it also makes every new radar dot visible.
		setVisible(true);
		setImage(image);
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	/**
     * Sets the azimut.
     *
     * @param azimut the new azimut
     */
    public void setAzimut(double azimut) {
		this.azimut = azimut;
	}

    /**
     * Gets the azimut.
     *
     * @return the azimut
     */
    public double getAzimut() {
		return azimut;
	}

    /**
     * Sets the distance.
     *
     * @param distance the new distance
     */
    public void setDistance(double distance) {
		this.distance = distance;
	}

    /**
     * Gets the distance.
     *
     * @return the distance
     */
    public double getDistance() {
		return distance;
	}


    @Override
	public void updateLayout() {
    	// The layout box starts at the current position and is sized to the image, so image must
    	// be set before layout.
    	layout((int)getCurrentX(), (int)getCurrentY(), (int)getCurrentX() + image.getWidth(), (int)getCurrentY() + image.getHeight());
	}

    @Override
    public void onDraw(Canvas canvas) {
    	if (isVisible()) {
	    	// Azimut is in radians and measured counter-clockwise on screen: 0 puts the dot
	    	// straight above the centre, PI/2 puts it to the left. Subtracting half the image size
	    	// centres the bitmap on that point.
	    	canvas.drawBitmap(image, 
	    			(float)(getCenterX() - distance * Math.sin(azimut) - image.getWidth() / 2) , 
	    			(float)(getCenterY() - distance * Math.cos(azimut) - image.getHeight() / 2), 
	    			getPaint());
    	}
    }

	
}
