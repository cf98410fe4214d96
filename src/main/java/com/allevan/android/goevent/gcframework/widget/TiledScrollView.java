/*
 * A scrollable, zoomable map widget that draws a grid of square bitmap tiles supplied by a
 * TiledViewListener and places child views over them. Drags, flings, pinches and double taps
 * change a shared viewport (offsetX, offsetY, scale, zoomLevel). onDraw and requestTiles both turn
 * that viewport into a range of tile columns and rows. onDraw draws cached tiles, or placeholders
 * where tiles are missing, and asks for more. requestTiles starts at most one TileLoader at a
 * time; the loader fetches missing tiles in the background and puts them into an LRU cache on the
 * UI thread, which triggers a redraw. Children are laid out as fixed overlays, as map-anchored
 * items that follow scroll and zoom, or at their own position.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

/**
 * A grid of tiles on which map images are placed. It allows the user to drag
 * across the tiles and handles the requests for tiles that are needed.
 */
public class TiledScrollView extends ViewGroup {

	/**
	 * A single static Handler carries the fling runnables of every instance; a new touch-down
	 * removes that view's runnable from it, which stops the fling.
	 */
	private static final Handler handler 	= new Handler();
	private static String keySeparator		= "/";

	/**
	 * Source of map sizes, zoom range, tile size, background colour and tile bitmaps; most
	 * geometry reads it, and when it is null listenerMissing is true.
	 */
	protected TiledViewListener mListener   							;

	/**
	 * Non-null only while a loader is running, which keeps tile loads one at a time; taskOver sets
	 * it back to null.
	 */
	private TileLoader 			tileTask									; // Loader used by this map view
	/**
	 * defaultTile stands in for an in-map tile that is not cached yet, and blankTile, filled with
	 * the background colour, covers area outside the map. Both stay null until initialise or
	 * attach and are null again after detach; onDraw draws no bitmaps while either is null.
	 */
	private Bitmap				defaultTile									, blankTile 	; // Default/blank tile to use for this view

	private GestureDetector 	gestureDetector								;
	private ScaleGestureDetector scaleDetector								;

	/**
	 * Key builder for the UI thread, used by onDraw; each TileLoader has its own builders, so no
	 * StringBuilder is shared across threads.
	 */
	private StringBuilder		keyBuilder 		= new StringBuilder()		;

	/**
	 * Cache of tiles for this widget
	 */
	int cacheSize = 4 * 1024 * 1024; // 4MiB
	/**
	 * sizeOf returns the pixel count, so the 4*1024*1024 budget counts pixels, not bytes. For
	 * example, 256×256 tiles cost 65,536 each, so about 64 tiles fit before the least recently
	 * used is evicted. Keys come from computeKey.
	 */
	private LruCache<String, Bitmap> tileCache = new LruCache<String, Bitmap>( cacheSize ) {
		protected int sizeOf( String key, Bitmap value ) {
			return measureBitmap( key, value ) ;
		}
		protected int measureBitmap( String key, Bitmap value ) {
			return value.getHeight() * value.getWidth() ;
		}
	} ;

	/**
	 * Reused by every drawBitmap call in onDraw; initPaint sets filtering because tiles are drawn
	 * scaled.
	 */
	private final Paint 		paint 			= new Paint()				; // Cached Paint object for drawing tiles
	/**
	 * Set when requestTiles is called while a loader is still running; taskOver then calls
	 * requestTiles again for the viewport as it is by then.
	 */
	private boolean 			redrawPending 	= false						; // Repaint needed
	/**
	 * Destination rectangle reused for every tile in onDraw; initialise creates it, and onDraw
	 * overwrites all four edges before each draw.
	 */
	private Rect				tileRect 										;
	/**
	 * Pixel position of the view's top-left corner within the map drawn at the current level and
	 * scale, kept between 0 and the max offsets.
	 */
	private int 				offsetX											, offsetY 		;
	/**
	 * Largest offsets that still keep the view inside the map, floored at 0; updateScrollBounds
	 * recomputes them.
	 */
	private int 				maxOffsetY 		= 0							, maxOffsetX 	= 0 ;
	/**
	 * Extra scale applied on top of the current zoom level's tile size; applyZoom moves one zoom
	 * level up or down when it leaves 0.75–1.5.
	 */
	private float				scale 			= 1.0f						;
	/**
	 * -1 means no level chosen yet; initialise then picks the listener's minimum level, or 1
	 * without a listener.
	 */
	private int 				zoomLevel 		= -1						;
	private boolean				listenerMissing = true 						;
	/**
	 * Used only to animate flings; flingRunnable reads positions from it.
	 */
	private Scroller 			scroller 										;

	/**
	 * Last non-zero size, also restored from saved state; onSizeChanged compares offsets with half
	 * of it to tell whether the view is still at its starting position.
	 */
	private int 				lastWidth 		= 0                   		, lastHeight	= 0	; // used for detecting resize

	/**
	 * Constructs a new view, using XML attributes.
	 *
	 * @param context mandatory.
	 * @param attrs set of XML attributes.
	 * @param defStyle Optional default style to apply to the view.
	 */
	public TiledScrollView( Context context, AttributeSet attrs, int defStyle ) {
		// ViewGroup skips onDraw by default, so the constructor clears the will-not-draw flag at
		// the end; it also builds the two detectors that onTouchEvent feeds.
		super( context, attrs, defStyle ) ;

		// The gesture detector is built just after this; onTouchEvent uses it without a null
		// check, so it must exist before the first touch.
		this.scroller = new Scroller( context)								;

		// Register TiledViewGestureListener
		this.setGestureListener(new TiledViewGestureListener( this ))		;
		// White only until initialise sets the listener's background colour.
		this.setBackgroundColor( Color.WHITE )								;

		// Set Scale
		this.scaleDetector = new ScaleGestureDetector( context, new ScaleListener() )	;

		// Init Drawing Pipeline
		this.initPaint()													;

		// Request Drawing
		this.setWillNotDraw(false)											;

	}

	public TiledScrollView( Context context ) {
		this( context, null	)												;
	}

