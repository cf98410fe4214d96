package com.allevan.android.goevent.modules.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * View drawing a Poi represented by an icon
 */
@SuppressLint("ViewConstructor")
public class PoiView extends View implements Comparable<PoiView> {
	/**
	 * Cache for Paints
	 */
	private static final class PaintCache {
		/**
		 * Created on first use and shared by every PoiView, so changing one of these paints
		 * affects all views.
		 */
		private static Paint plainPaint = null;
		private static Paint filteredPaint = null;
		private static Paint textPaint = null;
		
		/**
		 * @return Paint for plain images
		 */
		public static Paint getPlainPaint() {
			if (plainPaint == null) {
				plainPaint = new Paint();
				plainPaint.setAntiAlias(true);
			}
			
			return plainPaint;
		}
		
		/**
		 * @return Paint with gray filter
		 */
		public static Paint getFilteredPaint() {
			if (filteredPaint == null) {
				// Copies the plain paint so anti-aliasing carries over, and sets the filter on the
				// copy only.
				filteredPaint = new Paint(getPlainPaint());
				filteredPaint.setColorFilter(grayFilter);
			}
			
			return filteredPaint;
		}
		
		/**
		 * @param context
		 * @return Paint for plain text
		 */		
		public static Paint getTextPaint2(Context context) {
			// The colour is read from the first context passed in; later contexts reuse the same
			// paint.
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setColor(GOColorManager.from(context).getColor("list_cell_title"));
				textPaint.setAntiAlias(true);
			}
			
