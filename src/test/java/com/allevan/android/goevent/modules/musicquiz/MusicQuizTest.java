package com.allevan.android.goevent.modules.musicquiz;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioHost;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicQuizTest {

	private ContentServer server;
	private GOAudioService service;
	private View root;

	@Before
	public void setUp() throws Exception {
		server = AudioHost.startContentServer();
	}

	@After
	public void tearDown() {
		AudioHost.stop(server);
	}

	/**
	 * From the games page's link, the quiz loads the shipped Soundcloud set and plays six questions: each plays a track
	 * and shows four artists. A right answer scores 40 plus 2 a second left of the 30, a wrong one or none 0. The score
	 * screen shows the score and the best score, which a lower score in the next game does not replace.
	 */
	@Test
	public void sixQuestionsScoreAndKeepTheBestScore() throws Exception {
		service = AudioHost.connectAudioService(60000);
		Activity activity = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/quizaudio")).get();
		runStartedServices(AbstractAudioPlaylistService.class);
		root = screen(activity).getView();
		assertEquals("Welcome to the Samplefest music quiz!", text(R.id.quiz_text_top));

		root.findViewById(R.id.quiz_welcome_button).performClick();
		int score = answer(true, 0);
		assertTrue(score >= 40 + 2 * 28);
		assertEquals(String.valueOf(score), text(R.id.quiz_score_total_score));
		next();
		// each question's track plays from its start: 10 s in, 20 s are left (21 until the progress of the 10th second)
		int late = answer(true, 10000);
		assertTrue(String.valueOf(late), late == 40 + 2 * 20 || late == 40 + 2 * 21);
		score += late;
		assertEquals(String.valueOf(score), text(R.id.quiz_score_total_score));
		next();
		answer(false, 0);
		next();
		idleFor(31000);
		assertEquals("0", text(R.id.quiz_countdown));
		assertEquals(String.valueOf(score), text(R.id.quiz_score_total_score));
		next();
		score += answer(true, 0);
		next();
		score += answer(true, 0);
		assertEquals("6/6", text(R.id.quiz_score_count_questions));
		next();

		assertEquals(View.VISIBLE, root.findViewById(R.id.game_score).getVisibility());
		assertEquals(String.valueOf(score), text(R.id.game_your_score_value));
		assertEquals("Best score: " + score + " of 600", text(R.id.game_your_best_score));
		assertEquals(score, activity.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getAudioQuizBestScore(), 0));

		root.findViewById(R.id.game_retry).performClick();
		root.findViewById(R.id.quiz_welcome_button).performClick();
		for (int question = 0; question < 6; question++) {
			answer(false, 0);
			next();
		}
		assertEquals("0", text(R.id.game_your_score_value));
		assertEquals("Best score: " + score + " of 600", text(R.id.game_your_best_score));
	}

	/**
	 * Waits for the question's track to play, lets that long pass, and picks the artist who plays it, or another one;
	 * returns the points that a right answer gets with the seconds left that the countdown shows.
	 */
	private int answer(boolean right, long afterMillis) throws Exception {
		idleFor(200 + afterMillis);
		String playing = service.getCurrentGCAudioTrackItem().getArtistName();
		int[] artists = {R.id.artist_name_1, R.id.artist_name_2, R.id.artist_name_3, R.id.artist_name_4};
		int[] answers = {R.id.artist_1, R.id.artist_2, R.id.artist_3, R.id.artist_4};
		Set<String> names = new HashSet<>();
		int pick = -1;
		for (int i = 0; i < artists.length; i++) {
			names.add(text(artists[i]));
			if (right == playing.equals(text(artists[i]))) {
				pick = i;
			}
		}
		assertEquals(4, names.size());
		assertTrue(playing + " in " + names, names.contains(playing));
		assertNotEquals(-1, pick);
		int points = 40 + 2 * Integer.parseInt(text(R.id.quiz_countdown));
		root.findViewById(answers[pick]).performClick();
		idleFor(100);
		return points;
	}

	private void next() {
		assertEquals("NEXT", text(R.id.quiz_next));
		root.findViewById(R.id.quiz_next).performClick();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
