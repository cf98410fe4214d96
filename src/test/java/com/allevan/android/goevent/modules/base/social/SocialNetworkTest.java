package com.allevan.android.goevent.modules.base.social;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.rows;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.ContentRun.openFromLeftMenu;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOEmptyFragment;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.social.facebook.FacebookFragment;
import com.allevan.android.goevent.modules.base.social.instagram.InstagramFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterListFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterService;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkTest {

	private ContentServer server;

	private final Map<String, String> config = new HashMap<>();

	@After
	public void restoreConfig() {
		config.forEach(ContentRun::config);
	}

	@Before
	public void startServer() throws Exception {
		server = AppRun.contentServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Social networks, from the left menu: three tabs as the config names Twitter (twitter_search), Facebook and
	 * Instagram. The tweets that TwitterService fetches from api1 are listed newest first, the compose button leads
	 * to the Twitter app; the other tabs show the configured pages in a web view.
	 */
	@Test
	public void networkShowsTweetsAndTheFacebookAndInstagramPages() throws Exception {
		freshApp(true, true);
		Activity activity = launch().get();
		TwitterListFragment twitter = openFromLeftMenu(activity, FeatureHelper.NETWORK, TwitterListFragment.class);

		assertEquals(1, runStartedServices(TwitterService.class));
		ListView tweets = twitter.getView().findViewById(android.R.id.list);
		idleUntil("the tweets", () -> tweets.getAdapter().getCount() == 3);
		assertTrue(rows(tweets).get(0), rows(tweets).get(0).startsWith("samplefest | The Lake Stage opens at 16:00 today."));
		assertTrue(rows(tweets).get(1), rows(tweets).get(1).startsWith("marenholt | Soundcheck done. Tonight & tomorrow"));
		assertTrue(tweets.isShown());

		twitter.getView().findViewById(R.id.action_bar_compose).performClick();
		assertEquals("market://details?id=com.twitter.android", lastStartedActivity().getDataString());

		shown(twitter.getView(), "Facebook").performClick();
		assertEquals("https://storage.example/demoevent_0a1b2c3d/social/facebook.html", loadedUrl(screen(activity, FacebookFragment.class)));
		shown(screen(activity).getView(), "Instagram").performClick();
		assertEquals("https://storage.example/demoevent_0a1b2c3d/social/instagram.html", loadedUrl(screen(activity, InstagramFragment.class)));
	}

	/**
	 * The tabs follow the config (one network alone is shown without tabs, none leaves the feature out); with
	 * config twitter_user_id, TwitterService fetches that user's tweets, not the search; a failed fetch shows the
	 * error.
	 */
	@Test
	public void networksFollowTheConfigAndAFailedFetchShowsTheError() throws Exception {
		freshApp(true, true);
		for (String key : new String[] {"instagram_url", "twitter_search", "twitter_user_id"}) {
			config.put(key, ContentRun.config(key, null));
		}
		FeatureHelper.FragmentIntent network = FeatureHelper.getFragmentIntentForFeature(app(), FeatureHelper.NETWORK);
		assertEquals(FacebookFragment.class, network.getFragmentClass());
		assertNull(network.args);
		config.put("facebook_url", ContentRun.config("facebook_url", null));
		assertFalse(FeatureHelper.isFeatureEnabled(app(), FeatureHelper.NETWORK));
		assertEquals(GOEmptyFragment.class, FeatureHelper.getFragmentIntentForFeature(app(), FeatureHelper.NETWORK).getFragmentClass());

		ContentRun.config("twitter_search", "samplefest");
		ContentRun.config("twitter_user_id", "4100001");
		TwitterListFragment twitter = screen(open(GOInternalUrlHelper.getIntent(app(), "internal://feature/twitter")).get(), TwitterListFragment.class);
		runStartedServices(TwitterService.class);
		StatefulView state = twitter.getView().findViewById(R.id.stateful_view);
		idleUntil("the error", () -> state.getState() == StatefulView.STATE_ERROR);
		assertFalse(twitter.getView().findViewById(android.R.id.list).isShown());
	}

	private static String loadedUrl(Fragment fragment) {
		return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
	}
}
