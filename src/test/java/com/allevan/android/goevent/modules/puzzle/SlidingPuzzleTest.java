package com.allevan.android.goevent.modules.puzzle;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The board's clock (System.currentTimeMillis) runs on the test's clock: its package is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.allevan.android.goevent.modules.puzzle")
public class SlidingPuzzleTest {

	/**
	 * From the games page's link: Play shuffles the board, a tap slides a tile into the gap and counts a move, and
	 * leaving keeps the game. A game saved one move from the end is continued, and its last move wins it: the result
	 * and the best time, moves and score are kept.
	 */
	@Test
	public void playSaveContinueAndWin() throws Exception {
		ActivityController<Activity> controller = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/taquin"));
		Activity activity = controller.get();
		View root = screen(activity).getView();
		TaquinBoardView board = (TaquinBoardView) root.findViewById(R.id.board);
		assertEquals("The Samplefest puzzle", text(root, R.id.title));
		assertEquals("Solve the puzzle as fast as you can.", text(root.findViewById(R.id.left_score), R.id.title));

		root.findViewById(R.id.play_button).performClick();
		idleFor(2000);
		assertTrue(board.isUnsolved());
		int[] shuffled = board.getBoardState();
		assertFalse(Arrays.toString(shuffled), Arrays.equals(solved(), shuffled));

		int gap = indexOf(shuffled, 0);
		int tile = gap % 4 > 0 ? gap - 1 : gap + 1;
		tap(board, tile);
		idleFor(500);
		assertEquals(shuffled[tile], board.getBoardState()[gap]);
		assertEquals(0, board.getBoardState()[tile]);
		assertEquals("1", text(root.findViewById(R.id.right_score), R.id.value_moves));

		controller.pause().stop();
		SharedPreferences preferences = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		assertEquals(join(board.getBoardState()), preferences.getString(GOUtils.getTaquin("BOARD"), null));
		assertEquals(1, preferences.getInt(GOUtils.getTaquin("MOVES"), -1));
		controller.destroy();

		int[] lastMove = solved();
		lastMove[14] = 0;
		lastMove[15] = 15;
		preferences.edit().putString(GOUtils.getTaquin("BOARD"), join(lastMove)).putInt(GOUtils.getTaquin("MOVES"), 41)
				.putLong(GOUtils.getTaquin("TIME"), 95).putLong(GOUtils.getTaquin("SCORE"), 936).commit();
		activity = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/taquin")).get();
		root = screen(activity).getView();
		board = (TaquinBoardView) root.findViewById(R.id.board);
		root.findViewById(R.id.play_button).performClick();
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Continue the current game?", org.robolectric.Shadows.shadowOf(resume).getMessage().toString());
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(2000);
		assertTrue(Arrays.equals(lastMove, board.getBoardState()));
		assertFalse(preferences.contains(GOUtils.getTaquin("BOARD")));

		tap(board, 15);
		idleFor(2000);
		assertTrue(Arrays.equals(solved(), board.getBoardState()));
		assertFalse(board.isUnsolved());
		assertEquals("You won!", text(root, R.id.title));
		assertEquals(42, preferences.getInt(GOUtils.getTaquin("BEST_MOVES"), -1));
		long time = preferences.getLong(GOUtils.getTaquin("BEST_TIME"), -1);
		assertTrue(String.valueOf(time), time >= 95 && time < 100);
		assertEquals(1000 - time / 4 - 42, preferences.getLong(GOUtils.getTaquin("BEST_SCORE"), -1));
		assertEquals("42", text(root.findViewById(R.id.right_score), R.id.value_moves));
		assertEquals(String.format("1:%02d", time - 60), text(root.findViewById(R.id.right_score), R.id.value_time));
	}

	static int[] solved() {
		int[] board = new int[16];
		for (int i = 0; i < 15; i++) {
			board[i] = i + 1;
		}
		return board;
	}

	static void tap(TaquinBoardView board, int index) {
		float size = board.getWidth() / 4f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (index % 4 + 0.5f) * size, (index / 4 + 0.5f) * size, 0);
		board.dispatchTouchEvent(down);
		down.recycle();
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private static String join(int[] board) {
		StringBuilder text = new StringBuilder();
		for (int value : board) {
			text.append(text.length() == 0 ? "" : ",").append(value);
		}
		return text.toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
