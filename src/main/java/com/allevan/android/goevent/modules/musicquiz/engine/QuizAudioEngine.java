/*
 * Runs a music quiz in which each question offers several tracks, and one of them plays as the
 * hidden correct answer. getNextQuestion draws tracks with distinct artists from the pool, wraps
 * them in a QuizQuestion and asks the audio manager to play one of them. Once the receiver from
 * getPlayerReceiver is registered, playback broadcasts drive the rest: a playing status makes the
 * question ready, an error switches to another option, and progress is reported in seconds and cut
 * off at 30. answerCurrentQuestion stops audio and adds the question's score to the total.
 * setListener must be called first, because the listener is used without a null check.
 */
package com.allevan.android.goevent.modules.musicquiz.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.musicquiz.Question;
import com.allevan.android.goevent.modules.musicquiz.QuestionListener;

import java.util.ArrayList;
import java.util.Random;

public class QuizAudioEngine {

	private static final String TAG = QuizAudioEngine.class.getName();

	/**
	 * The caller's list is kept and changed in place: drawn tracks move from here to usedTracks,
	 * so the two lists together always hold the whole pool.
	 */
	private final ArrayList<GOAudioTrackItem> availableTracks;
	private ArrayList<GOAudioTrackItem> usedTracks = new ArrayList<GOAudioTrackItem>();
	/**
	 * Artists already chosen for the question being built; it is cleared for each question, so
	 * distinct artists are enforced only within one question.
	 */
	private ArrayList<String> usedArtists = new ArrayList<String>();

	private Random random = new Random();

	private int score = 0;
	
	private boolean paused = false;
	/**
	 * Set when a track errors and an alternate is being started, and cleared once playback reports
	 * playing; while it is set, an idle status is not taken as the end of the track.
	 */
	private boolean buffering = false;

	private QuestionListener listener;
	private QuizQuestion currentQuestion;

	private GOAudioManager audioManager;
	/**
	 * Only broadcasts, and a current track, whose id equals this value are treated as belonging to
	 * this quiz.
	 */
	private int sessionId;

	public QuizAudioEngine(Context context, ArrayList<GOAudioTrackItem> availableTracks, int sessionId) {
		this.availableTracks = availableTracks;
		audioManager = GOAudioManager.from(context);
		this.sessionId = sessionId;
	}

	public boolean isPlayingQuiz() {
		return audioManager.getCurrentTrack() != null && audioManager.getCurrentTrack().getSessionId() == sessionId;
	}

	public void getNextQuestion(int nbPictures) throws Exception {
		// The pool is refilled from the used tracks once it drops below twice the option count;
		// with 4 options and 7 tracks left, for example, every used track returns before drawing.
		if (availableTracks.size() < (nbPictures * 2)) {
			availableTracks.addAll(usedTracks);
			usedTracks.clear();
		}
		if (availableTracks.size() < nbPictures) {
			throw new Exception("Too few tracks");
		}

		// Fewer distinct artists than nbPictures can still make pickNextTrack throw, even when
		// enough tracks remain.
		usedArtists.clear();

		GOAudioTrackItem[] next = new GOAudioTrackItem[nbPictures];
		for (int i = 0; i < nbPictures; i++) {
			next[i] = pickNextTrack(availableTracks, usedTracks, usedArtists);
		}
		currentQuestion = new QuizQuestion(next);
		// The chosen option is played, but the question becomes ready only when the playing
		// broadcast arrives.
		GOAudioTrackItem nextTrack = currentQuestion.pickNext(random);
		tryPlayingTrack(nextTrack);
	}

	/**
	 * Picks uniformly among tracks whose artist is not yet in this question, then moves the pick
	 * into usedTracks; throws when every remaining track's artist is already used.
	 */
	private GOAudioTrackItem pickNextTrack(ArrayList<GOAudioTrackItem> availableTracks, ArrayList<GOAudioTrackItem> usedTracks, ArrayList<String> usedArtists) throws Exception {
		ArrayList<GOAudioTrackItem> pickable = new ArrayList<GOAudioTrackItem>();
		for (GOAudioTrackItem t : availableTracks) {
			if (!usedArtists.contains(t.getArtistName())) {
				pickable.add(t);
			}
		}
		if (pickable.size() <= 0) {
			throw new Exception("No more tracks available");
		}
		GOAudioTrackItem next = pickable.get(random.nextInt(pickable.size()));

		availableTracks.remove(next);
		usedTracks.add(next);
		usedArtists.add(next.getArtistName());

		return next;
	}

