package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper to get the intent associated to the Internal URL.
 */
public class GOInternalUrlHelper {
	
	private static final String TAG = GOInternalUrlHelper.class.getName();
	
	public interface Type {
		
		String FEATURE = "feature";
		String ARTIST = "artist";
		String EVENT = "event";
		String VENUE = "venue";
		String HTML = "html";
		String SIMPLE_GOOGLE_MAP = "simplegooglemap";
		String GOOGLE_MAP = "googlemap";
		String MARKET = "market";
		String RATE_APP = "rateapp";
		String SHARE_APP = "shareapp";
		String TEASER = "teaser";
		String MAPS = "maps";
		
	}
	
	public static final String INTERNAL_URL_PREFIX = "internal://";
		
	public static final Pattern INTERNAL_PATTERN = Pattern.compile("internal://([^/]+)/(.*)");
	
	/**
	 * Checks the url. Any {@link Exception} raised while checking is logged and the url is reported as unavailable.
	 * @return true if we can handle this url.
	 */
	public static boolean isAvailable(final Context context, final String url) {
		// A null url throws here and is caught below, so it is reported as unavailable.
		try {
			if (url.startsWith(INTERNAL_URL_PREFIX)) {
				final Matcher matcher = INTERNAL_PATTERN.matcher(url);
				while (matcher.find()) {
					final String type = matcher.group(1);
					if (Type.ARTIST.equals(type)) {
						final int artistId = Integer.parseInt(matcher.group(2));
						// The id is an int formatted with %d in a fixed locale, so only digits
						// reach the SQL text.
						final String sql = String.format(Locale.US, "SELECT Artists._id FROM Artists WHERE Artists._id = %1$d  ", artistId);
						return hasRows(context, sql);
					}
					else if (Type.EVENT.equals(type)) {
						final int eventId = Integer.parseInt(matcher.group(2));
						final String sql = String.format(Locale.US, "SELECT Events._id FROM Events WHERE Events._id = %1$d  ", eventId);
						return hasRows(context, sql);
					}
					else if (Type.VENUE.equals(type)) {
						final int venueId = Integer.parseInt(matcher.group(2));
						final String sql = String.format(Locale.US, "SELECT Venues._id FROM Venues WHERE Venues._id = %1$d  ", venueId);
						return hasRows(context, sql);
					}
					else if (Type.HTML.equals(type)) {
						final int idString = Integer.parseInt(matcher.group(2));
						final String text = GOTextManager.from(context).getString(idString, 5, context);
						return !TextUtils.isEmpty(text);
					}
					else if(Type.FEATURE.equals(type)) {
						final String feature = matcher.group(2).split("/")[0];
						final String[] features = TextUtils.split("discover,shows,artists,maps,tickets,playlist,network,infos",",");
						for(String candidate : features) {
							if(candidate.equals(feature)) {
								return true;
							}
						}
					}
					else if(Type.GOOGLE_MAP.equals(type)||Type.SIMPLE_GOOGLE_MAP.equals(type)
							||Type.MARKET.equals(type)||Type.RATE_APP.equals(type)||Type.SHARE_APP.equals(type) || Type.TEASER.equals(type) || Type.MAPS.equals(type)) {
						// These types need no data lookup and are always reported as available.
						return true;
					}
				}
			}
		}
		catch (final Exception e) {
			Log.e(TAG, "Error while checking the url ", e);
		}
		return false;
	}
	
