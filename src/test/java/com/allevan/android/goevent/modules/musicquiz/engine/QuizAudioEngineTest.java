package com.allevan.android.goevent.modules.musicquiz.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.musicquiz.Question;
import com.allevan.android.goevent.modules.musicquiz.QuestionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The music quiz's rules that MusicQuizTest's games don't meet (the score rule is theirs): the first answer alone
 * counts, which tracks a question takes, and what the player's news do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizAudioEngineTest implements QuestionListener {

	private static final String SET = "https://soundcloud.com/samplefest/sets/samplefest-quiz";
	private static final int SESSION = Math.abs(SET.hashCode());

	private Context context;
	private int ready;
	private int failed;
	private int ended;
	private int done;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The track played is the right answer, and only the first answer counts. When a track can't be played another one
	 * of the question's is, each once.
	 */
	@Test
	public void questionScoresTheFirstAnswerAndPlaysEachTrackOnce() {
		QuizQuestion question = new QuizQuestion(tracks(4, 4).toArray(new GOAudioTrackItem[0]));
		Set<GOAudioTrackItem> played = new HashSet<>();
		Random random = new Random(7);
		GOAudioTrackItem track = question.pickNext(random);
		while (track != null) {
			assertTrue(played.add(track));
			assertSame(track, question.getAnswer(question.getResponseTab()[0]));
			track = question.pickNext(random);
		}
		assertEquals(4, played.size());

		question = new QuizQuestion(tracks(4, 4).toArray(new GOAudioTrackItem[0]));
		question.pickNext(random);
		question.markReady();
		assertNull(question.pickNext(random));
		int right = question.getResponseTab()[0];
		question.answer(right, 12);
		int score = question.computeQuestionScore();
		question.answer((right + 1) % 4, 30);
		assertTrue(score > 0);
		assertEquals(score, question.computeQuestionScore());
	}

	/**
	 * A question takes four tracks of four different artists, and the tracks come back once too few are left; a
	 * playlist of fewer than four tracks, or of fewer than four artists, gives no question.
	 */
	@Test
	public void questionTakesFourTracksOfFourArtists() throws Exception {
		QuizAudioEngine engine = engine(tracks(8, 4));
		for (int round = 0; round < 5; round++) {
			engine.getNextQuestion(4);
			Set<String> artists = new HashSet<>();
			for (int i = 0; i < 4; i++) {
				artists.add(engine.getCurrentQuestion().getAnswer(i).getArtistName());
			}
			assertEquals(4, artists.size());
		}

		try {
			engine(tracks(3, 3)).getNextQuestion(4);
			fail("three tracks");
		} catch (Exception expected) {
			assertEquals("Too few tracks", expected.getMessage());
		}
		try {
			engine(tracks(9, 3)).getNextQuestion(4);
			fail("three artists");
		} catch (Exception expected) {
			assertEquals("No more tracks available", expected.getMessage());
		}
	}

	/**
	 * The player's news for the quiz's session: playing starts the question (once), an error plays another of its
	 * tracks and fails the question when none is left, and 30 seconds of a track end it; news of another session are
	 * not the quiz's. A question is done at its first answer; a new game starts from a score of 0 and no question.
	 */
	@Test
	public void playerNewsDriveTheQuestion() throws Exception {
		QuizAudioEngine engine = engine(tracks(8, 8));
		engine.getNextQuestion(4);
		int first = engine.getCurrentQuestion().getResponseTab()[0];
		news(engine, 3, SESSION + 1, 0);
		assertEquals(first, engine.getCurrentQuestion().getResponseTab()[0]);
		news(engine, 3, SESSION, 0);
		assertNotEquals(first, engine.getCurrentQuestion().getResponseTab()[0]);
		news(engine, 3, SESSION, 0);
		news(engine, 3, SESSION, 0);
		assertEquals(0, failed);
		news(engine, 3, SESSION, 0);
		assertEquals(1, failed);

		engine.getNextQuestion(4);
		news(engine, 1, SESSION, 0);
		news(engine, 1, SESSION, 0);
		assertEquals(1, ready);
		news(engine, 5, SESSION, 29000);
		assertEquals(0, ended);
		news(engine, 5, SESSION, 30000);
		assertEquals(1, ended);
		Question question = engine.answerCurrentQuestion(engine.getCurrentQuestion().getResponseTab()[0], 10);
		engine.answerCurrentQuestion((question.getResponseTab()[0] + 1) % 4, 10);
		assertEquals(1, done);

		engine.reset();
		assertEquals(0, engine.getCurrentScore());
		assertNull(engine.getCurrentQuestion());
		assertFalse(engine.isPlayingQuiz());
	}

	private QuizAudioEngine engine(ArrayList<GOAudioTrackItem> tracks) {
		QuizAudioEngine engine = new QuizAudioEngine(context, tracks, SESSION);
		engine.setListener(this);
		return engine;
	}

	/** count tracks of that many artists, in turn */
	private static ArrayList<GOAudioTrackItem> tracks(int count, int artists) {
		ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeSoundcloud, SET);
			track.setTrackId(i);
			track.setTrackName("Track " + i);
			track.setArtistName("Artist " + (i % artists));
			track.setTrackUrl("https://api.soundcloud.com/tracks/" + i + "/stream");
			tracks.add(track);
		}
		return tracks;
	}

	/** What GOAudioService broadcasts: a state change, or the progress (status 5) of the track in milliseconds. */
	private void news(QuizAudioEngine engine, int status, int session, int progress) {
		Bundle bundle = new Bundle();
		bundle.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", progress);
		Intent intent = new Intent(status == 5 ? "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS"
				: "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
				.putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", status)
				.putExtra("com.allevan.android.goevent.gcframework.audio.ID", session)
				.putExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE", bundle);
		engine.getPlayerReceiver().onReceive(context, intent);
	}

	@Override
	public void onCurrentQuestionDone() {
		done++;
	}

	@Override
	public void onCurrentQuestionFailed() {
		failed++;
	}

	@Override
	public void onEndOfTrack() {
		ended++;
	}

	@Override
	public void onQuestionProgress(int progressInSeconds) {
	}

	@Override
	public void onQuestionReady(Question question) {
		ready++;
	}
}
