package com.allevan.android.goevent.modules.puzzle;

import static com.allevan.android.goevent.AppRun.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the sliding puzzle's board that SlidingPuzzleTest's game doesn't meet: a saved board that is not
 * whole, the score down to zero.
 * The board's clock (System.currentTimeMillis) runs on the test's clock: its package is instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.allevan.android.goevent.modules.puzzle")
public class TaquinBoardViewTest implements TaquinBoardView.TaquinListener {

	private TaquinBoardView board;
	private int moves;
	private long time;
	private long score;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		board = new TaquinBoardView(activity);
		board.init("taquin_tile_%d", 4, 4, TaquinBoardView.BoardState.SOLVED, this);
		activity.setContentView(board);
		idleFor(100);
		board.swapState(TaquinBoardView.BoardState.SOLVED, TaquinBoardView.BoardState.UNSOLVED);
	}

	/** The score drops by one a move and by one every four seconds, down to zero; the clock counts whole seconds. */
	@Test
	public void scoreFallsWithMovesAndTime() throws Exception {
		board.restoreBoardState(1000, 0, 0, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15});
		tap(13);
		tap(15);
		assertEquals(3, moves);
		board.startTimer();
		idleFor(40000);
		assertEquals(40, time);
		assertEquals(1000 - 10 - 3, score);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4000)); // at once (AppRun's steps would take minutes)
		assertEquals(0, score);
		board.stopTimer();
		assertEquals(4040, board.getSeconds());
	}

	/** A saved game is taken back only whole: its score, time and moves, and a tile for each square. */
	@Test
	public void restoreTakesOnlyAWholeSavedGame() {
		int[] solved = board.getBoardState();
		board.restoreBoardState(900, 60, 12, new int[] {1, 2, 3, 0});
		board.restoreBoardState(-1, 60, 12, new int[] {2, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0});
		assertArrayEquals(solved, board.getBoardState());
		assertEquals(0, board.getMoves());

		board.restoreBoardState(900, 60, 12, new int[] {2, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0});
		assertArrayEquals(new int[] {2, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0}, board.getBoardState());
		assertEquals(12, board.getMoves());
		assertEquals(60, board.getSeconds());
		assertEquals(900, board.getScore());
	}

	private void tap(int index) throws Exception {
		SlidingPuzzleTest.tap(board, index);
		idleFor(500);
	}

	@Override
	public void onGameSolved() {
	}

	@Override
	public void onMoveUpdate(int moves) {
		this.moves = moves;
	}

	@Override
	public void onTimeUpdate(long time) {
		this.time = time;
	}

	@Override
	public void onScoreUpdate(long score) {
		this.score = score;
	}
}