	/**
	 * Inflation from XML uses this form, passing defStyle 0.
	 */
	public TiledScrollView( Context context , AttributeSet attrs	) {
		this( context, attrs, 0)											;
	}

	// -----------------------------------------------
	// Map
	// -----------------------------------------------

	public int getClosestXOnMap(int rawX) {
		// Because getZoomScale is scale * 2^(zoomLevel-1), the limit works out to the level's
		// width divided by 2^(zoomLevel-1). For example, a width of 2048 at level 3 caps rawX at
		// 512. A listener must be set.
		return Math.min( rawX, (int)(mListener.getWidth( zoomLevel )* scale / this.getZoomScale()))	;
	}

	public int getClosestYOnMap(int rawY) {
		// Same limit as getClosestXOnMap, using the level's map height.
		return Math.min( rawY, (int)(mListener.getHeight( zoomLevel ) * scale / this.getZoomScale()))	;
	}

	/**
	 * Set the view's listener.
	 * @param listener	mandatory listener.
	 */
	public void setListener( TiledViewListener listener ) {
		mListener = listener											;
		// The flag lets most methods fall back to zeros, black or level 1 instead of calling a
		// null listener.
		listenerMissing = (mListener == null)							;
	}

	TiledViewListener getListener() {
		return mListener												;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Evicts the tile cache and recycles the two generated bitmaps; onAttachedToWindow
		// recreates them when the view is attached again.
		tileCache.evictAll()											;
		if ( defaultTile != null ) {
			defaultTile.recycle()										;
			defaultTile = null											;
		}
		if ( blankTile != null ) {
			blankTile.recycle()											;
			blankTile = null											;
		}
		super.onDetachedFromWindow()									;
	}

	@Override
	protected void onAttachedToWindow() {
		// Without a listener tile size, the size falls back to the intrinsic width of the design
		// drawable "default_tile".
		int ts = getTileSize()											;
		if (ts == 0) {
			ts = GOImageManager.from( getContext() ).getDesignDrawable("default_tile").getIntrinsicWidth()						;
		}
		// Black when no listener is set, otherwise the listener's colour; blankTile is filled with
		// it below.
		final int bgColor = (listenerMissing) ? Color.BLACK : mListener.getBackgroundColor();
		// RGB_565 uses two bytes per pixel; placeholders need no transparency.
		defaultTile = Bitmap.createBitmap( ts, ts, Bitmap.Config.RGB_565)	;
		blankTile   = Bitmap.createBitmap( ts, ts, Bitmap.Config.RGB_565)	;
		blankTile.eraseColor(bgColor)										;
		super.onAttachedToWindow()										;
	}

	/**
	 * Initialize the paint used to draw the tiles.
	 */
	private void initPaint() {
		// Filtering and dithering smooth tiles that onDraw stretches or shrinks by the visual
		// scale.
		paint.setDither( true )											;
		paint.setAntiAlias( true )										;
		paint.setFilterBitmap( true )									;
	}

	/**
	 * Update the scrolling bounds that offsets will be constrained by
	 */
	private void updateScrollBounds() {
		// Bounds are the scaled map size minus the view size. For example, a 1024 px wide level at
		// scale 1.5 in an 800 px view gives 1536 − 800 = 736. Without a listener the old bounds
		// are left unchanged.
		float virtualScale = scale;
		if (!listenerMissing) {
			maxOffsetY = (int) ((mListener.getHeight( zoomLevel ) * virtualScale) - getHeight())		;
			if (maxOffsetY < 0) {
				maxOffsetY = 0												;
			}
			maxOffsetX = (int) ((virtualScale * mListener.getWidth( zoomLevel )) - getWidth())			;
			if (maxOffsetX < 0) {
				maxOffsetX = 0											;
			}
		}
	}

	/**
	 * Initialise the view
	 */
	public void initialise( ) {
		// An unset zoom level is chosen first, because everything below depends on it.
		if (zoomLevel == -1) {
			zoomLevel = ( (listenerMissing ) ? 1 : mListener.getMinZoomLevel())	;
		}
		final int bgColor = (listenerMissing) ? Color.BLACK : mListener.getBackgroundColor();
		// REPEAT tiling makes the drawable fill the whole ts×ts square with its pattern, even when
		// its own image is smaller.
		BitmapDrawable defDrawable = (BitmapDrawable) GOImageManager.from( getContext() ).getDesignDrawable("default_tile")	;
		defDrawable.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT ) 	;
		int ts = getTileSize()											;
		if (ts == 0) {
			ts = defDrawable.getIntrinsicWidth()							;
		}
		defDrawable.setBounds( 0, 0, ts, ts )							;
		tileRect = new Rect( 0, 0, ts, ts )								;
		// defaultTile is painted with the drawable's pattern through a Canvas; blankTile is a
		// plain colour fill.
		defaultTile = Bitmap.createBitmap( ts, ts, Bitmap.Config.RGB_565)	;

		defDrawable.draw( new Canvas( defaultTile))						;

		blankTile = Bitmap.createBitmap( ts, ts, Bitmap.Config.RGB_565)	;
		blankTile.eraseColor(bgColor)									;

		setBackgroundColor(bgColor)										;

		// The zoom level is clamped to the listener's range before bounds are recomputed, and the
		// bounds are recomputed before the offsets are clamped, since each step depends on the one
		// before.
		zoomLevel = clamp( zoomLevel, mListener.getMinZoomLevel(), mListener.getMaxZoomLevel() )				;
		updateScrollBounds()											;
		offsetX = clamp( offsetX, 0, maxOffsetX)						;
		offsetY = clamp( offsetY, 0, maxOffsetY)						;

