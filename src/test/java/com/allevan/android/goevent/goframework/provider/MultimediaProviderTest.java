package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.modules.photos.AlbumsHandler;
import com.allevan.android.goevent.modules.photos.PhotosHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultimediaProviderTest {

	private static final String[] ALBUM_COLUMNS = {"_id", "goevent_id", "title", "subtitle", "image_url", "nb_photos", "can_comment", "can_upload"};
	private static final String[] PHOTO_COLUMNS = {"_id", "goevent_id", "thumbnail_url", "image_url", "title", "datetime", "author"};

	private static void parse(GCXmlToDBHandler handler, String xml, ContentResolver resolver) throws Exception {
		handler.parseAndApply(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), resolver);
	}

	private static String albums(ContentResolver resolver) {
		Cursor cursor = resolver.query(MultimediaContract.Albums.CONTENT_URI, ALBUM_COLUMNS, null, null, "sort_order ASC");
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			text.append(cursor.getString(1)).append(':').append(cursor.getString(2)).append(':').append(cursor.getInt(5)).append(' ');
		}
		cursor.close();
		return text.toString();
	}

	private static int localId(ContentResolver resolver, String goeventId) {
		Cursor cursor = resolver.query(MultimediaContract.Albums.CONTENT_URI, ALBUM_COLUMNS, "goevent_id=?", new String[]{goeventId}, null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	private static int photoCount(ContentResolver resolver, int albumId) {
		Cursor cursor = resolver.query(MultimediaContract.Photos.buildPhotosForAlbumUri(albumId), PHOTO_COLUMNS, null, null, "sort_order ASC");
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static String album(String id, String title, int photos) {
		return "<album id=\"" + id + "\" title=\"" + title + "\" subtitle=\"\" image=\"https://img.example/" + id + ".jpg\""
				+ " canUpload=\"true\" canComment=\"false\" nbPhotos=\"" + photos + "\"/>";
	}

	private static String photo(String id, String title) {
		return "<photo id=\"" + id + "\" title=\"" + title + "\" copyright=\"Ann\" photoURL=\"https://img.example/" + id + ".jpg\""
				+ " thumbnailURL=\"https://img.example/" + id + "_th.jpg\" datetime=\"2026-12-09 21:00:00\"/>";
	}

	/** Albums and their photos as the photo lists read them; a new album list replaces the old one, and an album keeps its local id. */
	@Test
	public void albumListReplacesTheStoredOneAndKeepsAlbumIds() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		parse(new AlbumsHandler(), "<albums>" + album("a1", "Day 1", 2) + album("a2", "Backstage", 1) + "</albums>", resolver);
		int day1 = localId(resolver, "a1");
		int backstage = localId(resolver, "a2");
		parse(new PhotosHandler(day1), "<photos>" + photo("p1", "Crowd") + photo("p2", "Stage") + "</photos>", resolver);
		parse(new PhotosHandler(backstage), "<photos>" + photo("p3", "Crew") + "</photos>", resolver);

		Cursor photos = resolver.query(MultimediaContract.Photos.buildPhotosForAlbumUri(day1), PHOTO_COLUMNS, null, null, "sort_order ASC");
		assertEquals(2, photos.getCount());
		photos.moveToFirst();
		assertEquals("https://img.example/p1_th.jpg", photos.getString(2));
		assertEquals("Crowd", photos.getString(4));
		photos.close();

		// the next list: "Backstage" is gone, "Day 1" has a new photo count and comes second
		parse(new AlbumsHandler(), "<albums>" + album("a3", "Day 2", 0) + album("a1", "Day 1", 3) + "</albums>", resolver);
		assertEquals("a3:Day 2:0 a1:Day 1:3 ", albums(resolver));
		assertEquals(day1, localId(resolver, "a1"));
		assertEquals(2, photoCount(resolver, day1));
		assertEquals(0, photoCount(resolver, backstage));
	}
}
