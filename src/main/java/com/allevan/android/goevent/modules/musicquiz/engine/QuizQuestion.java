/*
 * Holds one question: the candidate tracks, the index playing as the correct answer (responses[0])
 * and the player's choice (responses[1]), both -1 until set. usedMask records options whose
 * playback failed, one bit per index, so pickNext never repeats an option, and nothing is picked
 * once the question is ready.
 */
package com.allevan.android.goevent.modules.musicquiz.engine;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.musicquiz.Question;

import java.util.Random;

class QuizQuestion implements Question {

	private int[] responses = new int[] { -1, -1 };
	private int usedMask = 0;
	private int answerDelay = 0;

	private boolean ready = false;
	private boolean answered = false;

	private final GOAudioTrackItem[] answers;
	private final int size;

	public QuizQuestion(GOAudioTrackItem[] next) {
		this.answers = next;
		this.size = next.length;
	}

	@Override
	public GOAudioTrackItem getAnswer(int index) {
		return index >= 0 && index < size ? answers[index] : null;
	}

	public void answer(int index, int timeRemaining) {
		if (!answered) {
			answered = true;
			responses[1] = index;
			answerDelay = timeRemaining;
		}
	}

	@Override
	public boolean isAnswered() {
		return answered;
	}

	@Override
	public int computeQuestionScore() {
		answered = true;
		int score = 0;
		if (responses[1] == responses[0]) {
			// A correct answer with 15 s remaining scores 40 + 30 = 70; a wrong one scores 0.
			score = 40 + 2 * answerDelay;
		}
		return score;
	}

	public GOAudioTrackItem pickNext(Random random) {
		if (!ready) {
			if (responses[0] != -1) {
				// A previously picked index being replaced means its track failed, so it is
				// excluded from now on.
				usedMask |= 1 << responses[0];
			}
			int count = bitCount(usedMask);

			if (count != size) {
				responses[0] = pickIndex(random, size, usedMask, count);
				return answers[responses[0]];
			}
		}
		return null;
	}

	/**
	 * Each pass clears the lowest set bit, so the loop runs once per set bit.
	 */
	public static int bitCount(int x) {
		int count = 0;
		while (x != 0) {
			x = x & (x - 1);
			++count;
		}
		return count;
	}

	/**
	 * Draws among the free indexes, then skips past used bits. With size 4 and mask 0b0010, a draw
	 * of 1 passes set bit 1 and returns 2, while a draw of 0 returns 0.
	 */
	private int pickIndex(Random random, int size, int mask, int count) {
		int nb = random.nextInt(size - count);
		for (int i = 0; i < size && nb >= i; i++) {
			if ((mask & (1 << i)) != 0) {
				nb++;
			}
		}
		return nb;
	}

	@Override
	public int[] getResponseTab() {
		return new int[] { responses[0], responses[1] };
	}

	public void markReady() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}
}
