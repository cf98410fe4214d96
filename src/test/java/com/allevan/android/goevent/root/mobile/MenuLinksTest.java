package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.withTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.editorial.HtmlListFragment;
import com.ixbetra.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

	/**
	 * The menus' links to outside pages: Tickets in the left menu opens the ticket shop of config
	 * ticketing_provider_info, the left menu's sponsor the page of Text 100401, the right menu's Cashless badge the
	 * site of config cashless_provider_info; each in the browser.
	 */
	@Test
	public void ticketsSponsorAndCashlessOpenTheirPages() throws Exception {
		freshApp(true, true);
		Activity activity = launch().get();
		activity.findViewById(R.id.leftmenu_button).performClick();
		View leftMenu = activity.findViewById(R.id.menu_frame);

		withTag(leftMenu, FeatureHelper.TICKETING).performClick();
		assertBrowserOpens("https://storage.example/demoevent_0a1b2c3d/tickets.html", lastStartedActivity());

		View sponsor = leftMenu.findViewById(R.id.sponsor);
		assertEquals("Our sponsor", sponsor.getContentDescription());
		sponsor.performClick();
		assertBrowserOpens("https://storage.example/demoevent_0a1b2c3d/sponsor.html", lastStartedActivity());

		activity.findViewById(R.id.rightmenu_button).performClick();
		View cashless = activity.findViewById(R.id.menu_frame_two).findViewById(R.id.cashless);
		assertTrue(cashless.isShown());
		assertEquals("Cashless", ((TextView) cashless.findViewById(R.id.cashless_text)).getText().toString());
		cashless.performClick();
		assertBrowserOpens("https://storage.example/demoevent_0a1b2c3d/cashless.html", lastStartedActivity());
	}

	private final Map<String, String> config = new HashMap<>();

	private String sponsorLink;

	@After
	public void restoreData() {
		config.forEach(ContentRun::config);
		if (sponsorLink != null) {
			ContentRun.text(100401, sponsorLink);
		}
	}

	/**
	 * The links follow the data: without ticketing_provider_info the left menu has no Tickets, and one that is not
	 * JSON with a url opens nothing; a cashless_provider_info without a url leaves the right menu without the badge;
	 * a sponsor link to internal://feature/... opens that screen of the app, and a link to internal://feature/url/
	 * with an address that is not encoded opens that address.
	 */
	@Test
	public void linksFollowTheData() throws Exception {
		freshApp(true, true);
		config.put("ticketing_provider_info", ContentRun.config("ticketing_provider_info", "https://storage.example/tickets"));
		assertNull(FeatureHelper.getIntentForFeature(app(), FeatureHelper.TICKETING));
		ContentRun.config("ticketing_provider_info", null);
		config.put("cashless_provider_info", ContentRun.config("cashless_provider_info", "{\"site\": \"https://storage.example/cashless\"}"));
		sponsorLink = ContentRun.text(100401, "internal://feature/infos");

		Activity activity = launch().get();
		View leftMenu = activity.findViewById(R.id.menu_frame);
		assertNull(withTag(leftMenu, FeatureHelper.TICKETING));
		assertNotNull(withTag(leftMenu, FeatureHelper.PLAYLIST));
		activity.findViewById(R.id.rightmenu_button).performClick();
		assertFalse(activity.findViewById(R.id.menu_frame_two).findViewById(R.id.cashless).isShown());

		leftMenu.findViewById(R.id.sponsor).performClick();
		Intent infos = lastStartedActivity();
		assertEquals(GOOneFragmentActivity.class.getName(), infos.getComponent().getClassName());
		assertEquals(HtmlListFragment.class, infos.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));

		String page = "https://storage.example/demoevent_0a1b2c3d/blog/five-acts.html";
		assertBrowserOpens(page, GOInternalUrlHelper.getIntent(app(), "internal://feature/url/" + page));
	}

	private static void assertBrowserOpens(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
