package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Overlay of the camera preview: draws the radar and the POI views that the ARController has placed on screen,
 * and hands a tap on one of them to the controller.
 */
public class ARView extends View {

    private final Radar radar;
    private List<PoiView> displayedViews = new ArrayList<PoiView>();
    private ARController controller;

    public ARView(Context context) {
        this(context, null);
    }

    public ARView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radar = new Radar(context);
    }

    void setController(ARController controller) {
        this.controller = controller;
    }

    /**
     * @param displayedViews the views to draw, farthest first
     * @param azimuth        the azimuth of the device, in radians
     * @param radarDistance  the distance drawn at the edge of the radar, in metres
     * @param radarViews     the views shown on the radar
     */
    void update(List<PoiView> displayedViews, double azimuth, double radarDistance, Collection<PoiView> radarViews,
                ScreenOrientation orientation) {
        this.displayedViews = displayedViews;
        radar.setOrientation(orientation);
        radar.update(azimuth, radarDistance, radarViews);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radar.updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        radar.draw(canvas);
        for (PoiView poiView : displayedViews) {
            poiView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && controller != null) {
            // the nearest views are drawn last, on top
            for (int i = displayedViews.size() - 1; i >= 0; i--) {
                PoiView poiView = displayedViews.get(i);
                if (poiView.getShape().contains((int) event.getX(), (int) event.getY())) {
                    controller.onPoiViewClicked(poiView);
                    break;
                }
            }
        }
        return true;
    }
}
