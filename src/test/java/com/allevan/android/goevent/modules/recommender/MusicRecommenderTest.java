package com.allevan.android.goevent.modules.recommender;

import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.FreshApplication;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Music recommender (job 24), from its link: the welcome screen and its sources, the analysis that sends the
 * favourites and the Facebook likes to the recommender server, and the recommended artists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class MusicRecommenderTest {

	private static final String LINK = "internal://feature/musicrecommender";

	private Application app;
	private ContentServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("facebook.user.id", "1001");
		GOFavoriteManager.from(app).edit().addArtist("test", 1).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("facebook.user.id");
	}

	/**
	 * With a favourite and Facebook, the analysis brings the perfect matches, then the other recommendations with
	 * what they are similar to; one opens its artist, and the link opens the results from then on.
	 */
	@Test
	public void recommendsArtistsFromFavoritesAndLikes() throws Exception {
		server = contentServer();
		Activity activity = open(GOInternalUrlHelper.getIntent(app, LINK)).get();
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Music recommender"));
		activity.findViewById(R.id.btn_mr).performClick();
		idleFor(2000);
		assertTrue("a favourite artist", ((CheckBox) activity.findViewById(R.id.check_favorites)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.check_facebook)).isChecked());

		List<String> results = analyse(activity);
		assertEquals(List.of("Your perfect match", "2 perfect matches", "Static Bloom", "The Quiet Hours", "1 recommendation",
				"Kito & The Tide", "Similar to: Nina Simone, The Paper Lanterns", "[Retry]"), results);

		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent artist = shadowOf(app).getNextStartedActivity();
		assertSame(DetailViewConfiguration.getDetailClassForType(2), artist.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		Bundle args = artist.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS");
		assertEquals(6, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
		assertSame(MusicRecommenderResultsFragment.class,
				GOInternalUrlHelper.getIntent(app, LINK).getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
	}

	/**
	 * From the favourites alone: the recommendations are listed perfect matches first, each group by score, with
	 * at most three of what they come from; the favourites they come from are kept with their ids.
	 */
	@Test
	public void resultsAreGroupedAndSortedWithThreeReferrersAtMost() throws Exception {
		server = contentServer(data("{\"recommendations\": ["
				+ "{\"type\": 2, \"id\": 9, \"title\": \"The Quiet Hours\", \"score\": 0.2, \"perfect_match\": false, \"from\": []},"
				+ "{\"type\": 2, \"id\": 6, \"title\": \"Static Bloom\", \"score\": 0.1, \"perfect_match\": true, \"from\": []},"
				+ "{\"type\": 2, \"id\": 5, \"title\": \"Kito & The Tide\", \"score\": 0.9, \"perfect_match\": false, \"from\": ["
				+ "{\"title\": \"The Paper Lanterns\", \"origin\": \"favorites\", \"id\": 1, \"type\": 2},"
				+ "{\"title\": \"A\", \"origin\": \"facebook\"}, {\"title\": \"B\", \"origin\": \"facebook\"}, {\"title\": \"C\", \"origin\": \"facebook\"}]},"
				+ "{\"type\": 2, \"id\": 8, \"title\": \"Lyra Vance\", \"score\": 0.5, \"perfect_match\": true, \"from\": []}]}"));
		Activity activity = open(GOInternalUrlHelper.getIntent(app, LINK)).get();
		activity.findViewById(R.id.btn_mr).performClick();
		((CheckBox) activity.findViewById(R.id.check_facebook)).setChecked(false);

		assertEquals(List.of("Your perfect match", "2 perfect matches", "Lyra Vance", "Static Bloom", "2 recommendations",
				"Kito & The Tide", "Similar to: The Paper Lanterns, A, B", "The Quiet Hours", "[Retry]"), analyse(activity));
		List<String> froms = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(UserDataContract.RecommendationsFroms.CONTENT_URI,
				new String[] {"title", "origin", "id", "type", "recommended_id"}, null, null, null)) {
			while (c.moveToNext()) {
				froms.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getInt(4));
			}
		}
		assertEquals(List.of("The Paper Lanterns favorites 1 2 5", "A facebook null null 5", "B facebook null null 5"), froms);
	}

	/** When the recommender server can't be reached, the results say so, and the link opens the welcome again. */
	@Test
	public void unreachableRecommenderShowsTheError() throws Exception {
		server = contentServer(Files.createTempDirectory("recommender").toFile());
		Activity activity = open(GOInternalUrlHelper.getIntent(app, LINK)).get();
		activity.findViewById(R.id.btn_mr).performClick();
		((CheckBox) activity.findViewById(R.id.check_facebook)).setChecked(false);

		List<String> results = analyse(activity);
		assertTrue(results.toString(), results.containsAll(List.of("No Internet connection", "The recommendations could not be loaded")));
		assertFalse(results.contains("Your perfect match"));
		assertSame(MusicRecommenderWelcomeFragment.class,
				GOInternalUrlHelper.getIntent(app, LINK).getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
	}

	/** Starts the analysis with the sources chosen; the host runs its service calls; returns the results' texts. */
	private List<String> analyse(Activity activity) throws Exception {
		activity.findViewById(R.id.btn_mr).performClick();
		idleFor(2000);
		assertSame(MusicRecommenderAnalysisFragment.class, activity.getFragmentManager().findFragmentById(R.id.fragment).getClass());
		runStartedServices(MusicRecommenderService.class);
		idleFor(7000);
		assertSame(MusicRecommenderResultsFragment.class, activity.getFragmentManager().findFragmentById(R.id.fragment).getClass());
		return List.of(texts(activity.findViewById(R.id.fragment)).split("\n"));
	}

	/** A content server folder whose recommender answers the recommendations without Facebook with that JSON. */
	private static File data(String recommendations) throws Exception {
		File data = Files.createTempDirectory("recommender").toFile();
		File file = new File(data, "api3/musicrecommender/demoevent_0a1b2c3d/recommendations");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), recommendations.getBytes("UTF-8"));
		return data;
	}
}
