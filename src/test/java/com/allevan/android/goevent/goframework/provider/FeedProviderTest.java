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
import android.content.ContentValues;
import android.database.Cursor;

import com.allevan.android.goevent.modules.rssfeed.NewsHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedProviderTest {

	private static final String FEED_URL = "https://api1.example/news/demoevent_0a1b2c3d/rss/lang-0//";

	private static String news(String secondTitle) {
		return "<rss><channel>"
				+ "<item><title>Gates open at noon</title><description>&lt;b&gt;Welcome&lt;/b&gt;</description><content>&lt;p&gt;See you&lt;/p&gt;</content>"
				+ "<priority>0</priority><guid>https://news.example/1</guid><pubDate>Wed, 09 Dec 2026 10:00:00 +0000</pubDate></item>"
				+ "<item><title>" + secondTitle + "</title><description>Stage change</description><content>Moved</content>"
				+ "<priority>1</priority><guid>https://news.example/2</guid><pubDate>Thu, 10 Dec 2026 18:30:00 +0000</pubDate>"
				+ "<thumbnail>https://news.example/2.jpg</thumbnail></item>"
				+ "</channel></rss>";
	}

	private static int parse(String xml, ContentResolver resolver) throws Exception {
		return new NewsHandler(FEED_URL).parseAndApply(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), resolver);
	}

	/** The news parsed by NewsHandler read back as RssListFragment reads them: newest first, columns at its indexes. */
	@Test
	public void parsedNewsReadBackNewestFirstAndCountOnlyNewItems() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		assertEquals(2, parse(news("Lake Stage moved"), resolver));
		// the same feed read again: no new item, the changed one is updated
		assertEquals(0, parse(news("Lake Stage moved to 19:00"), resolver));

		Cursor cursor = resolver.query(FeedContract.Rss.CONTENT_URI, FeedProvider.RssQuery.PROJECTION,
				"rss_type=" + Math.abs(FEED_URL.hashCode()), null, "date DESC");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Lake Stage moved to 19:00", cursor.getString(1));
		assertEquals("Stage change", cursor.getString(2));
		assertEquals("https://news.example/2.jpg", cursor.getString(3));
		assertEquals("https://news.example/2", cursor.getString(6));
		assertEquals(1, cursor.getInt(9));
		cursor.moveToNext();
		assertEquals("Gates open at noon", cursor.getString(1));
		assertEquals("Welcome", cursor.getString(2));
		assertEquals("<p>See you</p>", cursor.getString(5));
		assertEquals(0, cursor.getInt(9));
		cursor.close();
	}

	private static ContentValues tweet(long id) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("user_id", 7L);
		values.put("user_name", "samplefest");
		values.put("text", "Tweet " + id);
		values.put("profile_image_url", "https://img.example/7.png");
		values.put("created_at", String.format("2026-12-10 %02d:00:00", id));
		return values;
	}

	/** A fetch of tweets that does not reach the stored ones marks the newest stored tweet: tweets may be missing above it. */
	@Test
	public void fetchThatMissesStoredTweetsMarksTheGap() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertEquals(2, resolver.bulkInsert(FeedContract.Tweets.CONTENT_URI, new ContentValues[]{tweet(1), tweet(2)}));
		// overlaps the stored tweets: no gap
		assertEquals(1, resolver.bulkInsert(FeedContract.Tweets.CONTENT_URI, new ContentValues[]{tweet(3), tweet(2)}));
		// does not reach tweet 3
		assertEquals(2, resolver.bulkInsert(FeedContract.Tweets.CONTENT_URI, new ContentValues[]{tweet(6), tweet(5)}));

		Cursor cursor = resolver.query(FeedContract.Tweets.CONTENT_URI, FeedProvider.TwitterQuery.PROJECTION, null, null, "created_at DESC");
		StringBuilder gaps = new StringBuilder();
		while (cursor.moveToNext()) {
			gaps.append(cursor.getString(3)).append('=').append(cursor.getInt(6)).append(' ');
		}
		cursor.close();
		assertEquals("Tweet 6=0 Tweet 5=0 Tweet 3=1 Tweet 2=0 Tweet 1=0 ", gaps.toString());
	}
}