			return textPaint;
		}
	}

	/**
	 * Multiplies red, green and blue by 0.7 and keeps alpha, e.g. a channel of 200 becomes 140, so
	 * selected icons look darker.
	 */
	private static final ColorFilter createDimFilter() {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setScale(0.7f, 0.7f, 0.7f, 1);
		return new ColorMatrixColorFilter(colorMatrix);
	}
	
	private static final ColorFilter grayFilter = createDimFilter();

	/**
     * The POI object
     */
    private Poi poi;
    /**
     * The orientation of the screen
     */
    private ScreenOrientation orientation;
	/**
	 * The current X coordinate
	 */
	private int customX;
	/**
	 * The current Y coordinate
	 */
	private int customY;
    /**
     * True if this view is visible on the screen
     */
	private boolean visible = true;
	private boolean visibleDistance = true;

    /**
     * Original image instance.
     */
    private Bitmap image;
    /**
     * Unmodified & scaled version of image.
     *
     * This strategy is used so that re-draw operations use the same scaled
     * image instance instead of rescaling the original image on every draw.
     */
    private Bitmap scaledImage;

	/**
     * The scale of the PoiView
     */
    public float mScale = 1;
    
    /**
     * The paints
     */
    private Paint bitmapPaint = null, textPaint = null;
    /**
     * the PoiView was selected by clicking on it or showing a dialog ?
     */
    private boolean selectedByClick = false;

    /**
     * Bounding box used for Title drawings.
     */
    private android.graphics.Rect textBounds = new android.graphics.Rect();

    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	// Unwrap the image from the scaledImage.
    	// Keeping in mind, that scaledImage.recycle() might be called on the same Bitmap instance.
    	if ((scaledImage != null) && (scaledImage != image)) {
    		scaledImage.recycle();
    	}
    }
    
    /**
     * Base constructor
     *
     * @param context the application context
     * @param poi     the POI to draw
     * @param image   The image to draw
     */
    public PoiView(Context context, Poi poi, Bitmap image) {
        super(context);
		this.bitmapPaint = PaintCache.getPlainPaint();
		this.textPaint = PaintCache.getTextPaint2(context);
		/*
		 * Default orientation
		 */
		orientation = ScreenOrientation.PORTRAIT;
		this.poi = poi;
        // image must be non-null and not recycled, because onDraw uses scaledImage without a null
        // check.
        this.setImage(image); // Triggers `updateScaledImage`
    }

    /**
     * Gets the Poi
     *
     * @return Poi
     */
    public Poi getPoi() {
        // May return null when no poi was set.
        return poi == null ? null : poi;
    }
    
    /**
     * Sets the Poi
     *
     * @param poi
     */
    public void setPoi(Poi poi) {
        this.poi = poi;
    }
   
    public boolean isVisibleDistance() {
		return visibleDistance;
	}
    /**
     * Tell if the poiView will be visible
     * @return true if the poiView will be visible // false otherwise
     */
    public boolean isVisible() {
		return visible;
	}
    /**
     * Set the visible mode
     * @param visible
     */
    public void setVisible(boolean visible) {
		this.visible = visible;
	}
    /**
     * Set the visibleDistance mode for the distance drawing
     * @param visibleDistance
     */
    public void setVisibleDistance(boolean visibleDistance) {
		this.visibleDistance = visibleDistance;
	}


    public boolean isSelectedByClick() {
        return selectedByClick;
    }

    public void setSelectedByClick(boolean selectedByClick) {
        this.selectedByClick = selectedByClick;
    }

    /**
	 * Add Filter onto the image specific to the items selected
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) {
		// Selecting switches to the dimmed paint. Deselecting restores the plain paint and also
		// clears selectedByClick.
		super.setSelected(selected);
		if (!selected) {
            this.bitmapPaint = PaintCache.getPlainPaint();
			this.selectedByClick = false;
		} else {
            this.bitmapPaint = PaintCache.getFilteredPaint();
		}
	}

	public ScreenOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
    /**
     * Set the X coordinate of the image displayed
     * @param x the X coordinate
     */
    public void setCustomX(int x) {
    	customX = x;
    }
    
    /**
     * Get the customX coordinate of the PoiView
     * @return the customX coordinate of the PoiView
     */
    public int getCustomX() {
		return customX;
	}
    
    /**
     * Set the Y coordinate of the image displayed
     * @param y the Y coordinate
     */
    public void setCustomY(int y){
    	customY = y;
    }
    
    /**
     * Get the customY coordinate of the PoiView
     * @return the customY coordinate of the PoiView
     */
    public int getCustomY() {
		return customY;
	}
    
    /**
     * Gets the image
     *
     * @return image
     */
    public Bitmap getImage() {
        return this.image;
    }

    /**
     * Sets the image
     *
     * @param image
     */
    public void setImage(Bitmap image) {
    	// This is an identity check, so passing the same bitmap again does not rebuild
    	// scaledImage.
    	if (image != this.image) {
	        this.image = image;
	        updateScaledImage();
    	}
    }

    /**
     * Gets the scale
     *
     * @return scale
     */
    public float getScale() {
        return this.mScale;
    }

    /**
     * Sets the scale
     *
     * @param scale
     */
    public void setScale(float scale) {
    	// This is an exact float comparison; only a changed value rebuilds the scaled copy.
    	if (scale != mScale) {
	        this.mScale = scale;
	        updateScaledImage();
    	}
    }

    /**
     * Updates `this.scaledImage` according to `this.image` and `this.mScale` values.
     */
    private void updateScaledImage() {
		// With a null or recycled image, the previous scaledImage is kept as it is.
		if ((this.image != null) && (!this.image.isRecycled())) {
	    	// Remove previous bitmap, if possible. Delete only original object on this stage.
			if ((this.scaledImage != null) && (this.scaledImage != this.image)) {
				this.scaledImage.recycle();
			}
	    	// Bitmap.createBitmap may return the image itself, which is why every recycle first
	    	// checks that scaledImage is a different instance.
	    	if (this.mScale == 1) {
	    		// Plain copy of the original image when no scaling is needed
	    		this.scaledImage = Bitmap.createBitmap(image);
	    	} else {
	    		// `Math.max` to make sure newWidth and newHeight is never zero.
	    		int newWidth = Math.max((int)(this.image.getWidth() * mScale), 1);
	    		int newHeight = Math.max((int)(this.image.getHeight() * mScale), 1);
	    		// Example: a 64x48 image at scale 0.5 becomes 32x24. At 0.01 both sizes truncate
	    		// to 0 and are raised to 1.
	    		this.scaledImage = Bitmap.createScaledBitmap(this.image, newWidth, newHeight, /* filter: */ true);
	    	}
    	}
    }
    
    public Bitmap getScaledImage() {
    	return this.scaledImage;
    }

    /**
     * Sets the distance of the Poi from the current location.
     *
     * @param location
     */
    public void setDistanceFrom(Location location) {
        this.poi.setDistanceFrom(location);
    }
    
    public void setDistance(double distance) {
        this.poi.setDistance(distance);
    }

    /**
     * Gets the distance of the Poi from the current location.
     *
     * @return the distance
     */
    public double getDistanceFrom(Location location) {
        return this.poi.getDistanceFrom(location);
    }

    /**
     * Gets the distance to the PoiView
     */
    public double getDistance() {
        return this.poi.getDistance();
    }

    /**
     * Calculates the new bearing of the Poi from the current location.
     *
     * @param location
     */
    public void setBearingFrom(Location location) {
        this.poi.setBearingFrom(location);
    }

    /**
     * Calculates the new bearing of the Poi from the current location.
     *
     * @param location
     * @return the bearing
     */
    public double getBearingFrom(Location location) {
        return this.poi.getBearingFrom(location);
    }
    
    public void setBearing(double bearing) {
        this.poi.setBearing(bearing);
    }

    /**
     * Gets the bearing of the Poi from the current location.
     *
     * @return the bearing
     */
    public double getBearing() {
        return this.poi.getBearing();
    }

    /**
     * Calculates the new inclination between the current location and the POI
     *
     * @param location
     */
    public void setInclinationFrom(Location location) {
        this.poi.setInclinationFrom(location);
    }

    /**
     * Set the inclination
     *
     * @param inclination
     */
    public void setInclination(double inclination) {
        this.poi.setInclination(inclination);
    }

    /**
     * Calculates the inclination between the current location and the POI
     *
     * @param location
     * @return angle radians
     */
    public double getInclinationFrom(Location location) {
        return this.poi.getInclinationFrom(location);
    }

    /**
     * Gets the inclination
     *
     * @return inclination
     */
    public double getInclination() {
		return this.poi.getInclination();
	}

    /**
     * Gets the location
     *
     * @return location
     */
    public Location getLocation() {
        return this.poi.getLocation();
    }

    /**
     * Sets the location
     *
     * @param location
     */
    public void setLocation(Location location) {
        this.poi.setLocation(location);
    }

    public String getButtonTitle() {
        return this.poi.getButtonTitle();
    }

    public void setButtonTitle(String name) {
        this.poi.setButtonTitle(name);
    }

	@Override
    protected void onDraw(Canvas canvas) {
		// The poi's visible flag and visibleDistance decide drawing; this view's own visible field
		// is not consulted here.
		if ((!scaledImage.isRecycled()) && (this.poi.isVisible()) && (this.isVisibleDistance())) {
			if (!scaledImage.isRecycled()) {
	        	// Paired with the restore after super.onDraw, so rotation does not leak into later
	        	// draws.
	        	canvas.save(); // Store current canvas state before modifying coordinates
	            switch (orientation) {
	                case PORTRAIT :
	                    break;
	    			case PORTRAIT_REVERSE :
	    				// Rotations pivot on the icon centre, so icon and title turn in place. The
	    				// angles match the ScreenOrientation roll angles: 180, 90 and -90 degrees.
	    				canvas.rotate((float) Math.toDegrees(Math.PI), this.customX, this.customY);
	    				break;
	    			case LANDSCAPE :
	    				canvas.rotate((float) Math.toDegrees(Math.PI / 2), this.customX, this.customY);
	    				break;
	    			case LANDSCAPE_REVERSE :
	    				canvas.rotate(-(float) Math.toDegrees(Math.PI / 2), this.customX, this.customY);
	    				break;
	    		}
                // Centres the bitmap on customX/customY. Integer division drops the odd pixel.
                canvas.drawBitmap(this.scaledImage, 
                		this.customX - scaledImage.getWidth() / 2, 
                		this.customY - scaledImage.getHeight() / 2,
                		this.bitmapPaint);
                // Draw text
        		canvas.save();
        		// The title must be non-null. Bounds are measured unscaled, and the scale below
        		// pivots on the same centre, so the text stays centred.
        		this.textPaint.getTextBounds(this.getButtonTitle(), 0, this.getButtonTitle().length(), this.textBounds);
        		// Text is scaled by twice the icon scale; e.g. mScale 0.5 draws the text at the
        		// paint's own size.
        		canvas.scale(this.mScale * 2, this.mScale * 2, this.customX, this.customY);
	        	canvas.drawText(this.getButtonTitle(),
	        			this.customX - this.textBounds.width() / 2,
	        			this.customY + this.textBounds.height() / 2,
	        			this.textPaint);
	        	// Undoes only the text scaling, leaving the rotation in place for super.onDraw.
	        	canvas.restore();
            	super.onDraw(canvas); // Draw self, and combine them ...
            	canvas.restore(); // ... with transformed coordinates
			}
		}
    }
	
	@Override
	public int compareTo(PoiView another) {
		// Orders by cached distance, nearest first, so setDistance or setDistanceFrom should run
		// before sorting.
		return Double.compare(this.poi.getDistance(), another.getPoi().getDistance());
	}
	
	public Shape getShape() {
		// Uses the same centre as onDraw and half the scaled width, so scaledImage must exist.
		return new Circle(getCustomX(), getCustomY(), getScaledImage().getWidth()/2);
	}
}
