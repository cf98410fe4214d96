package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Class Radar. Draws the Augmented Reality Radar.
 * 
 */
public class Radar extends StaticView {

	/** The background image. */
	private Bitmap backgroundImage;
	/** The vision image. */
	private Bitmap visionImage;
	/** The poi image. */
	private Bitmap poiImage;
	/** The screen orientation. */
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
	/** The poi views to draw on the radar */
	private List<PoiRadar> poiRadars = new ArrayList<PoiRadar>();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		poiRadars.clear();
		backgroundImage = null;
		visionImage = null;
		poiImage = null;
	}
	
    /**
     * Instantiates a new radar.
     *
     * @param context the context
     */
    public Radar(Context context) {
		super(context);
		
		// The bitmaps are loaded once here; onDraw draws all three, and updateLayout and update
		// read the background size.
		backgroundImage = GOImageManager.from(context).getDesignBitmap("ar_radar_background");
		visionImage = GOImageManager.from(context).getDesignBitmap("ar_radar_vision");
		poiImage = GOImageManager.from(getContext()).getDesignBitmap("ar_radar_poi");
	}

    /**
		 * Update.
		 * 
		 * @param compassAzimuth
		 *            the azimuth of the device relative to the compass
		 *            orientation in radians
		 * @param maxDisplayedDistance
		 *            the maximum distance to draw the PoiViews on the Radar
		 * @param list
		 *            the list of PoiViews to draw on the Radar relative to its
		 *            azimuth
		 */
		public void update(double compassAzimuth, double maxDisplayedDistance, Collection<PoiView> list) {
			// Dots are rebuilt as new PoiRadar views on every update and are never reused.
			poiRadars.clear();
			// This holds the full background width, so radarRadius/2 is the offset to the centre.
			int radarRadius = getBackgroundImage().getWidth();
			if (list != null) {
				for (PoiView poiView : list) {
					if (poiView.isVisibleDistance()) {
						// A negative difference is wrapped once into the positive range. Example:
						// 0.5 - 1.0 = -0.5 becomes about 5.78.
						double azimuth = (compassAzimuth - poiView.getBearing());
						// Distance is relative to the limit, e.g. 250 of 1000 gives 0.25. A limit
						// of 0 yields infinity or NaN.
						double distance = (poiView.getDistance()) / maxDisplayedDistance;
						if (azimuth < 0) {
							azimuth += 2 * Math.PI;
						}

						// The pixel offset is 2/5 of the width per unit of relative distance.
						// Example: width 200 at 0.25 gives 20 px, and the limit itself gives 80
						// px.
						poiRadars.add(new PoiRadar(getContext(),
								getCurrentX() + radarRadius/2, getCurrentY() + radarRadius/2,
								azimuth, distance * 2 * radarRadius / 5, poiImage));
					}
				}
			}
		}
	
	@Override
	public void updateLayout() {
    	layout((int)getCurrentX(), (int)getCurrentY(), (int)getCurrentX() + this.getBackgroundImage().getWidth(), (int)getCurrentY() + this.getBackgroundImage().getHeight());
	}

    @Override
    public void onDraw(Canvas canvas) {
    	if (isVisible() && getBackgroundImage() != null) {
            canvas.save();
            // Portrait has roll angle 0, so no rotation is needed. Other orientations pivot on the
            // background centre.
            if (this.orientation != ScreenOrientation.PORTRAIT) {
                canvas.rotate(
                        (float) Math.toDegrees(this.orientation.getRollAngle()),
                        getLeft() + getBackgroundImage().getWidth() / 2,
                        getTop() + getBackgroundImage().getHeight() / 2);
            }
        	// The order sets layering: background, then vision, then dots on top.
        	canvas.drawBitmap(backgroundImage, getLeft(), getTop(), getPaint());
        	canvas.drawBitmap(visionImage, getLeft(), getTop(), getPaint());
        	
        	for (PoiRadar poi : poiRadars) {
        		// Dot centres come from getCurrentX/Y at update time. They match this background
        		// only while layout agrees with the current position.
        		poi.draw(canvas);
        	}
            canvas.restore();
    	}
    }

	/**
	 * Gets the background image.
	 * 
	 * @return the backgroundImage
	 */
	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

    /**
     * Sets the screen orientation.
     *
     * @param orientation the new orientation
     */
    public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}




	
}
