package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * The calls of GOAccountManager (favourites) and MusicRecommenderService/MusicRecommenderResultsFragment (recommendations),
 * made here through the ContentResolver as long as those classes are not in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataProviderTest {

	private static ContentValues favoriteAction(int objectId, int type, boolean added) {
		ContentValues values = new ContentValues();
		values.put("object_id", objectId);
		values.put("type", type);
		values.put("timestamp", System.currentTimeMillis());
		values.put("must_sync", 1);
		values.put("added", added ? 1 : 0);
		return values;
	}

	private static String rows(Cursor cursor) {
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				text.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : " ");
			}
		}
		cursor.close();
		return text.toString();
	}

	/** Favourites added and removed read back as GOAccountManager reads them: the last action on an object counts. */
	@Test
	public void favoriteActionsReadBackAsCurrentFavoritesAndPendingActions() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(UserDataContract.FavoriteActions.CONTENT_URI, favoriteAction(3, 2, true));
		resolver.insert(UserDataContract.FavoriteActions.CONTENT_URI, favoriteAction(104, 1, true));
		resolver.insert(UserDataContract.FavoriteActions.CONTENT_URI, favoriteAction(3, 2, false));

		assertEquals("104,1 ", rows(resolver.query(UserDataContract.FavoriteActions.CONTENT_URI, new String[]{"object_id", "type"}, "added = 1", null, null)));
		assertEquals("3,2,0 104,1,1 ", rows(resolver.query(UserDataContract.FavoriteActions.CONTENT_URI,
				new String[]{"object_id", "type", "added"}, "must_sync = 1 ", null, "object_id")));

		ContentValues synced = new ContentValues();
		synced.put("must_sync", 0);
		resolver.update(UserDataContract.FavoriteActions.CONTENT_URI, synced, null, null);
		Cursor pending = resolver.query(UserDataContract.FavoriteActions.CONTENT_URI, new String[]{"_id"}, "must_sync = 1 ", null, null);
		assertFalse(pending.moveToFirst());
		pending.close();
	}

	private static ContentValues recommendation(long id, String title, double score, boolean perfect) {
		ContentValues values = new ContentValues();
		values.put("object_id", id);
		values.put("type", 2);
		values.put("title", title);
		values.put("score", score);
		values.put("perfect_match", perfect ? 1 : 0);
		values.put("photo_suffix", "s" + id);
		return values;
	}

	private static ContentValues from(String title, long recommendedId) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("origin", "facebook");
		values.put("recommended_id", recommendedId);
		values.put("recommended_type", 2);
		return values;
	}

	/** Recommendations read back with the names the results list reads: perfect matches first, each with what led to it. */
	@Test
	public void recommendationsReadBackWithTheirReferrers() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.bulkInsert(UserDataContract.Recommendations.CONTENT_URI, new ContentValues[]{
				recommendation(6, "Static Bloom", 0.4, false), recommendation(1, "The Paper Lanterns", 0.9, true), recommendation(9, "The Quiet Hours", 0.7, false)});
		resolver.bulkInsert(UserDataContract.RecommendationsFroms.CONTENT_URI, new ContentValues[]{
				from("Slowdive", 6), from("Ride", 6), from("Fleet Foxes", 9)});

		Cursor cursor = resolver.query(UserDataContract.Recommendations.CONTENT_URI, null, null, null, null);
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			text.append(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))).append(',')
					.append(cursor.getInt(cursor.getColumnIndexOrThrow("Type"))).append(',')
					.append(cursor.getString(cursor.getColumnIndexOrThrow("Title"))).append(',')
					.append(cursor.getInt(cursor.getColumnIndexOrThrow("PerfectMatch"))).append(',')
					.append(cursor.getString(cursor.getColumnIndexOrThrow("PhotoSuffix"))).append(',')
					.append(cursor.getString(cursor.getColumnIndexOrThrow("ReferencedBy"))).append(' ');
		}
		cursor.close();
		assertEquals("1,2,The Paper Lanterns,1,s1,null 9,2,The Quiet Hours,0,s9,Fleet Foxes 6,2,Static Bloom,0,s6,Slowdive, Ride ", text.toString());
	}
}
