package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * The Class StaticView. Displays an image on a fixed position (when the device is displaced, the position of the image does not move).
 * 
 */
public class StaticView extends View {
	/** The paint. */
	private static Paint paint = new Paint();
	/** True if this view is visible on the Screen. */
	private boolean visible = true;
	/** The current X coordinate. */
	private float currentX = 0;
	/** The current Y coordinate. */
	private float currentY = 0;
	
	/**
     * Instantiates a new static view.
     * 
     * @param context
     * 		the context
     */
    public StaticView(Context context) {
    	// Visible by default; use the other constructor to start hidden.
    	super(context);
	}
    /**
     * Instantiates a new static view with a visible property value provided.
     * 
     * @param context
     * 		the context
     * @param visible
     * 		true if this is visible on Screen else false
     */
    public StaticView(Context context, boolean visible) {
    	super(context);
    	this.visible = visible;
    }

    /**
     * Updates the layout of this view.
     */
    public void updateLayout() {
    }

    /**
     * Sets the current X coordinate of the view.
     *
     * @param x the new current X
     */
    public void setCurrentX(float x) {
		// Only stores the value. Subclasses apply it when updateLayout is called.
		currentX = x;
	}

    /**
     * Sets the current Y coordinate of the view.
     *
     * @param y the new current Y
     */
    public void setCurrentY(float y) {
		currentY = y;
	}
    
    /**
     * Returns the visible state of this view.
     * 
     * @return true if this is visible else returns false
     */
    public boolean isVisible() {
    	return visible;
    }
    
    /**
     * Sets the visible state of this view.
     * 
     * @param visible
     * 		true if this should be displayed on screen else false.
     */
    public void setVisible(boolean visible) {
    	this.visible = visible;
    }
    
    /**
     * Gets the paint.
     *
     * @return the paint
     */
    public static Paint getPaint() {
		// The paint is static, so every StaticView, including Radar and its dots, draws with the
		// same instance.
		return paint;
	}

	/**
     * Sets the paint.
     *
     * @param paint the new paint
     */
    public static void setPaint(Paint paint) {
		// Replaces the paint for all existing and future StaticViews, not just one.
		StaticView.paint = paint;
	}
	
	/**
     * Gets the current X.
     *
     * @return the current X
     */
    public float getCurrentX() {
    	// Stored as a float; subclasses truncate it to int when laying out.
    	return currentX;
   	}

	/**
	 * Gets the current Y.
	 * 
	 * @return the current Y
	 */
    public float getCurrentY() {
    	return currentY;
   	}
}
