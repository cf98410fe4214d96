package com.allevan.android.goevent.modules.rssfeed;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.rows;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.ContentRun.infosPage;
import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.tapLink;
import static com.allevan.android.goevent.ContentRun.tapRow;
import static com.allevan.android.goevent.ContentRun.webContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	private ContentServer server;
	private String rssUrl;

	@Before
	public void startServer() throws Exception {
		server = contentServer();
	}

	@After
	public void stopServer() {
		server.stop();
		if (rssUrl != null) {
			ContentRun.config("rss_url", rssUrl);
		}
	}

	/**
	 * News and the RSS blog, from the links of their Infos page: RssService fetches the news of api1 and the feed
	 * of config rss_url (on the content server), newest first; an item with content opens as a page, one without
	 * opens its link.
	 */
	@Test
	public void newsAndBlogListTheirItemsThatOpen() throws Exception {
		freshApp(true, true);
		HtmlFragment links = infosPage(launch().get(), "News, photos and videos");

		tapLink(links, "internal://feature/news");
		ListView list = items(open(lastStartedActivity()).get());
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Lake Stage: the fireworks move to 23:15 | Tonight's fireworks start"));
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("Free water at the north gate"));
		tapRow(list, "Lake Stage: the fireworks move to 23:15");
		String page = webContent(screen(open(lastStartedActivity()).get(), RssFragment.class));
		assertTrue(page, page.contains("<h1>Lake Stage: the fireworks move to 23:15</h1>"));
		assertTrue(page, page.contains("<p>Because of the wind, the closing fireworks over the lake start at 23:15.</p>"));

		tapLink(links, "internal://feature/rss");
		list = items(open(lastStartedActivity()).get());
		assertEquals(2, rows(list).size());
		assertEquals("Behind the scenes: building the Lake Stage | Three days and forty people. | 10 Dec", rows(list).get(0));
		tapRow(list, "Behind the scenes: building the Lake Stage");
		assertTrue(webContent(screen(open(lastStartedActivity()).get(), RssFragment.class))
				.contains("<p>It took three days and forty people to build the Lake Stage.</p>"));
		tapRow(list, "Five acts not to miss");
		WebContentFragment link = screen(open(lastStartedActivity()).get(), WebContentFragment.class);
		assertEquals("https://storage.example/demoevent_0a1b2c3d/blog/five-acts.html", loadedUrl(link));
	}

	/** News with priority stand out in the colour news_important; a feed that can't be fetched shows the error. */
	@Test
	public void importantNewsStandOutAndAFailedFetchShowsTheError() throws Exception {
		freshApp(true, true);
		ListView list = items(open(GOInternalUrlHelper.getIntent(app(), "internal://feature/news")).get());
		Field tagBar = GOListViewCell.class.getDeclaredField("mTagBarView");
		tagBar.setAccessible(true);
		int important = app().getResources().getColor(R.color.news_important);
		for (int i = 0; i < 2; i++) {
			View bar = (View) tagBar.get(list.getAdapter().getView(i, null, list));
			assertEquals(i == 0 ? important : 0, ((ColorDrawable) bar.getBackground()).getColor());
		}

		rssUrl = ContentRun.config("rss_url", "https://storage.example/demoevent_0a1b2c3d/missing.xml");
		Activity feed = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/rss")).get();
		assertEquals(1, runStartedServices(RssService.class));
		RssListFragment rss = screen(feed, RssListFragment.class);
		StatefulView state = rss.getView().findViewById(R.id.stateful_view);
		idleUntil("the error", () -> state.getState() == StatefulView.STATE_ERROR);
		assertFalse(rss.getView().findViewById(android.R.id.list).isShown());
	}

	/** An item whose date has another format than the feed's is listed without its date; the feed is kept. */
	@Test
	public void itemWithAnotherDateFormatIsListed() throws Exception {
		freshApp(true, true);
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("goevent.server") + "storage/demoevent_0a1b2c3d/dated.xml").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.getOutputStream().write(("<rss version=\"2.0\"><channel><title>The Samplefest blog</title><item><title>Gates open at noon</title>"
				+ "<description>See you there.</description><pubDate>2026-12-09</pubDate></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());
		rssUrl = ContentRun.config("rss_url", "https://storage.example/demoevent_0a1b2c3d/dated.xml");

		ListView list = items(open(GOInternalUrlHelper.getIntent(app(), "internal://feature/rss")).get());
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Gates open at noon | See you there."));
	}

	/** The list of a feed's screen, once RssService has run and the list is filled. */
	private static ListView items(Activity activity) throws Exception {
		assertEquals(1, runStartedServices(RssService.class));
		ListView list = screen(activity, RssListFragment.class).getView().findViewById(android.R.id.list);
		idleUntil("the items", () -> list.getAdapter().getCount() > 0 && list.isShown());
		return list;
	}

	/**
	 * The form of a link to internal://feature/form: the contest form of api1 in a web view; its own pages stay in
	 * it, another link opens the browser.
	 */
	@Test
	public void formShowsTheContestFormOfApi1() throws Exception {
		freshApp(true, true);
		FormFragment form = screen(open(GOInternalUrlHelper.getIntent(app(), "internal://feature/form")).get(), FormFragment.class);
		String url = loadedUrl(form);
		assertEquals(System.getProperty("goevent.server") + "api1/forms/demoevent_0a1b2c3d/form-0/lang-0//", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Win two passes for next year</h1>"));
		}

		assertFalse(tapLink(form, url + "?sent=1"));
		assertTrue(tapLink(form, "https://storage.example/demoevent_0a1b2c3d/rules.html"));
		assertEquals("https://storage.example/demoevent_0a1b2c3d/rules.html", lastStartedActivity().getDataString());
	}

	private static String loadedUrl(WebContentFragment fragment) {
		return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
	}
}
