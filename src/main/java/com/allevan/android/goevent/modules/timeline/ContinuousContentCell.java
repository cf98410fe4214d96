package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

/**
 * Content cell for the continuous timeline.
 * <p>
 * Basically a linear layout with 2 text views; most of this code is
 * to give the background a fill color and a border.
 *
 */
public class ContinuousContentCell extends LinearLayout {

	private TextView titleView;
	private TextView subtitleView;
	
	public ContinuousContentCell(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * inflater will call the constructor, but we cannot use that to do stuff as they
	 * usually do because we cannot get a reference to our child views yet.
	 */
	public void init() {
		// Each cell gets its own drawable.
		final GradientDrawable gradientShape = new GradientDrawable();
		GOColorManager colorMan = GOColorManager.from(getContext());

		// Fill color
        gradientShape.setColor(colorMan.getColor("timeline_cell_background")); 
        
        // Stroke (=outline)
        int BORDER_WIDTH = 1;
        // Draws a 1-pixel outline.
        gradientShape.setStroke(BORDER_WIDTH, colorMan.getColor("timeline_cell_border")); 
	    
        GCViewUtils.setBackground(this, gradientShape);
		
        // Text
	        titleView = (TextView)findViewById(R.id.title);
	        subtitleView = (TextView)findViewById(R.id.subtitle);
	}
	
	
	/**
	 * init() must have run after inflation, or the text views are still null here.
	 */
	public void dress(TimelineShow content) {
		titleView.setText(content.title);
		subtitleView.setText(content.subtitle);
	}	
}
