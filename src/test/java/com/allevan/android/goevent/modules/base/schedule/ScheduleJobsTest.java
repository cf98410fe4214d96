package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.textsOf;
import static com.allevan.android.goevent.ContentRun.openFromLeftMenu;
import static com.allevan.android.goevent.ContentRun.query;
import static com.allevan.android.goevent.ContentRun.rowOf;
import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.tapRow;
import static com.allevan.android.goevent.ContentRun.tapText;
import static com.allevan.android.goevent.ContentRun.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSearchManager;

/** The schedule's jobs, run from the launcher on the shipped festival. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	/**
	 * Shows (left menu): the date picker offers the festival's days and opens on the one closest to now; the list
	 * holds that day's shows, another day's once that day is picked; a show's star makes its artist or event a
	 * favourite and back; a show opens its artist's or event's page.
	 */
	@Test
	public void showsListTheDaysShowsAndOpenTheirPages() throws Exception {
		GOMainMobileActivity home = (GOMainMobileActivity) launch().get();
		ShowsDailyListFragment shows = openFromLeftMenu(home, FeatureHelper.SHOWS, ShowsDailyListFragment.class);
		GODatePickerView picker = shows.getView().findViewById(R.id.date_picker);
		ListView list = shows.getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());

		List<DateInfo> days = GODateManager.from(app()).getDates();
		List<String> sqlDays = new ArrayList<>();
		for (DateInfo day : days) {
			sqlDays.add(GCSQLiteUtils.sqliteDateString(day.date));
		}
		assertEquals(query("SELECT DISTINCT ref_date FROM Shows ORDER BY ref_date"), sqlDays);
		Date day = picker.getSelectedDate();
		assertEquals(GODateManager.from(app()).getClosestDate(new Date()), day);
		assertEquals(showsOf(day), titles(list));

		int other = (picker.getSelectedDatePosition() + 1) % days.size();
		RecyclerView cells = picker.findViewById(R.id.dates_recyclerview);
		cells.findViewHolderForAdapterPosition(other).itemView.performClick();
		idleUntil("the list", () -> titles(list).equals(showsOf(days.get(other).date)));

		String title = titles(list).get(0);
		List<String> object = query("SELECT object_type || '/' || object_id FROM ShowsExtended WHERE ref_date = ? AND object_title = ?",
				GCSQLiteUtils.sqliteDateString(days.get(other).date), title);
		String[] typeAndId = object.get(0).split("/");
		GOFavoriteManager favorites = GOFavoriteManager.from(app());
		boolean before = favorites.isFavoriteBaseObject(Integer.parseInt(typeAndId[0]), Integer.parseInt(typeAndId[1]));
		View star = ((GOListViewCellFavorite) list.getAdapter().getView(rowOf(list, title), null, list)).getRightAccessoryLayout().getChildAt(0);
		for (boolean favorite : new boolean[] { !before, before }) {
			star.performClick();
			assertEquals(favorite, favorites.isFavoriteBaseObject(Integer.parseInt(typeAndId[0]), Integer.parseInt(typeAndId[1])));
		}

		tapRow(list, title);
		idleUntil("the page", () -> screen(home) instanceof DetailFragment);
		DetailFragment page = (DetailFragment) screen(home);
		assertEquals(object.get(0), page.getArguments().getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE") + "/" + page.getGoEventId());
		assertEquals(object.get(0).startsWith("2/") ? ArtistDetailFragment.class : EventDetailFragment.class, page.getClass());
	}

	/**
	 * Artists (left menu): every artist, A to Z, then by the headliners' order when that sort is picked; an artist opens
	 * the page of the artist: its infos, description, shows with their venue, price and tickets, listen and links.
	 */
	@Test
	public void artistsListEveryArtistAndOpenTheirPages() throws Exception {
		GOMainMobileActivity home = (GOMainMobileActivity) launch().get();
		ArtistsListFragment artists = openFromLeftMenu(home, FeatureHelper.ARTISTS, ArtistsListFragment.class);
		ListView list = artists.getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());
		assertEquals(query("SELECT title FROM Artists ORDER BY title COLLATE LOCALIZED"), titles(list));

		GOSortOrderView sortOrders = artists.getView().findViewById(R.id.sort_view);
		sortOrders.getChildAt(1).performClick();
		List<String> headliners = query("SELECT title FROM Artists WHERE sort_order IS NOT NULL ORDER BY sort_order");
		idleUntil("the list", () -> titles(list).subList(0, headliners.size()).equals(headliners));
		assertEquals(new TreeSet<>(query("SELECT title FROM Artists")), new TreeSet<>(titles(list)));

		String artist = headliners.get(0);
		tapRow(list, artist);
		idleUntil("the page", () -> screen(home) instanceof ArtistDetailFragment);
		ListView page = screen(home).getView().findViewById(android.R.id.list);
		List<String> texts = textsOf(page);
		String id = query("SELECT _id FROM Artists WHERE title = ?", artist).get(0);
		for (String value : query("SELECT title FROM Artists WHERE _id = ? UNION ALL SELECT description FROM Artists WHERE _id = ?"
				+ " UNION ALL SELECT price FROM Shows WHERE object_type = 2 AND object_id = ? AND price IS NOT NULL"
				+ " UNION ALL SELECT Venues.title FROM Shows, Venues WHERE object_type = 2 AND object_id = ? AND Venues._id = venue_id", id, id, id, id)) {
			assertTrue(value + " in " + texts, texts.contains(value));
		}
		String ticket = query("SELECT link_ticket FROM Shows WHERE object_type = 2 AND object_id = ? AND link_ticket IS NOT NULL", id).get(0);
		tapText(page, text(51535));
		Intent shop = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(ticket, shop.getDataString());
		tapText(page, text(51540));
		assertEquals(GoogleMapFragment.class, shadowOf(home).getNextStartedActivity().getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
		tapText(page, text(51523));
		assertEquals(query("SELECT link1 FROM Artists WHERE _id = ?", id).get(0), shadowOf(home).getNextStartedActivity().getDataString());
	}

	/**
	 * Events (internal://feature/events): the events, A to Z; an event opens its page with the artists who perform in
	 * its show, and a performer opens the artist's page.
	 */
	@Test
	public void eventsListTheEventsAndTheirPerformers() throws Exception {
		Activity screen = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/events")).get();
		ListView list = screen(screen).getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());
		assertEquals(query("SELECT title FROM Events ORDER BY title COLLATE LOCALIZED"), titles(list));

		String event = query("SELECT Events.title FROM Events, Shows, Performances WHERE Shows.object_type = 0 AND Shows.object_id = Events._id"
				+ " AND Performances.show_id = Shows._id ORDER BY Events._id").get(0);
		tapRow(list, event);
		Activity page = open(shadowOf(screen).getNextStartedActivity()).get();
		assertEquals(EventDetailFragment.class, screen(page).getClass());
		ListView items = screen(page).getView().findViewById(android.R.id.list);
		List<String> performers = query("SELECT Artists.title FROM Events, Shows, Performances, Artists WHERE Events.title = ?"
				+ " AND Shows.object_type = 0 AND Shows.object_id = Events._id AND Performances.show_id = Shows._id"
				+ " AND Artists._id = Performances.artist_id", event);
		assertTrue(textsOf(items).containsAll(performers));

		tapText(items, performers.get(0));
		Activity artist = open(shadowOf(page).getNextStartedActivity()).get();
		assertEquals(ArtistDetailFragment.class, screen(artist).getClass());
		assertEquals(query("SELECT _id FROM Artists WHERE title = ?", performers.get(0)).get(0), "" + ((DetailFragment) screen(artist)).getGoEventId());
	}

	/**
	 * Venues (internal://feature/venues): the venues that hold shows, A to Z; one with a description opens its page
	 * (with its shows and a locate button), one with nothing to tell opens its schedule.
	 */
	@Test
	public void venuesOpenTheirPageOrTheirSchedule() throws Exception {
		Activity screen = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/venues")).get();
		ListView list = screen(screen).getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());
		assertEquals(query("SELECT title FROM Venues WHERE can_associate_shows = 1 ORDER BY title COLLATE LOCALIZED"), titles(list));

		String described = query("SELECT title FROM Venues WHERE description IS NOT NULL ORDER BY _id").get(0);
		tapRow(list, described);
		Activity page = open(shadowOf(screen).getNextStartedActivity()).get();
		assertEquals(VenueDetailFragment.class, screen(page).getClass());
		List<String> texts = textsOf((ListView) screen(page).getView().findViewById(android.R.id.list));
		assertTrue(texts.containsAll(query("SELECT DISTINCT object_title FROM ShowsExtended, Venues WHERE Venues.title = ? AND venue_id = Venues._id", described)));
		assertTrue(texts.contains(text(51540)));

		String bare = query("SELECT title FROM Venues WHERE description IS NULL AND photo_suffix IS NULL AND link1 IS NULL AND link2 IS NULL").get(0);
		tapRow(list, bare);
		Activity schedule = open(shadowOf(screen).getNextStartedActivity()).get();
		assertEquals(VenueScheduleListFragment.class, screen(schedule).getClass());
		ListView shows = screen(schedule).getView().findViewById(android.R.id.list);
		List<String> expected = query("SELECT object_title FROM ShowsExtended, Venues WHERE Venues.title = ? AND venue_id = Venues._id", bare);
		idleUntil("the list", () -> titles(shows).size() == expected.size());
		assertEquals(new TreeSet<>(expected), new TreeSet<>(titles(shows)));
	}

	/**
	 * Search (the artists list's search row): the search that the list starts asks for artists; the app's searchable
	 * activity lists the artists whose name or subtitle holds the query, and a result opens the artist's page. Asked
	 * for shows, it finds events too, a quote in the query included.
	 */
	@Test
	@Config(shadows = SearchDialog.class)
	public void searchFindsArtistsAndEvents() throws Exception {
		GOMainMobileActivity home = (GOMainMobileActivity) launch().get();
		ListView artists = openFromLeftMenu(home, FeatureHelper.ARTISTS, ArtistsListFragment.class).getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(artists).isEmpty());
		tapRow(artists, 0);
		assertEquals(SearchActivity.SearchType.ARTIST, SearchDialog.appData.getInt(SearchActivity.EXTRA_SEARCH_TYPE));

		Activity results = search("the", SearchDialog.appData);
		ListView list = results.findViewById(android.R.id.list);
		List<String> found = titles(list);
		assertEquals(query("SELECT title FROM Artists WHERE title LIKE '%the%' OR subtitle LIKE '%the%' ORDER BY title COLLATE LOCALIZED"), found);
		assertTrue(found.size() > 1);
		tapRow(list, 0);
		Intent page = shadowOf(results).getNextStartedActivity();
		assertEquals(ArtistDetailFragment.class, page.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
		assertEquals(query("SELECT _id FROM Artists WHERE title = ?", found.get(0)).get(0),
				"" + page.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

		Bundle shows = new Bundle();
		shows.putInt(SearchActivity.EXTRA_SEARCH_TYPE, SearchActivity.SearchType.SHOWS);
		String event = query("SELECT title FROM Events WHERE title LIKE '%''%'").get(0);
		String quoted = event.substring(0, event.indexOf('\'') + 2);
		assertEquals(Arrays.asList(event), titles((ListView) search(quoted, shows).findViewById(android.R.id.list)));
		assertEquals(query("SELECT title FROM (SELECT title FROM Artists WHERE title LIKE '%the%' OR subtitle LIKE '%the%' UNION ALL"
				+ " SELECT title FROM Events WHERE title LIKE '%the%' OR subtitle LIKE '%the%') ORDER BY title COLLATE LOCALIZED"),
				titles((ListView) search("the", shows).findViewById(android.R.id.list)));
	}

	/** Sends the query as the search dialog does: to the activity that the manifest declares searchable. */
	private static Activity search(String text, Bundle appData) throws Exception {
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName())
				.putExtra(SearchManager.QUERY, text).putExtra(SearchManager.APP_DATA, appData);
		ActivityInfo searchable = app().getPackageManager().resolveActivity(search, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(R.xml.searchable, searchable.metaData.getInt("android.app.searchable"));
		return open(search.setClassName(app(), searchable.name)).get();
	}

	/** Keeps the app data of the search that an activity starts (the search dialog itself doesn't show here). */
	@Implements(SearchManager.class)
	public static class SearchDialog extends ShadowSearchManager {
		static Bundle appData;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData,
				boolean globalSearch) {
			appData = appSearchData;
		}
	}

	/** The shows' tag filter (the menubar's picker): a tag keeps the day's shows that have it, "All" brings back the others. */
	@Test
	public void tagFilterKeepsTheShowsOfTheTag() throws Exception {
		GOMainMobileActivity home = (GOMainMobileActivity) launch().get();
		ShowsDailyListFragment shows = openFromLeftMenu(home, FeatureHelper.SHOWS, ShowsDailyListFragment.class);
		ListView list = shows.getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());
		Date day = ((GODatePickerView) shows.getView().findViewById(R.id.date_picker)).getSelectedDate();
		String sqlDay = GCSQLiteUtils.sqliteDateString(day);
		String tag = query("SELECT Tags.title FROM Tags, ShowsTags, Shows WHERE Tags._id = tag_id AND Shows._id = ShowsTags.object_id"
				+ " AND ref_date = ?", sqlDay).get(0);

		pick(home, home.getMenuBar().getCenterView(), tag);
		List<String> tagged = query("SELECT object_title FROM ShowsExtended, ShowsTags, Tags WHERE ref_date = ? AND ShowsTags.object_id = ShowsExtended._id"
				+ " AND Tags._id = tag_id AND Tags.title = ? ORDER BY date_start, time_start", sqlDay, tag);
		idleUntil("the list", () -> titles(list).equals(tagged));
		assertEquals(tag, ((TextView) home.getMenuBar().getCenterView()).getText().toString());

		pick(home, home.getMenuBar().getCenterView(), text(51300));
		idleUntil("the list", () -> titles(list).equals(showsOf(day)));
	}

	/**
	 * Full listing: every show of the festival; its filter bar's venue picker keeps the shows of the venue, every day's.
	 */
	@Test
	public void fullListingFiltersByVenue() throws Exception {
		Activity screen = open(FeatureHelper.createModalFragmentActivity(app(), ShowsFullListFragment.class, new Bundle())).get();
		ListView list = screen(screen).getView().findViewById(android.R.id.list);
		idleUntil("the list", () -> !titles(list).isEmpty());
		assertEquals(query("SELECT object_title FROM ShowsExtended ORDER BY date_start, time_start"), titles(list));

		String venue = query("SELECT title FROM Venues ORDER BY sort_order DESC").get(0);
		pick(screen, screen(screen).getView().findViewById(R.id.schedule_venue_filter), venue);
		List<String> venueShows = query("SELECT object_title FROM ShowsExtended, Venues WHERE Venues.title = ? AND venue_id = Venues._id"
				+ " ORDER BY date_start, time_start", venue);
		idleUntil("the list", () -> titles(list).equals(venueShows));
	}

	/**
	 * An artist's page (internal://artist/<id>): its header's star makes the artist a favourite and back; its share
	 * button offers Facebook, whose post holds the artist's name and the share message.
	 */
	@Test
	public void artistPageSharesAndStarsTheArtist() throws Exception {
		int id = Integer.parseInt(query("SELECT _id FROM Artists WHERE description IS NOT NULL ORDER BY _id").get(0));
		String name = query("SELECT title FROM Artists WHERE _id = ?", "" + id).get(0);
		Activity page = open(GOInternalUrlHelper.getIntent(app(), "internal://artist/" + id)).get();
		ListView items = screen(page).getView().findViewById(android.R.id.list);
		View star = items.getAdapter().getView(0, null, items).findViewById(R.id.detail_header_favorite_star);
		GOFavoriteManager favorites = GOFavoriteManager.from(app());
		boolean before = favorites.isFavoriteArtist(id);
		try {
			star.performClick();
			idleFor(250);
			assertEquals(!before, favorites.isFavoriteArtist(id));
			star.performClick();
			idleFor(250);
			assertEquals(before, favorites.isFavoriteArtist(id));
		} finally {
			if (favorites.isFavoriteArtist(id) != before) {
				star.performClick();
			}
		}

		tapText(items, text(114));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView apps = chooser.getListView();
		int facebook = textsOf(apps).indexOf("Facebook");
		apps.performItemClick(apps.getAdapter().getView(facebook, null, apps), facebook, facebook);
		Activity post = open(shadowOf(page).getNextStartedActivity()).get();
		assertEquals(FacebookShareFragment.class, screen(post).getClass());
		View form = screen(post).getView();
		assertEquals(name, ((TextView) form.findViewById(R.id.facebook_title)).getText().toString());
		assertTrue(((TextView) form.findViewById(R.id.facebook_description)).getText().toString().startsWith(
				String.format(text(51543), name, text(1), "")));
	}

	/** Taps the filter button, then the choice with that text in the picker it opens, whose result goes back to the list. */
	private static void pick(Activity activity, View filter, String choice) throws Exception {
		filter.performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity picker = open(request).get();
		RecyclerView choices = (RecyclerView) screen(picker).getView();
		for (int i = 0; i < choices.getChildCount(); i++) {
			TextView text = choices.getChildAt(i).findViewById(R.id.go_filter_picker_text);
			if (choice.equals(text.getText().toString())) {
				choices.getChildAt(i).performClick();
				shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
				idleFor(250);
				return;
			}
		}
		throw new AssertionError(choice + " is not a choice");
	}

	/** Venues by distance: once the device has a location, the venues with coordinates, nearest first, with their distance. */
	@Test
	public void venuesByDistanceNearestFirst() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GOLocationManager locations = GOLocationManager.from(app());
		try {
			Activity screen = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/venues")).get();
			ListView list = screen(screen).getView().findViewById(android.R.id.list);
			idleUntil("the list", () -> !titles(list).isEmpty());
			((ViewGroup) screen(screen).getView().findViewById(R.id.sort_view)).getChildAt(1).performClick();
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(46.2041);
			here.setLongitude(6.1425);
			here.setAccuracy(5);
			here.setTime(System.currentTimeMillis());
			locations.onLocationChanged(here); // the fix, as Android's LocationManager hands it to the app's listener

			TreeMap<Float, String> byDistance = new TreeMap<>();
			for (String venue : query("SELECT title || '|' || gps_latitude || '|' || gps_longitude FROM Venues WHERE gps_latitude IS NOT NULL")) {
				String[] v = venue.split("\\|");
				float[] metres = new float[1];
				Location.distanceBetween(here.getLatitude(), here.getLongitude(), Double.parseDouble(v[1]), Double.parseDouble(v[2]), metres);
				byDistance.put(metres[0], v[0]);
			}
			idleUntil("the list", () -> titles(list).equals(new ArrayList<>(byDistance.values())));
			GOListViewCell nearest = (GOListViewCell) list.getAdapter().getView(0, null, list);
			assertEquals(String.format(Locale.US, text(51702), byDistance.firstKey().intValue()) + " "
					+ query("SELECT subtitle FROM Venues WHERE title = ?", byDistance.firstEntry().getValue()).get(0), nearest.getSubtitle().getText().toString());
		} finally {
			locations.onProviderDisabled(LocationManager.GPS_PROVIDER); // forgets the location
		}
	}

	private static String text(int id) {
		return GOTextManager.from(app()).getString(id);
	}

	/** The titles of the shows of a festival day, in their order of time. */
	private static List<String> showsOf(Date day) {
		return query("SELECT object_title FROM ShowsExtended WHERE ref_date = ? ORDER BY date_start, time_start",
				GCSQLiteUtils.sqliteDateString(day));
	}
}
