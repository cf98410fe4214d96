package com.allevan.android.goevent.modules.editorial;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.rows;
import static com.allevan.android.goevent.ContentRun.openFromLeftMenu;
import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.tapLink;
import static com.allevan.android.goevent.ContentRun.tapRow;
import static com.allevan.android.goevent.ContentRun.webContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.settings.SettingsListActivity;
import com.ixbetra.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfosTest {

	/**
	 * Infos, from the left menu: the list of the pages of Text 20051 under their section headers; a page shows its
	 * HTML body, About its own, Settings opens the settings screen; a link of a page to a web page (url/...) opens
	 * that page in the browser.
	 */
	@Test
	public void infosListsThePagesThatOpenFromIt() throws Exception {
		freshApp(true, true);
		Activity activity = launch().get();
		HtmlListFragment infos = openFromLeftMenu(activity, FeatureHelper.INFOS, HtmlListFragment.class);
		ListView list = infos.getView().findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Practical | Getting there", "Opening hours", "News and media | News, photos and videos",
				"Games | Games and more", "Festival fun | Festival fun", "The app | About", "Settings"), rows(list));

		tapRow(list, "Getting there");
		HtmlFragment page = screen(activity, HtmlFragment.class);
		assertTrue(webContent(page).contains("Trams 12 and 15 stop at the north gate"));

		activity.onBackPressed();
		idleUntil("the list", () -> screen(activity) == infos);
		tapRow(list, "About");
		assertTrue(webContent(screen(activity, AboutFragment.class)).contains("<div id=\"content\"><h1>About</h1>"));

		activity.onBackPressed();
		idleUntil("the list", () -> screen(activity) == infos);
		tapRow(list, "Settings");
		assertEquals(SettingsListActivity.class.getName(), lastStartedActivity().getComponent().getClassName());

		tapRow(list, "News, photos and videos");
		HtmlFragment media = screen(activity, HtmlFragment.class);
		assertTrue(webContent(media).contains("Our website"));
		tapLink(media, "internal://feature/url/https%3A%2F%2Fstorage.example%2Fdemoevent_0a1b2c3d%2Fwebsite.html");
		Intent browser = lastStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://storage.example/demoevent_0a1b2c3d/website.html", browser.getDataString());
	}

	/** A link to internal://html/<id> opens that page; a list that Text 20051 lacks shows "Coming soon". */
	@Test
	public void pageLinksAndMissingLists() throws Exception {
		freshApp(true, true);
		Activity page = open(GOInternalUrlHelper.getIntent(app(), "internal://html/5001")).get();
		assertTrue(webContent(screen(page, HtmlFragment.class)).contains("The gates open at 11:00"));

		HtmlListFragment list = screen(open(GOInternalUrlHelper.getIntent(app(), "internal://feature/htmllist/2")).get(), HtmlListFragment.class);
		StatefulView state = list.getView().findViewById(R.id.stateful_view);
		assertEquals(StatefulView.STATE_EMPTY, state.getState());
		assertEquals("Coming soon", state.getEmptyErrorView().getTitleView().getText().toString());
	}
}