	/**
	 * Reports whether the query returns at least one row; a null cursor counts as no rows, and the
	 * cursor is closed before returning.
	 */
	private static boolean hasRows(final Context context, final String query) {
		boolean rowsExists = false;
		final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), query);
		if (cursor != null) {
			rowsExists = cursor.moveToFirst();
			cursor.close();
		}
		return rowsExists;
	}
	
	public static Bundle getBundleForCustomMap(String type, String key) {
		Bundle bundle = null;
		if(Type.SIMPLE_GOOGLE_MAP.equals(type)) {
			final String[] infos = key.split("\\$");
			if(infos.length==4||infos.length==3) {
				final double lat = Double.parseDouble(infos[0]);
				final double longt = Double.parseDouble(infos[1]);
				// Only the path of each url is kept; scheme, host and query are dropped.
				final String url = Uri.parse(infos[2]).getPath();
				final String artAnchor = infos.length==4?Uri.parse(infos[3]).getPath():null;
				bundle = new Bundle();
				bundle.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", new GOMarker.VenueInfos(lat, longt, null, url, artAnchor, null));
			}
		}
		return bundle;
	}
	
	/**
	 * @return the intent to execute
	 */
	public static Intent getIntent(final Context context, final String url) {
		Intent intent = null;
		try {
			if (url.startsWith(INTERNAL_URL_PREFIX)) {
				final Matcher matcher = INTERNAL_PATTERN.matcher(url);
				while (matcher.find()) {
					final String type = matcher.group(1);
					if(Type.FEATURE.equals(type)) {
						final String featureKey = matcher.group(2);
						final FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature(context, featureKey);
						// Prefers a modal fragment activity when the feature key maps to a
						// fragment, otherwise falls back to the feature's own intent.
						intent = fragmentIntent != null ? FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args) : FeatureHelper.getIntentForFeature(context, featureKey);
					}
					else if (Type.ARTIST.equals(type)) {
						// Artists and events share GODetailsIntent and differ only by the integer
						// kind passed before the id.
						intent = GODetailsIntent.createIntent(context, 2, Integer.parseInt(matcher.group(2)));
					}
					else if (Type.EVENT.equals(type)) {
						intent = GODetailsIntent.createIntent(context, 0, Integer.parseInt(matcher.group(2)));
					}
					else if (Type.VENUE.equals(type)) {
						final Bundle args = new Bundle();
						args.putInt("com.allevan.android.goevent.extra.VENUE_ID", Integer.parseInt(matcher.group(2)));
						args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
						intent = FeatureHelper.createModalFragmentActivity(context, VenueScheduleListFragment.class, args);
					}
					else if (Type.HTML.equals(type)) {
						final int id = Integer.parseInt(matcher.group(2));
						final Bundle args = new Bundle();
						args.putInt("com.allevan.android.goevent.extra.ID", id);
						final String text = GOTextManager.from(context).getString(id, 4, context);
						args.putString("com.allevan.android.goevent.extra.CONTENT", text);
						intent = FeatureHelper.createModalFragmentActivity(context, HtmlFragment.class, args);
					}
					else if(Type.SIMPLE_GOOGLE_MAP.equals(type)) {
						// If the key does not split into 3 or 4 parts the argument bundle passed
						// here is null.
						intent = FeatureHelper.createModalFragmentActivity(context, GoogleMapFragment.class, getBundleForCustomMap(type, matcher.group(2)));
					}
					else if(Type.GOOGLE_MAP.equals(type)) {
						final FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getIntentForMapParameters(context, matcher.group(2));
						intent = FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args);
					}
					else if(Type.MARKET.equals(type)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+matcher.group(2)));
					}
					else if(Type.RATE_APP.equals(type)) {
						// The social metric is sent before the store url is resolved, so it is
						// recorded even if building the intent fails.
						GOMetricsManager.from(context).sendSocial("apps_platforms", "recommend_app", "googleplay");
						final String appUrl = GOAppInfo.getApplicationMarketAppUrl(context);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
					}
					else if(Type.SHARE_APP.equals(type)) {
						GOMetricsManager.from(context).sendSocial("email", "share_app", null);
						
						final Bundle event = new Bundle();
						event.putString("event_service", "mail");
						event.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_app"));
						event.putString("event_identifier", null);
						GOMetricsManager.from(context).sendUserEvent("share", event);
						
						final GOTextManager textManager = GOTextManager.from(context);
						final String appUrl = GOAppInfo.getApplicationUrl(context);
						final String name = textManager.getString(GOTextManager.StringKey.project_name);
						final String body = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.project_share_messageFormat), name, appUrl);
						
						// shareapp starts its chooser directly, so intent stays null and callers
						// get nothing to launch for this type.
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, name);
						shareIntent.putExtra(Intent.EXTRA_TEXT, body);
						try {
							context.startActivity(Intent.createChooser(shareIntent, textManager.getString(GOTextManager.StringKey.generic_share)));
						}
						catch (final ActivityNotFoundException e) {
							GCToastUtils.showShortToast(context, textManager.getString(GOTextManager.StringKey.share_error), "ERROR_DEFAULT");
						}
					}
					else if(Type.TEASER.equals(type)) {
						intent = GOTeaserUtils.getTeaserIntent(context);
					}
					else if(Type.MAPS.equals(type)) {
						// Same map-parameter path as googlemap; both types rely on FeatureHelper
						// to choose the fragment class and arguments.
						final FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getIntentForMapParameters(context, matcher.group(2));
						intent = FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args);
					}
				}
			}
		}
		catch (final Exception e) {
			Log.e(TAG, "Error while getting the intent ", e);
		}
		return intent;
	}
	
}