		// Tiles cached under earlier settings are dropped so the request that follows loads the
		// tiles for the current viewport.
		tileCache.evictAll()											;
		requestTiles()													;
		invalidate()													;
	}

	/**
	 * Shortcut function for contraining values
	 *
	 * @param value the value to be constrained
	 * @param low lower bound to constrain to
	 * @param high upper bound to constrain to
	 * @return A value between the provided low and high
	 */
	private int clamp( int value, int low, int high ) {
		// Checks low before high. For example, clamp(-5, 0, 736) is 0, clamp(900, 0, 736) is 736,
		// and clamp(300, 0, 736) is 300.
		return ( (value < low ) ? low : ( (value > high) ? high : value))	;
	}

	/**
	 * Get the size of a tile for this view
	 */
	private int getTileSize() {
		// 0 means no listener; callers that need a real size then use the default drawable's
		// width.
		return ( (listenerMissing ) ? 0 : mListener.getTileSize() )			;
	}

	@Override
	protected synchronized void onSizeChanged( int w, int h, int oldw, int oldh ) {
		super.onSizeChanged( w, h, oldw, oldh )							;

		// A zero-sized view has no visible area, so the size change is ignored and
		// lastWidth/lastHeight keep the last usable size.
		if ( h > 0 && w > 0 ) { // Only act on the changed size if it means the view now has a non-zero area
			// Offsets at 0, or at exactly half the last size (the centre point saved from offset
			// 0), count as untouched, so the view refits zoom and scale to the new size.
			if ( (offsetX == 0 && offsetY == 0) || ( (offsetX == lastWidth / 2) && (offsetY == lastHeight / 2) ) ) { // View at default/center offsets
				fitToView( w, h );
			} else 	{
				// Adjust for resize
				updateScrollBounds()												;
				// Keeps the same map point at the centre. For example, a restored centre of 700
				// with oldw 0 and w 480 gives offsetX 700 − 240 = 460, then clamped to the new
				// bounds.
				offsetX = clamp( offsetX + oldw/2 - w/2, 0, maxOffsetX)						;
				offsetY = clamp( offsetY + oldh/2 - h/2, 0, maxOffsetY)						;
				requestTiles()														;
			}

			// Stored only for non-zero sizes, for the next comparison.
			lastWidth = w														;
			lastHeight =h														;
		}
	}

	/**
	 * Determine the most suitable zoom level, scale and starting offset for the view size
	 * @param w the width of the view.
	 * @param h the height of the view.
	 */
	private void fitToView( int w, int h ) {
		// Starts at the minimum level and steps up while either dimension of the map is smaller
		// than the view, stopping at the maximum level.
		int zl = mListener.getMinZoomLevel()							;

		int xDemand = w - mListener.getWidth( zl )						;
		int yDemand = h - mListener.getHeight( zl )						;
		while ( (xDemand > 0 || yDemand > 0) && ( zl != mListener.getMaxZoomLevel() )) { // Stop if both are met or we've reached max zoom
			zl += 1															;
			xDemand = w - mListener.getWidth( zl )							;
			yDemand = h - mListener.getHeight( zl )							;
		}

		// Steps back one level when the map is more than a third larger than the view in both
		// dimensions, so the view does not start heavily zoomed; it never goes below the minimum.
		if ( (mListener.getWidth( zl ) * 0.75 > w) && ( mListener.getHeight( zl ) * 0.75 > h) && (zl > mListener.getMinZoomLevel() )) 			{
			zl -= 1															;
		}

		xDemand = w - mListener.getWidth( zl )									;
		yDemand = h - mListener.getHeight( zl )									;

		float nscale	 																			;
		// When the map overflows both ways, the scale fits the axis with the larger (less
		// negative) normalised overflow. For example, an 800×600 view on a 1024×1024 level gives x
		// −224/1024/800 ≈ −0.00027 and y −424/1024/600 ≈ −0.00069, so x wins and nscale = 800/1024
		// ≈ 0.78.
		if ( (xDemand < 0) && (yDemand < 0) ) {
			final float xImportance = (float) xDemand / mListener.getWidth( zl ) / w		;
			final float yImportance = (float) yDemand / mListener.getHeight( zl ) / h		;

			if (xImportance > yImportance) {
				nscale = (float) w / mListener.getWidth( zl )							;
			} else 	{
				nscale = (float) h / mListener.getHeight( zl )							;
			}
		} else if ( xDemand > 0 ) {
			nscale = (float) w / mListener.getWidth( zl )							;
		} else 	{
			nscale = (float) h / mListener.getHeight( zl )							;
		}

		// Offsets return to the top-left corner, then applyZoom with factor 1 applies the min/max
		// clamps, moves to another level if the fitted scale is out of range, and recomputes
		// bounds and tile requests.
		this.zoomLevel 	= Math.max(1,zl)										;
		this.offsetX 	= 0														;
		this.offsetY 	= 0														;

		scale = nscale															;
		applyZoom(1.0f, 0.0f, 0.0f)												;
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		// The viewport is copied into locals so the whole frame uses one consistent set of values.
		final int xOff 		= offsetX														; // offset to start drawing from, in pixels
		final int yOff 		= offsetY														; // offset to start drawing from, in pixels
		final float visScale= scale																; // visual scale that the tiles should be drawn at (if less than 1, we have a lower zoom level selected to reduce tile detail)
		final int zoom 		= zoomLevel 													;
		// rCount is the listener's column count and is compared with the column index y below;
		// cCount is the row count and is compared with the row index x.
		final int rCount 	= (listenerMissing) ? 0 : mListener.getColumnNumber( zoom )		;
		final int cCount 	= (listenerMissing) ? 0 : mListener.getRowNumber( zoom )		;
		final int ts   		= getTileSize()													;

		// These give the seam positions. For example, xOff 700 with a 320 px scaled tile gives
		// ewOff = −(700 % 320) = −60 and oxOff = 2, so column 2 starts at −60 and column 3 at 260.
		final int ewOff 	= (int) (-xOff % (ts * visScale)) 								; // Used in drawing seems of tiles
		final int nsOff 	= (int) (-yOff % (ts * visScale)) 								; // Used in drawing seams of tiles
		final int oxOff 	= (int) (xOff / (ts * visScale))									; // Used in drawing seams of tiles
		final int oyOff 	= (int) (yOff / (ts * visScale))									; // Used in drawing seams of tiles

		// The range runs from the tile under the top-left corner to the tile under the
		// bottom-right corner, inclusive. It is not limited to the map, so tiles past the edge are
		// drawn as blank tiles.
		final int minXTile 	= pixelXToTileX( xOff, visScale, ts ) 							;
		final int minYTile 	= pixelYToTileY( yOff, visScale, ts ) 							;

		final int maxXTile 	= pixelXToTileX( xOff + getWidth(), visScale, ts ) 				;
		final int maxYTile 	= pixelYToTileY( yOff + getHeight(), visScale, ts ) 			;

		boolean request 	= false															;
		int nw													;

		// nw is the on-screen size of a full tile at this visual scale.
		nw = (int) (ts * visScale);
		// The outer loop goes through rows (x) and the inner loop through columns (y), both
		// counting down.
		for (int x = maxYTile; x >= minYTile; x--) {
			for (int y = maxXTile; y >= minXTile; y--) {

				// Keys are zoom/column/row, the same order TileLoader uses when storing tiles.
				Bitmap bitmap = tileCache.get( computeKey( keyBuilder, zoom, y, x ))			;

				if ( bitmap == null ) {
					// A missing tile gets a full nw square. A request is raised only if the tile
					// lies inside the map's column and row counts.
					tileRect.top = (x - oyOff) * nw + nsOff; 		        	
					tileRect.bottom = tileRect.top + nw;
					tileRect.left = (y - oxOff) * nw + ewOff;
					tileRect.right = tileRect.left + nw;
					// Tile has not already been cached or has been collected
					if (rCount > y && cCount > x) {
						request = true												;
					}
				} else {

					// Cached tiles are sized from their own bitmap, so edge tiles smaller than the
					// tile size keep their shape.
					tileRect.top = (x - oyOff) * nw + nsOff;
					tileRect.bottom = tileRect.top + (int) (bitmap.getHeight() * visScale);
					tileRect.left = (y - oxOff) * nw + ewOff;
					tileRect.right = tileRect.left + (int) (bitmap.getWidth() * visScale);
				}

				// A null or recycled bitmap is replaced by defaultTile inside the map and
				// blankTile outside it.
				if (blankTile != null && defaultTile != null) {
					if ( bitmap == null || bitmap.isRecycled() ) {
						if ( rCount > y && cCount > x ) { // Cache is not loaded, so show this until it does
							bitmap = defaultTile										;
						} else { // Else tile is beyond the map bounds and we need a blank tile
							bitmap = blankTile											;
						}
					}
					canvas.drawBitmap( bitmap, null, tileRect, paint )						;
				}

			}
		}

		// At most one request per frame, however many tiles were missing.
		if ( request ) {
			requestTiles()														;
		}
	}

	// -----------------------------------------------
	// Tile Management
	// -----------------------------------------------

	/**
	 * Request tiles be fetched for the map in the current view.
	 */
	private void requestTiles() {

		// Only one loader runs at a time; a call made while it is busy just sets redrawPending,
		// and taskOver repeats the request later.
		if ( tileTask == null ) {
			redrawPending = false										;

			// Cache locally
			final int xOff = offsetX											;
			final int yOff = offsetY											;
			final float visScale = scale										;
			final int zl = zoomLevel											;
			// These are last indices (count − 1), so the range below never asks for tiles past the
			// map.
			final int rCount = (listenerMissing) ? 0 : (mListener.getColumnNumber( zl ) - 1)					;
			final int cCount = (listenerMissing) ? 0 : (mListener.getRowNumber( zl ) - 1)					;
			final int ts = getTileSize()										;

			// For example, xOff 700 with a 320 px scaled tile gives column 2; with 2 columns (last
			// index 1) it is clamped to 1.
			final int minXTile = Math.min( pixelXToTileX( xOff, visScale,ts ), rCount )		;
			final int minYTile = Math.min( pixelYToTileY( yOff, visScale, ts ), cCount)		;

			final int maxXTile = Math.min( pixelXToTileX( xOff + getWidth() , visScale, ts ), rCount )			;
			final int maxYTile = Math.min( pixelYToTileY( yOff + getHeight(), visScale, ts ), cCount)				;

			// The loader gets a fixed snapshot of the range, so later scrolling does not change
			// the tiles it fetches.
			tileTask = new TileLoader( zl, minXTile, maxXTile, minYTile, maxYTile, this )			;
			
			tileTask.execute()															;
		} else 	{
			// Noted so that taskOver runs another request when the current loader finishes.
			redrawPending = true															;
		}
	}

	public int getOffsetX() {
		return offsetX															;
	}

	public int getOffsetY() {
		return offsetY															;
	}

	public float getZoomScale() {
		// Overall magnification against level 1. For example, scale 1.2 at level 3 gives 1.2 × 2²
		// = 4.8.
		return ( (listenerMissing) ? scale : (float) (scale * Math.pow( 2, (zoomLevel - 1) )))	;
	}

	public float getMaxZoomScale() {
		// 2^(maxLevel−1), or 0 without a listener; getMinZoomScale uses the same formula with the
		// minimum level.
		return ( (listenerMissing) ? 0 : (float) Math.pow( 2, (mListener.getMaxZoomLevel() - 1)))	;
	}

	public float getMinZoomScale() {
		return ( (listenerMissing) ? 0 : (float) Math.pow( 2, (mListener.getMinZoomLevel() - 1)))	;
	}

	/**
	 * Apply a scaling factor to the current zoom level
	 * @param factor value between 0 and 1 for zooming out and a value exceeding 1 for zooming in
	 */
	private synchronized void applyZoom( float factor, float focusX, float focusY ) {

		// The old scale is kept so that, when the scale is clamped, the factor actually used to
		// move the offsets can be worked out again.
		float currentScale = scale									;

		scale *= factor												;

		// If we were restricting scale, then update factor
		if ( (zoomLevel == mListener.getMaxZoomLevel()) && (scale >= 1.5f) ) {
			// At the maximum level the scale stops at 1.5 and at the minimum level it stops at
			// 1.0. For example, 1.2 × 1.3 at the maximum level gives scale 1.5 and factor 1.25.
			scale = 1.5f											;
			factor = scale / currentScale							;
		} else if ( (zoomLevel == mListener.getMinZoomLevel()) && (scale <= 1.0f) ) {
			scale = 1.0f											;
			factor = scale / currentScale							;
		}

		// Moves one level at most per call. For example, 1.2 × 1.3 = 1.56 halves to 0.78 at the
		// next level; 1.0 × 0.7 = 0.7 doubles to 1.4 at the level below.
		if (scale < 0.75) { // Zoom Out
			scale *= 2											;
			zoomLevel -= 1										;
		} else if (scale > 1.5f) { // Zoom In
			scale /= 2											;
			zoomLevel += 1										;
		}

		// Bounds are recomputed for the new level before the offsets move. Each offset is then
		// scaled about the focus point: factor 1.3, offsetX 100 and focusX 200 give 1.3 × 300 −
		// 200 = 190, then clamped.
		updateScrollBounds()									;  // May want to force this when going between zoom levels

		// Adjust to account for scale focal point
		offsetX = clamp( (int) ((factor) * (offsetX + focusX) - focusX), 0, maxOffsetX)	;
		offsetY = clamp( (int) ((factor) * (offsetY + focusY) - focusY), 0, maxOffsetY);

		// Redraws the tiles, lays out the children again for the new zoom, and requests the tiles
		// for the new level.
		invalidate()							;
		requestLayout()							;
		requestTiles()							;
	}

	public void zoomIn() {
		// Zooms around the view centre; zoomOut uses factor 0.7.
		applyZoom( 1.3f, getWidth() / 2, getHeight() / 2 )		;
	}

	public void zoomOut() {
		applyZoom( 0.7f, getWidth() / 2, getHeight() / 2	)	;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// The scale detector sees every event first; while a pinch is in progress, the gesture
		// detector is not fed, so a pinch does not also scroll.
		if ( scaleDetector != null ) {
			scaleDetector.onTouchEvent( event );
			if (scaleDetector.isInProgress()) {
				return super.onTouchEvent( event );
			}
		}
		
		if ( gestureDetector.onTouchEvent(event) ) {
			return true											;
		}
		return super.onTouchEvent( event )						;
	}

	public boolean isScaling() {
		// Requires the scale detector built in the constructor.
		return scaleDetector.isInProgress()						;
	}

	/**
	 * Handles drag to scroll...
	 *
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 */
	public void doScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
		// GestureDetector distances are the previous position minus the current one, so adding
		// them moves the map with the finger. The values are clamped to the current bounds.
		offsetY = clamp( (int) (offsetY + distanceY), 0, maxOffsetY)											;
		offsetX = clamp( (int) (offsetX + distanceX), 0, maxOffsetX)											;
		requestTiles()																							;
		invalidate()																							;

	}

	protected void setOffset( int offsetX, int offsetY ) {
		// Clamps to the bounds already computed, then asks for tiles and a redraw.
		this.offsetX = clamp( offsetX, 0, maxOffsetX)															;
		this.offsetY = clamp( offsetY, 0, maxOffsetY)															;
		requestTiles()																							;
		invalidate()																							;
	}

	// -----------------------------------------------
	// State Saving (rotation, sleep)
	// -----------------------------------------------

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState()											;
		SavedState ss = new SavedState( superState )												;
		ss.scale = scale																			;
		ss.zoomLevel = zoomLevel																	;
		// Saves the map point at the view centre, not the corner; onSizeChanged turns it back into
		// a corner offset for the new size.
		ss.offsetX = offsetX + getWidth() / 2														;
		ss.offsetY = offsetY + getHeight() / 2														;
		ss.viewWidth = getWidth()																	;
		ss.viewHeight = getHeight()                      											;
		return ss																					;
	}

	/**
	 * State class for saving view state
	 */
	static class SavedState extends BaseSavedState {
		float scale              																	;
		int zoomLevel          																		; // Current active zoom level
		int offsetX             																	; // Focal point at X
		int offsetY            																		; // Focal point at Y
		int viewWidth          																		; // View width
		int viewHeight         																		; // View height

		/**
		 * Fields must be read in the same order writeToParcel writes them: scale, zoomLevel,
		 * offsetX, offsetY, viewWidth, viewHeight.
		 */
		SavedState( Parcelable superState ) {
			super( superState )																		;
		}

		private SavedState( Parcel in ) {
			super( in )																				;
			scale = in.readFloat()																	;
			zoomLevel = in.readInt()																;
			offsetX = in.readInt()																	;
			offsetY = in.readInt()																	;
			viewWidth = in.readInt()                													;
			viewHeight = in.readInt()                  												;
		}

		@Override
		public void writeToParcel( Parcel out, int flags ) {
			super.writeToParcel( out, flags )														;
			out.writeFloat( scale )                 												;
			out.writeInt( zoomLevel )               												;
			out.writeInt( offsetX )                  												;
			out.writeInt( offsetY )                 												;
			out.writeInt( viewWidth )              													;
			out.writeInt( viewHeight )                												;
		}

		/**
		 * Used by the framework to rebuild SavedState from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel( Parcel in ) {
				return new SavedState( in )                       									;
			}

			public SavedState[] newArray( int size ) {
				return new SavedState[ size ]                     									;
			}
		};
	}

	@Override
	public void onRestoreInstanceState( Parcelable state ) {
		// The stored centre goes straight into the offsets; onSizeChanged then either refits (if
		// it equals half the saved size) or turns it into a corner offset.
		SavedState ss = (SavedState) state														;

		super.onRestoreInstanceState(ss.getSuperState())										;

		scale 		= ss.scale																	;
		zoomLevel 	= ss.zoomLevel																;
		offsetX 	= ss.offsetX																;
		offsetY 	= ss.offsetY																;

		// The saved size becomes lastWidth/lastHeight so that onSizeChanged's check compares
		// against the size the state came from.
		lastWidth 	= ss.viewWidth																;
		lastHeight 	= ss.viewHeight																;
	}

	// --------------
	// Utilities
	// --------------   

	public static int pixelXToTileX( double pixelX, float visScaleX, int ts ) {
		// Truncates toward zero. For example, pixel 700 with ts 256 and scale 1.25 gives 700 / 320
		// = 2.19, so tile 2; pixelYToTileY does the same.
		return (int) (pixelX / (ts * visScaleX))												;
	}

	public static int pixelYToTileY( double pixelY, float visScaleY, int ts ) {
		return (int) (pixelY / (ts * visScaleY))												;
	}

	// --------------
	// Gestures
	// --------------  

	public static class TiledViewGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * The listener reaches straight into the view's scroller and offsets; it is a nested
		 * class.
		 */
		private TiledScrollView scrollView										;

		public TiledViewGestureListener(TiledScrollView inScrollView) {
			scrollView = inScrollView											;
		}

		@Override
		public boolean onDoubleTap( MotionEvent e ) {
			// Double tap zooms in by 1.3 around the view centre.
			scrollView.zoomIn()													;
			return true															;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distX, float distY ) {
			scrollView.doScroll( e1, e2, distX, distY )							;
			// requestLayout moves the map-anchored children along with the scroll.
			scrollView.requestLayout()											;
			return true															;
		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velX, float velY ) {
			// Velocity is negated, because the offset moves opposite to the finger, and divided by
			// 1.5 to damp the fling. The fling is limited to the current scroll bounds.
			scrollView.scroller.fling( scrollView.offsetX, scrollView.offsetY, -(int)(velX / 1.5f), -(int)(velY / 1.5f), 0, scrollView.maxOffsetX, 0, scrollView.maxOffsetY );
			handler.post(flingRunnable);

			return true															;
		}

		/**
		 * Each run takes the next scroller position, redraws, lays out, requests tiles and posts
		 * itself again until the scroller reports it has finished.
		 */
		private final Runnable flingRunnable = new Runnable() {
			@Override
			public void run() {
				Scroller scroller = scrollView.scroller							;
				// computeScrollOffset returns false once the fling ends, which stops the
				// reposting.
				if (scroller.computeScrollOffset()) {
					scrollView.offsetX = scroller.getCurrX();
					scrollView.offsetY = scroller.getCurrY();

					scrollView.postInvalidate();
					scrollView.requestLayout();

					scrollView.requestTiles();
					// Removing before posting keeps at most one copy of this runnable queued.
					handler.removeCallbacks(this);
					handler.post(this);
				}
			}
		};

		@Override
		public boolean onDown( MotionEvent e ) {
			// Remove any pending flings, this will stop a fling when the finger is touching the map again.
			handler.removeCallbacks(flingRunnable);
			return true															;
		}
	}

	/**
	 * Inner class, so onScale can call applyZoom on the owning view directly.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		public ScaleListener() {
			super()												;
		}

		public boolean onScale( ScaleGestureDetector detector ) {
			// Each pinch step zooms by the detector's incremental factor around the fingers' focus
			// point.
			applyZoom(detector.getScaleFactor(),detector.getFocusX(),detector.getFocusY())	;
			return true											;
		}

	}

	// --------------
	// Tile fetching
	// --------------

	/**
	 * Async loader for tiles.
	 */
	private static class TileLoader extends AsyncTask<Void, Object, Void> {
		/**
		 * keyBuilder is used only in doInBackground, on the background thread; progressKeyBuilder
		 * only in onProgressUpdate, on the UI thread.
		 */
		private StringBuilder keyBuilder 		= new StringBuilder()		;
		private StringBuilder progressKeyBuilder 		= new StringBuilder()		;
		private int zoom, minX, maxX, minY, maxY 							;
		private TiledScrollView view 										;

		public TileLoader( int zl, int minXTile, int maxXTile, int minYTile, int maxYTile, TiledScrollView inView ) {
			this.zoom = zl 													;
			this.minX = minXTile											;
			this.maxX = maxXTile											;
			this.minY = minYTile											;
			this.maxY = maxYTile											;
			this.view = inView												;
		}

		/**
		 * Goes through the snapshot range with rows outer and columns inner, both counting down.
		 * Tiles already cached are skipped; the listener is asked for the rest on the background
		 * thread.
		 */
		protected Void doInBackground(Void... params) {

			for (int x = maxY; x >= minY; x--) {
				for (int y = maxX; y >= minX; y--) {

					Bitmap cached = view.getCache().get( computeKey( keyBuilder, zoom, y, x ) )				;
					if (cached == null) {
						// Called as getTile(zoom, column, row); a null result is skipped, and the
						// tile stays a cache miss that a later draw will ask for again.
						final Bitmap image = view.getListener().getTile( zoom, y, x )                      ;
						if ( image != null ) {
							// The ints are boxed to Integer and cast back in onProgressUpdate.
							publishProgress(image, y, x)                      ;
						}

					}
				}
			}

			return null														;
		}

		@Override
		protected void onProgressUpdate(Object... values) 				{
			// Runs on the UI thread, so the cache is filled and the view invalidated on the thread
			// that draws it.
			final Bitmap image = (Bitmap) values[0]						;
			final int y = (Integer) values[1]							;
			final int x = (Integer) values[2]							;
			view.getCache().put(computeKey(progressKeyBuilder, zoom, y, x), image)	;
			view.invalidate()											;
		}

		@Override
		protected void onPostExecute(Void result) 						{
			// Clears the running task first, which allows a pending request to start, then
			// redraws.
			view.taskOver()												;
			view.invalidate()											;
		}
	}

	/**
	 * Implemented by the map's owner. getTile is called on the background thread; all other
	 * methods are called on the UI thread. Sizes are in pixels for the given zoom level.
	 */
	public static interface TiledViewListener {

		Bitmap	getTile( int zoomLevel, int x, int y )		;

		int 	getWidth( int zl)                           ;

		int 	getHeight (int zl)                          ;

		int 	getColumnNumber( int zl )                   ;

		int 	getRowNumber( int zl )                      ;

		int 	getMinZoomLevel()                           ;

		int 	getMaxZoomLevel()                           ;

		int 	getTileSize()                               ;

		int 	getBackgroundColor()                        ;

	}

	/**
	 * Resets and reuses the caller's builder. For example, zoom 3, column 5, row 7 gives "3/5/7".
	 */
	protected static String computeKey(StringBuilder keyBuilder, int zoom, int minX, int minY){
		keyBuilder.setLength(0);
		keyBuilder.append(zoom)								;
		keyBuilder.append(keySeparator)						;
		keyBuilder.append(minX)								;
		keyBuilder.append(keySeparator)						;
		keyBuilder.append(minY)								;
		return keyBuilder.toString()							;
	}

	/**
	 * Must run before any new request: requestTiles only starts a loader once tileTask is null.
	 */
	public void taskOver() {
		tileTask 	= null													;
		if ( redrawPending  ) {
			requestTiles()													;
		}
	}

	public LruCache<String, Bitmap> getCache() {
		return tileCache												;
	}

	/**
	 * Container for additional parameters passed on layout of items in the TiledScrollView.
	 *
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		/**
		 * MODE_VIEW places a child as a fixed overlay, MODE_SCROLL anchors it to map coordinates
		 * that follow scroll and zoom, and MODE_DRAG places it at its x/y from the view's left and
		 * top.
		 */
		public static final int MODE_VIEW   	= 1										;
		public static final int MODE_SCROLL     = 2										;
		public static final int MODE_DRAG   	= 3										;

		public static final int LEFT           	= Gravity.LEFT                           ;
		public static final int TOP            	= Gravity.TOP                            ;
		public static final int TOP_LEFT       	= Gravity.TOP | Gravity.LEFT             ;
		public static final int RIGHT          	= Gravity.RIGHT                          ;
		public static final int BOTTOM         	= Gravity.BOTTOM                         ;
		public static final int BOTTOM_CENTER  	= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL            ;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL             ;
		public static final int CENTER          = Gravity.CENTER                         ;

		public int x                        									;
		public int y                        									;
		/**
		 * -1 or 0 means no gravity: layoutNormal then uses the top-left padding corner, and the
		 * other layouts leave x/y unchanged.
		 */
		public int gravity                  = -1								;
		public int mode                     = MODE_VIEW                           ;

		public LayoutParams( int width, int height ) {
			this( width, height, 0, 0, -1, MODE_VIEW ) 					;
		}

		public LayoutParams( int width, int height, int _x, int _y, int _gravity ) {
			this( width, height, _x, _y, _gravity, MODE_VIEW ) 			;
		}

		public LayoutParams( int width, int height, int _x, int _y, int _gravity,int _mode) {
			super( width, height ) 										;
			x = _x 														;
			y = _y 														;
			gravity = _gravity 											;
			mode = _mode 												;
		}

		public LayoutParams( Context context, AttributeSet attrs ) {
			super( context, attrs )										;
			TypedArray array = context.obtainStyledAttributes( attrs, R.styleable.ScrollView_Layout ) 				;
			// Styleable indexes 0–3 give x, y, gravity and mode, with defaults 0, 0, TOP_LEFT and
			// MODE_VIEW.
			x = array.getDimensionPixelOffset( 0, 0 ) 						;
			y = array.getDimensionPixelOffset( 1, 0 ) 						;
			gravity = array.getInteger( 2, TOP_LEFT ) 						;
			mode = array.getInteger( 3, MODE_VIEW ) 						;
			array.recycle() 												;
		}

		public LayoutParams( ViewGroup.LayoutParams source ) {
			// Converting from plain params keeps the field defaults: x and y 0, gravity -1, mode
			// MODE_VIEW.
			super( source ) 											;
		}

		public LayoutParams( LayoutParams source ) {
			super( source ) 											;
			this.x = source.x 											;
			this.y = source.y 											;
			this.gravity = source.gravity 								;
			this.mode = source.mode 									;
		}

	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// The size needed is the furthest right and bottom edge of any visible child, measured as
		// its x/y plus its measured size, plus padding.
		int count = getChildCount() 				;

		measureChildren( widthMeasureSpec, heightMeasureSpec ) 				;

		int maxWidth = 0 						    ;
		int maxHeight = 0 							;

		// Find the max width of this stack. 			
		for ( int i = 0; i < count; i++ ) {
			View child = getChildAt( i ) 			;
			if ( child.getVisibility() != GONE ) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams() 		;
				final int childRight = lp.x + child.getMeasuredWidth() 			;
				final int childBottom = lp.y + child.getMeasuredHeight() 		;
				maxWidth = Math.max( maxWidth, childRight ) 					;
				maxHeight = Math.max( maxHeight, childBottom ) 					;
			}
		}

		maxWidth += getPaddingLeft() + getPaddingRight() 					;
		maxHeight += getPaddingTop() + getPaddingBottom() 					;

		// Check against our minimum height and width 
		maxHeight = Math.max( maxHeight, getSuggestedMinimumHeight() ) 		;
		maxWidth = Math.max( maxWidth, getSuggestedMinimumWidth() ) 		;

		// resolveSize fits the needed size to the parent's measure spec.
		setMeasuredDimension( resolveSize( maxWidth, widthMeasureSpec ), 	
				resolveSize( maxHeight, heightMeasureSpec ) )				;
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		int count = getChildCount();

		for ( int i = 0; i < count; i++ ) {
			View child = getChildAt( i ) 									;
			if ( child.getVisibility() != GONE ) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams() 	;
				int mode = lp.mode											;
				// MODE_VIEW and any unknown mode use layoutNormal.
				switch ( mode ) {
					case LayoutParams.MODE_SCROLL :
						layoutScrolling(child, left, top, right, bottom)		;
						break 															;
					case LayoutParams.MODE_DRAG :
						layoutDrag(child, left, top, right, bottom)				;
						break															;
						case LayoutParams.MODE_VIEW :
							default :
								layoutNormal(child, left, top, right, bottom)			;
								break													;
				}
			}
		}

	}

	/**
	 * Lay out the child as the normal layout.
	 *
	 * @param child
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private void layoutNormal(View child, int left, int top, int right, int bottom) {
		// Places the child inside the padded box by gravity and margins, ignoring scroll and zoom.
		LayoutParams lp = (LayoutParams) child.getLayoutParams();

		final int parentLeft = getPaddingLeft();
		final int parentRight = right - left - getPaddingRight();
		final int parentTop = getPaddingTop();
		final int parentBottom = bottom - top - getPaddingBottom();

		final int width = child.getMeasuredWidth();
		final int height = child.getMeasuredHeight();
		int childLeft;
		int childTop;

		int gravity = lp.gravity;

		if (gravity > 0) {

			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					// For example, a 100 px child in a 400 px box with no margins starts at 150
					// from the left padding.
					childLeft = parentLeft + (parentRight - parentLeft - width)
							/ 2 + lp.leftMargin - lp.rightMargin;
					break;
				case Gravity.RIGHT:
					childLeft = parentRight - width - lp.rightMargin;
					break;
				case Gravity.LEFT:
					default:
						childLeft = parentLeft + lp.leftMargin;
			}

			switch (verticalGravity) {
				case Gravity.TOP:
					childTop = parentTop + lp.topMargin;
					break;
				case Gravity.CENTER_VERTICAL:
					childTop = parentTop
					+ (parentBottom - parentTop - height) / 2
					+ lp.topMargin - lp.bottomMargin;
					break;
				case Gravity.BOTTOM:
					childTop = parentBottom - height - lp.bottomMargin;
					break;
					default:
						childTop = parentTop + lp.topMargin;
			}

		} else {
			childTop = parentTop;
			childLeft = parentLeft;
		}

		child.layout(childLeft, childTop, childLeft + width, childTop + height);
	}

	/**
	 * Lay out the child's according to the scroll & zoom settings of the ScrollView
	 *
	 * @param child
	 * @param leftX
	 * @param topY
	 * @param rightX
	 * @param bottomY
	 */
	private void layoutScrolling( View child, int leftX, int topY, int rightX, int bottomY ) {
		// lp.x/lp.y are positions on the map at level 1, scaled by getZoomScale and shifted by the
		// scroll offset.
		LayoutParams lp = (LayoutParams) child.getLayoutParams() 	;
		final float contentX = leftX - offsetX 						;
		final float contentY = topY  - offsetY 						;
		final float zoom = getZoomScale()					 		;
		// For example, lp.x 100 at zoom scale 2.4 with offsetX 150 and left 0 gives x = −150 + 240
		// = 90.
		float x = contentX + lp.x * zoom 							;
		float y = contentY + lp.y * zoom 							;

		int gravity = lp.gravity 									;

		if ( gravity > 0 ) {

			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK 					;

			switch ( gravity & Gravity.HORIZONTAL_GRAVITY_MASK ) {
				case Gravity.CENTER_HORIZONTAL :
					x -= child.getMeasuredWidth() / 2.0f 											;
					break 																			;
				case Gravity.RIGHT :
					x -= child.getMeasuredWidth() 													;
					break 																			;

					case Gravity.LEFT :
						default:
							// Keep default
							break                                                                  ;
			}

			switch ( verticalGravity ) {

				case Gravity.CENTER_VERTICAL:
					y -= child.getMeasuredHeight() / 2.0f											;
					break 																			;
				case Gravity.BOTTOM :
					y -= child.getMeasuredHeight() 													;
					break                                                                           ;

					case Gravity.TOP :
						default:
							// Keep default
							break                                                                   ;
			}
		}
		// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
		child.layout( (int) (x + 0.5f), (int) (y + 0.5f), (int) (x + child.getMeasuredWidth() + 0.5f),(int) (y + child.getMeasuredHeight() + 0.5f))			;

	}

	private void layoutDrag( View child, int leftX, int topY, int rightX, int bottomY ) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams()					;

		// Uses lp.x/lp.y from the left/top passed to onLayout, without scroll or zoom.
		float x = lp.x + leftX;
		float y = lp.y + topY;

		int gravity = lp.gravity													;

		if ( gravity > 0 ) {

			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK 	;

			switch ( gravity & Gravity.HORIZONTAL_GRAVITY_MASK ) {
				case Gravity.CENTER_HORIZONTAL:
					x -= child.getMeasuredWidth() / 2.0f								;
					break                                                               ;
				case Gravity.RIGHT:
					x -= child.getMeasuredWidth()                                      ;
					break                                                         		;

					case Gravity.LEFT:
						default:
							// Keep default
							break                                                           ;
			}

			switch ( verticalGravity ) {

				case Gravity.CENTER_VERTICAL:
					y -= child.getMeasuredHeight() / 2.0f								;
					break                                                               ;
				case Gravity.BOTTOM:
					y -= child.getMeasuredHeight()                                     ;
					break                                                               ;

					case Gravity.TOP:
						default:
							// Keep default
							break                                                           ;
			}
		}
		child.layout( (int) (x + 0.5f), (int) (y + 0.5f), (int) (x + child.getMeasuredWidth() + 0.5f),(int) (y + child.getMeasuredHeight() + 0.5f))			;
	}

	// -------------------------------------------------- 
	// Override to allow type-checking of LayoutParams. 
	// -------------------------------------------------- 

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get wrap-content params with the default mode and gravity.
		return new LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT ) 			;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams( AttributeSet attrs ) {
		return new LayoutParams( getContext(), attrs ) 				;
	}

	@Override
	protected boolean checkLayoutParams( ViewGroup.LayoutParams p ) {
		// Returning false for any other type makes the framework convert the params, so the casts
		// in onMeasure and layout hold.
		return ( p instanceof LayoutParams ) 						;
	}

	@Override
	protected LayoutParams generateLayoutParams( ViewGroup.LayoutParams p ) {
		return new LayoutParams( p ) 								;
	}

	public void setGestureListener(TiledViewGestureListener tiledViewGestureListener) {
		// Replaces the detector; onTouchEvent uses whichever one was set last.
		this.gestureDetector = new GestureDetector( getContext(), tiledViewGestureListener)			;
	}
}
