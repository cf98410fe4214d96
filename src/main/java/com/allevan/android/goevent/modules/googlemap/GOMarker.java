/*
 * Wraps a Google Maps Marker together with the venue data it stands for, and draws its pin icons.
 * create adds the marker to the map, and the setters write venue fields into a VenueInfos.
 * setSelected builds a pin from three layers: a tinted pin resource, a tag image or white disc,
 * and a shadow. It caches the result in ImageCache under a key made from the tag id and pin state.
 * The static helpers share one Paint and a lazily filled color filter cache.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.ixbetra.R;

import greendroid.image.ImageCache;

import java.io.Serializable;
import java.util.Locale;

public class GOMarker {

	public static final String MAPS_TAG_FOOTER_IMG_FMT = "venuetag_large_%s_%s";
	/**
	 * Arguments are the tag id and then the suffix; for example, id 12 with suffix "red" gives
	 * "venuetag_12_red".
	 */
	public static final String MAPS_TAG_IMG_FMT = "venuetag_%s_%s";

	/**
	 * Loads the tag image by name and draws it over a white filled oval of the same size, so its
	 * transparent areas show white. The result is a new bitmap, and the method returns null when
	 * the image is not found.
	 */
	public static final BitmapDrawable getTagDrawable(Context context, int venueTagId, String venuePhotoSuffix) {
		final BitmapDrawable bitmapDrawable = (BitmapDrawable) GOImageManager.from(context).
				getImageDrawable(String.format(Locale.US, MAPS_TAG_IMG_FMT, venueTagId, venuePhotoSuffix));
		BitmapDrawable result = null;
		if(bitmapDrawable != null) {
			Bitmap sourceBitmap = bitmapDrawable.getBitmap();
			
			Bitmap backgroundBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(backgroundBitmap);
			RectF bounds = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.WHITE);
			backgroundPaint.setAntiAlias(true);
			canvas.drawOval(bounds, backgroundPaint);
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
			result = new BitmapDrawable(context.getResources(), backgroundBitmap);
		}
		return result;
	}
	
	/**
	 * Unlike getTagDrawable, returns the stored image without a white backing; it is null when the
	 * image is missing.
	 */
	public static final BitmapDrawable getTagFooterDrawable(Context context, int venueTagId, String venuePhotoSuffix) {
		return (BitmapDrawable) GOImageManager.from(context).
				getImageDrawable(String.format(Locale.US,MAPS_TAG_FOOTER_IMG_FMT, venueTagId,venuePhotoSuffix));
	}

	/**
	 * Filters keyed by ARGB color. Entries are added on first use and never removed.
	 */
	private static SparseArray<ColorFilter> colorFilterCache = new SparseArray<ColorFilter>();

	/**
	 * Shared by tintResourceBitmap, which replaces its color filter on every call.
	 */
	private static Paint paint = new Paint();
	
	private static ColorFilter getColorFilter(final int color) {
		ColorFilter colorFilter = colorFilterCache.get(color);
		if (colorFilter == null) {
			// SRC_IN keeps the source's alpha but paints it entirely in this color, turning the
			// pin shape a solid tint.
			colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			colorFilterCache.put(color, colorFilter);
		}

		return colorFilter;
	}

	/**
	 * The marker gets only a position; no title or snippet is set, and venueInfos stays the empty
	 * default.
	 */
	public static GOMarker create(GoogleMap mGoogleMap, LatLng latLng) {
		return new GOMarker(mGoogleMap.addMarker(new MarkerOptions().position(latLng)));
	}
	
	public static GOMarker create(GoogleMap googleMap, VenueInfos venueInfos) {
		// The boxed fields are checked directly because the getters unbox to double and would
		// throw NullPointerException on null.
		if(venueInfos.latitude == null || venueInfos.longitude == null) {
			throw new IllegalArgumentException("Latittude or Longitude cannot be null in VenueInfos");
		}
		LatLng latLng = new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude());
		return new GOMarker(googleMap.addMarker(new MarkerOptions().position(latLng)), venueInfos);
	}
	
	private final Marker marker;
	
	/**
	 * Replaced by the caller's object in the two-argument constructor, after which the setters
	 * mutate that shared object.
	 */
	private VenueInfos venueInfos = new VenueInfos();

	private GOTagManager.VenueTag tag;
	
	private int venueDetailType;

	private boolean landmark;
	
	GOMarker(Marker marker) {
		this.marker = marker;
	}
	
	GOMarker(Marker marker, VenueInfos venueInfos) {
		this.venueInfos = venueInfos;
		this.marker = marker;
		// Title and snippet are copied to the marker only here, so later setVenueTitle or
		// setVenueSubtitle calls do not change the marker.
		this.marker.setTitle(venueInfos.venueTitle);
		this.marker.setSnippet(venueInfos.venueSubtitle);
	}

	public void setIcon(BitmapDescriptor icon) {
		marker.setIcon(icon);
	}

	public String getId() {
		return marker.getId();
	}

	public void setVenueId(int venueId)
	{
		this.venueInfos.venueId = venueId;
	}

	public void setVenueTitle(String venueTitle) {
		this.venueInfos.venueTitle = venueTitle;
	}

	public void setVenueSubtitle(String venueSubtitle) {
		this.venueInfos.venueSubtitle = venueSubtitle;
	}
	
	public void setVenueDetailType(int venueDetailType) {
		this.venueDetailType = venueDetailType;
	}
	
	public int getVenueDetailType() {
		return venueDetailType;
	}

	public void setLandmark(boolean landmark)
	{
		this.landmark = landmark;
	}

	public double getLatitude()
	{
		return venueInfos.getLatitude();
	}

	public double getLongitude()
	{
		return venueInfos.getLongitude();
	}

	public void setVenuePhotoSuffix(String venuePhotoSuffix) {
		this.venueInfos.venuePhotoSuffix = venuePhotoSuffix;
	}

	public void setTag(GOTagManager.VenueTag tag) {
		this.tag = tag;
	}
	
	public void remove() {
		marker.remove();
	}
	
	public Marker getMarker() {
		return marker;
	}

	public void setVisible(boolean b) {
		marker.setVisible(b);
	}

	public String getVenueTitle() {
		return venueInfos.venueTitle;
	}

	public String getVenueSubtitle() {
		return venueInfos.venueSubtitle;
	}

	public String getVenuePhotoSuffix() {
		return venueInfos.venuePhotoSuffix;
	}

	public GOTagManager.Tag getTag() {
		return tag;
	}
	
	public int getVenueId() {
		return venueInfos.venueId;
	}
	
	public void setSelected(Context context, boolean selected) {
		// The selected pin gets z-index 3 so it draws above normal pins at 1.
		marker.setZIndex(selected ? 3.0f : 1.0f);
		marker.setFlat(false);

		PinState state = selected ? PinState.SELECTED : PinState.NORMAL;
		final String imageKey;
		if(tag != null) {
			// The key includes the tag id and state ordinal (SELECTED is 0, NORMAL is 1), so tag 7
			// selected gives "map_pin_7_0" and an untagged normal pin gives "map_pin_1".
			imageKey = String.format(Locale.US, "map_pin_%d_%d", tag.id, state.ordinal());
		} else {
			imageKey = String.format(Locale.US, "map_pin_%d", state.ordinal());
		}
		Bitmap pinBitmap = ImageCache.from(context).get(imageKey);
		
		// The pin is rebuilt when it is missing from the cache or its bitmap was recycled, then
		// stored back under the same key.
		if(pinBitmap == null || pinBitmap.isRecycled()) {
			// Zero stands for no tag color; createPinIcon then uses the theme button color.
			int tagColor = 0;
			Bitmap tagBitmap = null;
			if(tag != null) {
				BitmapDrawable tagDrawable = getTagDrawable(context, tag.id, tag.imageSuffix);
				if(tagDrawable != null) {
					tagBitmap = tagDrawable.getBitmap();
				}
				tagColor = tag.color;
			}
			
			pinBitmap = createPinIcon(context, tagColor, tagBitmap, selected);
			ImageCache.from(context).put(imageKey, pinBitmap);
		}
		
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
		// Bottom-center anchor puts the pin's tip on the coordinate.
		marker.setAnchor(0.5f, 1f);
	}
	
	
	/**
	 * Decodes the resource, redraws it through the SRC_IN filter into a new ARGB bitmap, and
	 * recycles the decoded original.
	 */
	private static Bitmap tintResourceBitmap(Resources resources, int drawableId, int tintColor) {
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(resources, drawableId);
		paint.setColorFilter(getColorFilter(tintColor));
		Bitmap tintedBitmap = Bitmap.createBitmap(
				backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tintedBitmap);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		backgroundBitmap.recycle();
		return tintedBitmap;
	}
	
	
	/**
	 * Layers are drawn as pin background, then foreground, then shadow on top. The foreground is
	 * centered horizontally plus xOffset, with fgBottomOffset used as its top y. For example, a
	 * 60px pin and a 30px foreground put it at x 15. Both the background and foreground inputs are
	 * recycled, so callers must not reuse them.
	 */
	private static Bitmap composePinBitmap(Bitmap pinBackgroundBitmap, Bitmap tagForegroundBitmap, Bitmap shadowBitmap, int xOffset, int fgBottomOffset) {
		Bitmap pinBitmap = Bitmap.createBitmap(pinBackgroundBitmap.getWidth(), pinBackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pinBitmap);
		canvas.drawBitmap(pinBackgroundBitmap, 0, 0, null);
		canvas.drawBitmap(tagForegroundBitmap, pinBackgroundBitmap.getWidth()/2 - tagForegroundBitmap.getWidth()/2 + xOffset, fgBottomOffset, null);
		canvas.drawBitmap(shadowBitmap, 0, 0, null);
		pinBackgroundBitmap.recycle();
		tagForegroundBitmap.recycle();
		return pinBitmap;
	}
	
	private static Bitmap createPinIcon(Context context, int tagColor, Bitmap tagBitmap, boolean selected) {
		// Selected pins always use the theme's selected color. Unselected pins use the tag color,
		// or the theme button color when it is 0.
		int resource = selected ? R.drawable.maps_default_pin_selected : R.drawable.maps_default_pin;
		int tintColor = tagColor;
		
		if(selected) {
			tintColor = GOColorManager.from(context).getColor("button_background_selected");
		} else if(tagColor == 0) {
			tintColor = GOColorManager.from(context).getColor("button_background");
		}
		
		Bitmap pinBitmap = tintResourceBitmap(context.getResources(), resource, tintColor);
		
		int xOffset = 0;
		Bitmap tagForegroundBitmap;
		// Without a tag image, a white disc of maps_pin_foreground_size stands in for the
		// foreground.
		if(tagBitmap == null) {
			int tagSize = context.getResources().getDimensionPixelSize(R.dimen.maps_pin_foreground_size);
			tagForegroundBitmap = Bitmap.createBitmap(tagSize, tagSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tagForegroundBitmap);
			RectF bounds = new RectF(0, 0, tagSize, tagSize);
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.WHITE);
			backgroundPaint.setAntiAlias(true);
			canvas.drawOval(bounds, backgroundPaint);
		} else {
			tagForegroundBitmap = tagBitmap;
		}
		
		
		Bitmap shadowBitmap = BitmapFactory.decodeResource(context.getResources(),selected ? R.drawable.maps_pin_shadow_selected : R.drawable.maps_pin_shadow);
		
		// Normal pins shrink the foreground to 75 percent, so 40px becomes 30px; selected pins
		// keep full size.
		tagForegroundBitmap = selected ? tagForegroundBitmap : Bitmap.createScaledBitmap(tagForegroundBitmap, Math.round(tagForegroundBitmap.getWidth() * 0.75f), Math.round(tagForegroundBitmap.getHeight() * 0.75f), false);
		// The offset depends on whether a tag image exists, not on selection.
		int fgBottomOffset = tagBitmap != null ? 
				context.getResources().getDimensionPixelOffset(R.dimen.maps_pin_tag_foreground_offset) 
				: context.getResources().getDimensionPixelOffset(R.dimen.maps_pin_default_foreground_offset);
		return composePinBitmap(pinBitmap,tagForegroundBitmap,shadowBitmap,xOffset, fgBottomOffset);
	}
	
	/**
	 * The ordinal goes into the ImageCache keys built in setSelected.
	 */
	private enum PinState {
		SELECTED,
		NORMAL
	}
	
	/**
	 * Boxed fields let any value be null.
	 */
	public static class VenueInfos implements Serializable {
		private Double latitude;
		private Double longitude;
		private Integer venueId;
		private String venueTitle;
		private String venueSubtitle;
		private String venuePhotoSuffix;
		
		private VenueInfos() {}
		
		/**
		 * Coordinates stay null, so create with this object throws IllegalArgumentException.
		 */
		public VenueInfos(Integer venueId) {
			this.venueId = venueId;
			this.latitude = null;
			this.longitude = null;
			this.venueTitle = null;
			this.venueSubtitle = null;
			this.venuePhotoSuffix = null;
		}
		
		public VenueInfos(Double latitude, Double longitude, Integer venueId, String venueTitle, String venueSubtitle, String venuePhotoSuffix) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.venueId = venueId;
			this.venueTitle = venueTitle;
			this.venueSubtitle = venueSubtitle;
			this.venuePhotoSuffix = venuePhotoSuffix;
		}
		
		/**
		 * Unboxing throws NullPointerException when latitude is null.
		 */
		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public Integer getVenueId() {
			return venueId;
		}
	}
}
