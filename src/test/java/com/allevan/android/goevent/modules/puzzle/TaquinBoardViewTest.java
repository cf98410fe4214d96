package com.allevan.android.goevent.modules.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.allevan.android.goevent.modules.GamesPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the sliding puzzle's board: which taps move which tiles, what a saved board must hold, the score.
 * The board's clock (System.currentTimeMillis) runs on the test's clock: its package is instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.allevan.android.goevent.modules.puzzle")
public class TaquinBoardViewTest implements TaquinBoardView.TaquinListener {

	private TaquinBoardView board;
	private int solvedCount;
	private int moves;
	private long time;
	private long score;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		board = new TaquinBoardView(activity);
		board.init("taquin_tile_%d", 4, 4, TaquinBoardView.BoardState.SOLVED, this);
		activity.setContentView(board);
		GamesPage.settle(100);
		board.swapState(TaquinBoardView.BoardState.SOLVED, TaquinBoardView.BoardState.UNSOLVED);
	}

	/**
	 * A tap on a tile in the gap's row or column slides it and the tiles between it and the gap, each one a move, in
	 * all four directions; a tap on a tile out of line moves nothing; and no move wins until every tile is back.
	 */
	@Test
	public void tapSlidesTheTilesBetweenTheTileAndTheGap() {
		board.restoreBoardState(1000, 0, 0, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 13, 14, 15});

		tap(14);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15}, board.getBoardState());
		tap(2);
		assertArrayEquals(new int[] {1, 2, 0, 4, 5, 6, 3, 8, 9, 10, 7, 12, 13, 14, 11, 15}, board.getBoardState());
		tap(0);
		tap(8);
		assertArrayEquals(new int[] {5, 1, 2, 4, 9, 6, 3, 8, 0, 10, 7, 12, 13, 14, 11, 15}, board.getBoardState());
		tap(5);
		assertArrayEquals(new int[] {5, 1, 2, 4, 9, 6, 3, 8, 0, 10, 7, 12, 13, 14, 11, 15}, board.getBoardState());
		assertEquals(9, moves);
		assertEquals(9, board.getMoves());
		assertEquals(0, solvedCount);
	}

	/** The score drops by one a move and by one every four seconds, down to zero; the clock counts whole seconds. */
	@Test
	public void scoreFallsWithMovesAndTime() {
		board.restoreBoardState(1000, 0, 0, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15});
		tap(13);
		tap(15);
		assertEquals(3, moves);
		board.startTimer();
		GamesPage.settle(40000);
		assertEquals(40, time);
		assertEquals(1000 - 10 - 3, score);

		GamesPage.settle(4000000);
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

	private void tap(int index) {
		SlidingPuzzleTest.tap(board, index);
		GamesPage.settle(500);
	}

	@Override
	public void onGameSolved() {
		solvedCount++;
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
