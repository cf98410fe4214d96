package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.modules.GamesPage;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AudioHost.startContentServer();
	}

	@After
	public void tearDown() {
		AudioHost.stop(server);
	}

	/**
	 * The left menu's playlist opens the full player on the shipped playlist (a Soundcloud set): it lists the set's
	 * tracks and plays the first; its button pauses and plays again, and a tap on a track plays that one, through the
	 * audio service. Back home, the menubar's audio popup shows the track playing, and its button pauses it. On
	 * Discover, the play button of an artist with a Soundcloud set plays that set.
	 */
	@Test
	public void playlistPlaysThroughTheAudioService() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		application.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
		GOAudioService service = AudioHost.connectAudioService(240000);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
		String launcher = application.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		ActivityController<? extends Activity> home = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(application, launcher)).setup().visible();
		GamesPage.settle(500);

		find(home.get().findViewById(R.id.menu_frame), FeatureHelper.PLAYLIST).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(GOBlurModalOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
		home.pause().stop();
		ActivityController<GOBlurModalOneFragmentActivity> modal = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().visible();
		AudioHost.runStartedServices();
		GamesPage.settle(500);

		View player = GamesPage.fragment(modal.get()).getView();
		assertTrue(GamesPage.fragment(modal.get()) instanceof AudioPlayerFullFragment);
		ListView list = (ListView) player.findViewById(android.R.id.list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Small Things", title(list, 0));
		assertEquals("Lyra Vance", ((GOListViewCellAccessorized) list.getAdapter().getView(7, null, list)).getSubtitle().getText().toString());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", text(player, R.id.audioplayer_current_track_zone_title));
		assertEquals("The Paper Lanterns", text(player, R.id.audioplayer_current_track_zone_subtitle));
		assertEquals("3:34", text(player, R.id.audioplayer_current_track_zone_subtitle2));

		View button = player.findViewById(R.id.audioplayer_current_track_zone_player_button);
		button.performClick();
		GamesPage.settle(100);
		assertEquals(0, service.getPlayerStatus());
		button.performClick();
		GamesPage.settle(100);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		GamesPage.settle(100);
		assertEquals("Fjord Lights", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Maren Holt", text(player, R.id.audioplayer_current_track_zone_subtitle));

		modal.pause().stop().destroy();
		home.restart().resume();
		GamesPage.settle(100);
		View audioButton = withDescription(home.get().getWindow().getDecorView(), "Audio player");
		assertNotNull(audioButton);
		audioButton.performClick();
		GamesPage.settle(500);
		View popup = home.get().findViewById(R.id.popup_audio_player);
		assertEquals("Fjord Lights", text(popup, R.id.audioplayer_current_track_zone_title));
		popup.findViewById(R.id.audioplayer_current_track_zone_player_button).performClick();
		GamesPage.settle(100);
		assertEquals(0, service.getPlayerStatus());
		audioButton.performClick();

		View grid = home.get().findViewById(R.id.grid);
		View cell = null;
		for (int i = 0; i < 100 && cell == null; i++) {
			GamesPage.settle(50);
			Thread.sleep(20);
			cell = find(grid, v -> v instanceof TextView && "The Paper Lanterns".contentEquals(((TextView) v).getText()));
		}
		while (cell.findViewById(R.id.player_button) == null) {
			cell = (View) cell.getParent();
		}
		View play = cell.findViewById(R.id.player_button);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		AudioHost.runStartedServices();
		GamesPage.settle(100);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals("https://soundcloud.com/samplefest/sets/the-paper-lanterns", service.getCurrentGCAudioTrackItem().getExtraURL());
	}

	private static String title(ListView list, int position) {
		return ((GOListViewCellAccessorized) list.getAdapter().getView(position, null, list)).getTitleView().getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View find(View view, Object tag) {
		return find(view, v -> tag.equals(v.getTag()));
	}

	private static View withDescription(View view, String description) {
		return find(view, v -> description.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));
	}

	private static View find(View view, Predicate<View> test) {
		List<View> found = new ArrayList<>();
		collect(view, test, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View view, Predicate<View> test, List<View> found) {
		if (test.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), test, found);
		}
	}
}