	private void startQuestion() {
		// The ready flag makes only the first playing status notify the listener; later playing
		// statuses are ignored.
		if (currentQuestion != null && !currentQuestion.isReady()) {
			currentQuestion.markReady();
			listener.onQuestionReady(currentQuestion);
		}
	}

	private void reportProgress(int progress) {
		listener.onQuestionProgress(progress);
	}

	/**
	 * After a playback error, pickNext marks the failed option and tries another one; it returns
	 * null once all options have failed or the question is already ready, and the question is then
	 * reported as failed.
	 */
	private void playAlternateTrack() {
		GOAudioTrackItem nextTrack = null;
		if (currentQuestion != null) {
			nextTrack = currentQuestion.pickNext(random);
		}
		if (nextTrack == null) {
			listener.onCurrentQuestionFailed();
		} else {
			tryPlayingTrack(nextTrack);
		}
	}

	/**
	 * Synchronized with reset; only the first answer is scored, and later calls return the same
	 * question unchanged. A correct answer with 10 s remaining adds 40 + 2 × 10 = 60.
	 */
	public synchronized Question answerCurrentQuestion(int index, int timeRemaining) {
		if (!currentQuestion.isAnswered()) {
			currentQuestion.answer(index, timeRemaining);

			stop();
			score += currentQuestion.computeQuestionScore();
			listener.onCurrentQuestionDone();
		}
		return currentQuestion;
	}

	public Question getCurrentQuestion() {
		return currentQuestion;
	}

	public int getCurrentScore() {
		return score;
	}

	public void setListener(QuestionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only notifies the listener; it neither stops audio nor marks the question answered.
	 */
	public void timeOut() {
		listener.onCurrentQuestionDone();
	}

	/**
	 * usedArtists is left as is, because getNextQuestion clears it before building the next
	 * question.
	 */
	public synchronized void reset() {
		availableTracks.addAll(usedTracks);
		usedTracks.clear();
		currentQuestion = null;
		score = 0;
	}

	// ================================
	// audio control
	//

	public BroadcastReceiver getPlayerReceiver() {
		return playerReceiver;
	}

	private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Missing extras default to -1; a status of -1 matches no case below.
			int state = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
			int track_id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
			Bundle data = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE");

			if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action) && sessionId == track_id) {

				switch (state) {
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING: {
						// We are playing, start question
						buffering = false;
						startQuestion();
					}
					break;
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE: {
						// Idle counts as end of track only when the quiz is not paused, a question
						// exists and no alternate track is loading.
						if (!paused && currentQuestion != null && !buffering) {
							listener.onEndOfTrack();
						}
					}
					break;
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR:
						// Set before switching tracks, so the idle status that may follow the
						// error is not reported as end of track.
						buffering = true;
						playAlternateTrack();
						break;
				}
			} else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS".equals(action)
					&& sessionId == track_id) {
				// Progress arrives in milliseconds and is truncated to seconds: 12999 reports 12,
				// and 30500 becomes 30, which stops playback and ends the track; 0 is ignored.
				int progress = data.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
				if (progress != 0) {
					progress = progress / 1000;
					if (progress >= 30) {
						stop();
						listener.onEndOfTrack();
					} else {
						reportProgress(progress);
					}
				}
			}
		}
	};

	/**
	 * Pause the running quiz
	 */
    public void pause() {
        // Set before pausing, so an idle status arriving during the pause is not taken as end of
        // track.
        paused = true;
        audioManager.pause();
    }

	/**
	 * Unpause the running quiz 
	 */
    public void resume() {
		audioManager.resume();
        paused = false;
    }

	/**
	 * Stop what is currently playing
	 */
	public void stop() {
		audioManager.stop();
	}

	/**
	 * Wrapper method to try playing a given track 
	 * @param track
	 */
	public void tryPlayingTrack(GOAudioTrackItem track) {
		// The outcome is not returned; it arrives later through playerReceiver as playing, idle or
		// error broadcasts.
		audioManager.playItem(track, null, true);
	}

	/**
	 * Releases the audio manager
	 */
	public void release(Activity sherlockActivity) {
		audioManager.release(sherlockActivity);
	}
}
