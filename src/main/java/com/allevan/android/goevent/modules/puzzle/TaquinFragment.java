/*
 * Runs a 4x4 sliding-tile puzzle screen through three states kept in gameState: splash, playing
 * and won. The splash shows a welcome title, the best scores and a play button. A click may offer
 * to resume a saved game, then startGame fades the splash out. startAnimationListener and
 * boardFadeInListener chain the fade-in of the board, panels and toolbar, and the timer only
 * starts once that chain ends. While playing, board callbacks write into whichever ScorePanel is
 * activePanel; on a win, solvedAnimationListener moves the result to the left panel and records
 * best scores. The game is saved to and restored from the "goevent" shared preferences across
 * onStop and the next start.
 */
package com.allevan.android.goevent.modules.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import java.util.Locale;

/**
 * Acts as the toolbar's item listener and as the board's listener, so all time, score, move and
 * solved events from TaquinBoardView come back through this fragment.
 */
public class TaquinFragment extends GOFragment implements GCToolbar.OnToolbarItemSelectedListener, TaquinBoardView.TaquinListener{

	/**
	 * SPLASH lasts until the board fade-in ends, PLAYING is set only in boardFadeInListener, and
	 * WIN only in onGameSolved. Play clicks act only in SPLASH, while saving in onStop and
	 * onSaveInstanceState happens only in PLAYING.
	 */
	private static final int GAME_STATE_SPLASH = 1;
	private static final int GAME_STATE_PLAYING = 2;
	private static final int GAME_STATE_WIN = 3;

	private TaquinBoardView boardView;

	private RelativeLayout rootLayout;
	private ViewGroup footer;

	private TextView titleView;

	private ScorePanel rightScore;
	private ScorePanel leftScore;

	// Panel receiving live time, score and move updates
	private ScorePanel activePanel;

	private View boardFrame;
	private Button playButton;
	private ImageView solvedImage;

	private GCToolbar toolbar;

	/**
	 * Chosen in startGame from the resume dialog, then read once the splash fade-out ends to pick
	 * between restoring the saved game and starting a new one.
	 */
	private boolean restoreOnStart = false;

	private int gameState;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));

		View root = inflater.inflate(R.layout.taquin_play, container, false);
		rootLayout = (RelativeLayout) root;

		boardView = (TaquinBoardView) root.findViewById(R.id.board);
		// The board starts in the SOLVED state, so the splash shows the finished picture; tiles
		// come from the "taquin_tile_%d" drawable pattern on a 4 by 4 grid.
		boardView.init("taquin_tile_%d", 4, 4, TaquinBoardView.BoardState.SOLVED, this);
		// The layout size is taken from the board's own computed width and height, so the board
		// sets its own dimensions.
		boardView.getLayoutParams().width = boardView.width();
		boardView.getLayoutParams().height = boardView.height();

		footer = (ViewGroup) root.findViewById(R.id.footer);

		leftScore = new ScorePanel((ViewGroup) root.findViewById(R.id.left_score));
		leftScore.setVisibility(View.VISIBLE);

		rightScore = new ScorePanel((ViewGroup) root.findViewById(R.id.right_score));
		rightScore.setVisibility(View.GONE);

		// The right panel receives live values during play but stays hidden until the game starts;
		// the left panel shows best scores on the splash.
		activePanel = rightScore;

		solvedImage = (ImageView) root.findViewById(R.id.solved_image);
		boardFrame = root.findViewById(R.id.board_frame);
		GCViewUtils.setBackground(boardFrame, GOImageManager.from(getContext()).getDesignDrawable("taquin_frame"));

		playButton = (Button) root.findViewById(R.id.play_button);
		playButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		playButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("taquin_button"), null, null, null);
		GCViewUtils.setBackground(playButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		playButton.setOnClickListener(playClickListener);

		titleView = (TextView) root.findViewById(R.id.title);
		titleView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

		solvedImage.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("taquin_original"));

		// initPanels always returns SPLASH, so every newly created view opens on the splash
		// screen.
		gameState = initPanels(savedInstanceState,root);

		rootLayout.requestLayout();

		toolbar = (GCToolbar) root.findViewById(R.id.toolbar);
		createToolbarOptions(toolbar);
		toolbar.setOnItemSelectedListener(this);

		// The toolbar stays hidden on the splash and is faded in when the splash fade-out ends.
		toolbar.setVisibility(View.GONE);

		return root;
	}

	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		toolbar.addItem("gd_action_bar_refresh", R.id.action_bar_refresh,
				GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sliddingPuzzle_refresh_android));
	}

	/**
	 * Builds a plain-text share intent with a summary formatted from the active panel's values,
	 * plus a separate Facebook intent. The chooser adds the Facebook entry explicitly and is given
	 * an exclude filter policy naming the Facebook app package.
	 */
	public GOIntentChooser getSharingProvider() {
		GOTextManager textManager = GOTextManager.from(getActivity());

		String appName = textManager.getString(GOTextManager.StringKey.project_name);
		// Format arguments, in order: project name, score text, moves text, score text.
		String resume = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.sliddingPuzzle_share_short_format), appName, activePanel.getScoreView().getText(), activePanel.getMovesView().getText(), activePanel.getScoreView().getText());
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(GOTextManager.StringKey.details_share_subject_format, appName));
		shareIntent.putExtra(Intent.EXTRA_TEXT, resume);

		Intent facebookIntent = FacebookShareFragment.createFacebookSharingIntent(getContext(), textManager.getString(GOTextManager.StringKey.project_name),
				resume, null, GOAppInfo.getApplicationUrl(getContext()), null);

		GOIntentChooser chooser = new GOIntentChooser(getActivity(), shareIntent, "share_game", getMetricsViewName());
		chooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(), facebookIntent));
		chooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy("com.facebook.katana"));

		return chooser;
	}

	@Override
	public void onToolbarItemSelected(View view, int id) {
		// The share item exists only after a win: onGameSolved adds it and restartGame removes it.
		switch (id) {
			case R.id.action_bar_refresh:
				showRestartDialog();
				break;
			case R.id.action_bar_share:
				getSharingProvider().createDialog(getActivity()).show();
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only a game in progress is written to the bundle, under the same four keys used for the
		// preference save.
		if(gameState == GAME_STATE_PLAYING) {
			outState.putLong("TIME", boardView.getSeconds());
			outState.putLong("SCORE", boardView.getScore());
			outState.putInt("MOVES", boardView.getMoves());
			outState.putIntArray("BOARD", boardView.getBoardState());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fills the splash: the welcome text with the project name substituted, the play label and the
	 * best scores in the left panel.
	 */
	private int initPanels(Bundle savedInstanceState, View root) {
		GOTextManager textManager = GOTextManager.from(getContext());
		titleView.setText(String.format(Locale.US, textManager.getString(GOTextManager.StringKey.sliddingPuzzle_welcome), textManager.getString(GOTextManager.StringKey.project_name)));
		playButton.setText(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_play));

		showBestScores(leftScore);

		return GAME_STATE_SPLASH;
	}

	/**
	 * Attached to the play button's fade-out in startGame, so this runs once the splash has
	 * finished fading away.
	 */
	private Animation.AnimationListener startAnimationListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation){
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The play button is removed from the footer, not just hidden, so it cannot be pressed
			// again during this view's life.
			footer.removeView(playButton);
			titleView.setVisibility(View.GONE);
			leftScore.setVisibility(View.INVISIBLE);

			boardView.swapState(TaquinBoardView.BoardState.SOLVED, TaquinBoardView.BoardState.UNSOLVED);
			Animation boardAnimation = new AlphaAnimation(0.0f, 1.0f);
			boardAnimation.setDuration(750);
			boardAnimation.setAnimationListener(boardFadeInListener);
			// Clears the fade-out from startGame, which used fillAfter and would otherwise keep
			// the board transparent, before the fade-in starts.
			boardView.clearAnimation();
			boardView.startAnimation(boardAnimation);

			Animation scoreAnimation = createFadeAnimation(true);
			rightScore.startAnimation(scoreAnimation);
			rightScore.setScoreSectionVisibility(View.VISIBLE);
			rightScore.setVisibility(View.VISIBLE);

			Animation solvedAnimation = createFadeAnimation(true);
			solvedImage.startAnimation(solvedAnimation);
			solvedImage.setVisibility(View.VISIBLE);

			Animation boardFrameAnimation = createFadeAnimation(true);
			boardFrame.startAnimation(boardFrameAnimation);
			boardFrame.setVisibility(View.VISIBLE);

			toolbar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(createFadeAnimation(true));

			// The frame is sized to the board plus the frame's padding, so the board fits inside
			// its border.
			ViewGroup.LayoutParams lp = boardFrame.getLayoutParams();
			lp.width = boardView.getWidth() + boardFrame.getPaddingTop() + boardFrame.getPaddingBottom();
			lp.height = boardView.getHeight() + boardFrame.getPaddingLeft() + boardFrame.getPaddingRight();

			boardView.requestGameValues();

			rootLayout.requestLayout();

			// The resume choice decides restore or new game, and the saved keys are removed in
			// both cases, so a saved game is used at most once until onStop saves again.
			if(restoreOnStart)
				restoreSavedGame();
			else
				boardView.newGame();

			clearSavedGame();
		}
	};

	/**
	 * Missing keys fall back to -1 for score, time and moves, and an empty board string; all four
	 * values go to the board together.
	 */
	private void restoreSavedGame() {
		SharedPreferences preferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
		long score = preferences.getLong(GOUtils.getTaquin("SCORE"), -1);
		long seconds = preferences.getLong(GOUtils.getTaquin("TIME"), -1);
		int moves = preferences.getInt(GOUtils.getTaquin("MOVES"), -1);
		int[] boardState = parseBoardState(preferences.getString(GOUtils.getTaquin("BOARD"), ""));
		boardView.restoreBoardState(score, seconds, moves, boardState);
	}

	// Returns null when the stored board cannot be parsed
	private int[] parseBoardState(String boardState){
		// Parses a comma list into ints, for example "3,0,1" gives {3,0,1}. An empty string splits
		// into one empty element, parseInt throws, and the result is null.
		int[] state;
		try {
			String values[] = boardState.split(",");
			state = new int[values.length];
			for (int i=0; i<state.length; i++) {
				int value = Integer.parseInt(values[i]);
				state[i] = value;
			}
		}
		catch (NumberFormatException e) {
			state = null;
		}
		return state;
	}

	/**
	 * Marks the board ANIMATING for the whole fade-in. The timer starts and the state becomes
	 * PLAYING only when the fade finishes, so pausing mid-fade does not leave a game to save.
	 */
	private Animation.AnimationListener boardFadeInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			boardView.addState(TaquinBoardView.BoardState.ANIMATING);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			boardView.startTimer();
			gameState = GAME_STATE_PLAYING;
			boardView.removeState(TaquinBoardView.BoardState.ANIMATING);
			toolbar.setVisibility(View.VISIBLE);
		}

	};

	private void showBestScores(ScorePanel panel) {
		SharedPreferences preferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// A stored best score of zero, which is also the default, is treated as never solved.
		long bestScore = preferences.getLong(GOUtils.getTaquin("BEST_SCORE"), 0);
		long bestTime = preferences.getLong(GOUtils.getTaquin("BEST_TIME"), 0);
		int bestMoves = preferences.getInt(GOUtils.getTaquin("BEST_MOVES"), 0);

		if (bestScore != 0) {
			panel.setMoves(bestMoves);
			panel.setTime(bestTime);
			panel.setScore(bestScore);
			panel.setTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sliddingPuzzle_best));
		}
		else {
			panel.setTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sliddingPuzzle_never_solved));
			// With no best score, only the title is shown and the moves, time and score section is
			// hidden.
			panel.setScoreSectionVisibility(View.GONE);
		}
	}

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks outside the splash state are ignored.
			if(gameState == GAME_STATE_SPLASH) {
				if (hasSavedGame()) {
					showResumeDialog();
				} else {
					startGame(false);
				}
			}
		}
	};

	/**
	 * The BOARD key alone marks a saved game; saveGame and clearSavedGame always write or remove
	 * it together with the other three keys.
	 */
	private boolean hasSavedGame() {
		Activity activity = getActivity();
		SharedPreferences preferences = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		return preferences.contains(GOUtils.getTaquin("BOARD"));
	}

	/**
	 * The dialog cannot be cancelled, so the player must choose: yes restores the saved game and
	 * no starts fresh. The saved keys are cleared either way once the start animation ends.
	 */
	private void showResumeDialog() {
		GOTextManager textManager = GOTextManager.from(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setMessage(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_continue_android))
				.setCancelable(false)
				.setPositiveButton(textManager.getString(GOTextManager.StringKey.generic_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						startGame(true);
					}
				})
				.setNegativeButton(textManager.getString(GOTextManager.StringKey.generic_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startGame(false);
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fades out the play button, left panel, title and board. Only the play button's animation
	 * carries startAnimationListener, which continues the start sequence. Metrics get a start
	 * event and a play timing begins under "game_slidingpuzzle".
	 */
	private void startGame(boolean restore) {
		this.restoreOnStart = restore;
		Animation playButtonAnimation = createFadeAnimation(false);
		playButtonAnimation.setAnimationListener(startAnimationListener);
		playButton.startAnimation(playButtonAnimation);

		Animation scoreAnimation = createFadeAnimation(false);
		leftScore.startAnimation(scoreAnimation);

		Animation titleAnimation = createFadeAnimation(false);
		titleView.startAnimation(titleAnimation);

		Animation boardAnimation = createFadeAnimation(false);
		boardView.startAnimation(boardAnimation);

		GOMetricsManager.from(getActivity()).sendEvent(String.format(Locale.US, "game_%s", "slidingpuzzle"), "start", null, null);
		GOMetricsManager.from(getActivity()).startTiming(String.format(Locale.US, "game_%s", "slidingpuzzle"), "play", null);
	}

	/**
	 * Every fade lasts 750 ms and uses fillAfter, so a fade-out leaves its view transparent until
	 * clearAnimation is called on it.
	 */
	private AlphaAnimation createFadeAnimation(boolean visible) {
		AlphaAnimation animation;
		if(visible) {
			animation = new AlphaAnimation(0.0f, 1.0f);
		}
		else {
			animation = new AlphaAnimation(1.0f, 0.0f);
		}
		animation.setDuration(750);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Removes only the four saved-game keys, leaving the best-score keys in place; commit writes
	 * them synchronously.
	 */
	private void clearSavedGame() {
		Activity activity = getActivity();
		SharedPreferences preferences = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(GOUtils.getTaquin("BOARD"));
		editor.remove(GOUtils.getTaquin("MOVES"));
		editor.remove(GOUtils.getTaquin("SCORE"));
		editor.remove(GOUtils.getTaquin("TIME"));
		editor.commit();
	}

	/**
	 * The timer is stopped as the dialog opens. Yes restarts the game; no resumes the timer unless
	 * the game was already won, so a solved game's time stays frozen.
	 */
	private void showRestartDialog() {
		GOTextManager textManager = GOTextManager.from(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_restart).concat("?"))
			.setCancelable(false)
			.setPositiveButton(textManager.getString(GOTextManager.StringKey.generic_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel(); 
					restartGame();
				}
			})
			.setNegativeButton(textManager.getString(GOTextManager.StringKey.generic_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (gameState != GAME_STATE_WIN)
						boardView.startTimer();
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();

		boardView.stopTimer(); 
	}
	
	/**
	 * Clears every fillAfter fade first so earlier fade-outs no longer hide views. A new game then
	 * starts with the right panel as the live panel. The share item is removed, and the play
	 * timing is stopped and restarted with a fresh start event.
	 */
	private void restartGame() {
		stopAnimations();
		
		boardView.newGame();
		boardView.requestGameValues();

		leftScore.setVisibility(View.INVISIBLE);
		activePanel = rightScore;

		activePanel.setTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sliddingPuzzle_result));
		solvedImage.setVisibility(View.VISIBLE);
		rightScore.setTitle("");

		// getActivity can be null when the fragment is detached, hence the check before
		// invalidating the options menu.
		if (getActivity() != null) getActivity().invalidateOptionsMenu();

		titleView.setVisibility(View.GONE);
		footer.requestLayout();

		toolbar.removeItemById(R.id.action_bar_share);

		GOMetricsManager.from(getActivity()).stopTiming(String.format(Locale.US, "game_%s", "slidingpuzzle"), "play", null);
		GOMetricsManager.from(getActivity()).sendEvent(String.format(Locale.US, "game_%s", "slidingpuzzle"), "start", null, null);
		GOMetricsManager.from(getActivity()).startTiming(String.format(Locale.US, "game_%s", "slidingpuzzle"), "play", null);
	}
	
	/**
	 * Pausing stops all fades and the board timer; onResume restarts the timer only for an
	 * unsolved board.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopAnimations();
		boardView.stopTimer();
	}

	private void stopAnimations() {
		boardView.clearAnimation();
		titleView.clearAnimation();
		leftScore.clearAnimation();
		rightScore.clearAnimation();
		solvedImage.clearAnimation();
		boardFrame.clearAnimation();
		playButton.clearAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An unsolved board means a game is under way, so the timer resumes and the left panel
		// stays hidden.
		if (boardView.isUnsolved()) {
			boardView.startTimer();
			leftScore.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onGameSolved() {
		gameState = GAME_STATE_WIN;
		boardView.stopTimer();
		boardView.addState(TaquinBoardView.BoardState.WIN);
		leftScore.setTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.sliddingPuzzle_result));
		leftScore.setScoreSectionVisibility(View.VISIBLE);

		AlphaAnimation animation = createFadeAnimation(false);
		animation.setAnimationListener(solvedAnimationListener);

		solvedImage.startAnimation(animation);

		Animation scoreAnimation = createFadeAnimation(false);
		rightScore.startAnimation(scoreAnimation);

		toolbar.addItem("gd_action_bar_share", R.id.action_bar_share,
				GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_share));

		GOMetricsManager.from(getActivity()).sendEvent(String.format(Locale.US, "game_%s", "slidingpuzzle"), "complete", null, null);

		stopGameTimer();
	}

	private Animation.AnimationListener solvedAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			GOTextManager textManager = GOTextManager.from(getContext());
			solvedImage.setVisibility(View.GONE);
			AlphaAnimation scoreAnimation = createFadeAnimation(true);
			leftScore.setVisibility(View.VISIBLE);
			leftScore.startAnimation(scoreAnimation);

			titleView.setVisibility(View.VISIBLE);
			titleView.setText(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_win));

			AlphaAnimation animation2 = createFadeAnimation(true);
			titleView.startAnimation(animation2);

			leftScore.setTitle(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_result));

			Animation rightScoreAnimation = createFadeAnimation(true);
			rightScore.startAnimation(rightScoreAnimation);

			// The live panel switches to the left one before the board is asked for its values, so
			// updates from here on fill the result panel and not the best-score panel.
			activePanel = leftScore;

			boardView.requestGameValues();
			updateBestScores(rightScore);

			rightScore.setTitle(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_best));
			rightScore.setScoreSectionVisibility(View.VISIBLE);
		}
	};

	private void stopGameTimer() {
		GOMetricsManager.from(getActivity()).stopTiming(String.format(Locale.US, "game_%s", "slidingpuzzle"), "play", null);
	}

	/**
	 * Defaults of MIN_VALUE make the first win always count as a new best. Ties also replace the
	 * record, for example a stored 500 and a new 500 store this game's time and moves. Time and
	 * moves are saved with the best score, not compared separately.
	 */
	private void updateBestScores(ScorePanel scorePanel) {
		SharedPreferences preferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
		long bestTime = preferences.getLong(GOUtils.getTaquin("BEST_TIME"), Long.MIN_VALUE);
		long bestScore = preferences.getLong(GOUtils.getTaquin("BEST_SCORE"), Long.MIN_VALUE);
		int bestMoves = preferences.getInt(GOUtils.getTaquin("BEST_MOVES"), Integer.MIN_VALUE);

		if (boardView.getScore() >= bestScore) {
			bestScore = boardView.getScore();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(GOUtils.getTaquin("BEST_SCORE"), bestScore);
			
			bestTime = boardView.getSeconds();
			editor.putLong(GOUtils.getTaquin("BEST_TIME"), bestTime);
			
			bestMoves = boardView.getMoves();
			editor.putInt(GOUtils.getTaquin("BEST_MOVES"), bestMoves);
			editor.commit();
		}

		// The panel shows either the stored record or the one just written.
		scorePanel.setMoves(bestMoves);
		scorePanel.setScore(bestScore);
		scorePanel.setTime(bestTime);
	}

	@Override
	public void onTimeUpdate(long value) {
		activePanel.setTime(value);
	}

	@Override
	public void onScoreUpdate(long value) {
		activePanel.setScore(value);
	}

	@Override
	public void onMoveUpdate(int value) {
		activePanel.setMoves(value);
	}

	@Override
	public void onStop() {
		if(gameState == GAME_STATE_PLAYING) {
			saveGame();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the play timing on destroy as well, covering a screen left mid-game.
		stopGameTimer();
	}

	/**
	 * Writes score, time, moves and the serialized board in one commit, matching the keys read by
	 * restoreSavedGame and checked by hasSavedGame.
	 */
	private void saveGame() {
		Activity activity = getActivity();
		SharedPreferences preferences = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(GOUtils.getTaquin("SCORE"), boardView.getScore());
		editor.putLong(GOUtils.getTaquin("TIME"), boardView.getSeconds());
		editor.putInt(GOUtils.getTaquin("MOVES"), boardView.getMoves());
		editor.putString(GOUtils.getTaquin("BOARD"), serializeBoard());
		editor.commit();
	}

	/**
	 * Joins the board values with commas and no trailing separator, for example {3,0,1} gives
	 * "3,0,1"; an empty array gives "".
	 */
	private String serializeBoard() {
		int[] board = boardView.getBoardState();
		StringBuilder builder = new StringBuilder();
		String glue = "";
		for(int i=0; i<board.length; i++) {
			builder.append(glue);
			glue = ",";
			builder.append(String.valueOf(board[i]));
		}
		return builder.toString();
	}
	
	/**
	 * Wraps one score layout with a title, moves, time and score value views and their labels;
	 * labels and text colours are set once in the constructor.
	 */
	private static class ScorePanel {
		private ViewGroup root;
		private TextView movesView;
		private TextView timeView;
		private TextView scoreView;
		private TextView titleView;
		
		public ScorePanel(ViewGroup root) {
			this.root = root;

			GOTextManager textManager = GOTextManager.from(root.getContext());

			titleView = (TextView) root.findViewById(R.id.title);
			((TextView)root.findViewById(R.id.wording_moves)).setText(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_moves));
			((TextView)root.findViewById(R.id.wording_score)).setText(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_score));
			((TextView)root.findViewById(R.id.wording_time)).setText(textManager.getString(GOTextManager.StringKey.sliddingPuzzle_time));
			movesView = (TextView) root.findViewById(R.id.value_moves);
			timeView = (TextView) root.findViewById(R.id.value_time);
			scoreView = (TextView) root.findViewById(R.id.value_score);

			((TextView)root.findViewById(R.id.wording_moves)).setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
			((TextView)root.findViewById(R.id.wording_score)).setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
			((TextView)root.findViewById(R.id.wording_time)).setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
			movesView.setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
			timeView.setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
			scoreView.setTextColor(GOColorManager.from(root.getContext()).getColor("list_cell_text"));
		}
		
		public TextView getScoreView() {
			return scoreView;
		}
		public TextView getMovesView() {
			return movesView;
		}
		public void setVisibility(int visiblity) {
			root.setVisibility(visiblity);
		}
		public void startAnimation(Animation animation) {
			root.startAnimation(animation);
		}
		public void clearAnimation() {
			root.clearAnimation();
		}
		
		private void setTitle(String title){
			titleView.setText(title);
		}
		
		private void setScore(long value) {
			scoreView.setText(String.valueOf(value));
		}

		private void setMoves(int value) {
			movesView.setText(String.valueOf(value));
		}

		private void setTime(long value) {
			// Turns seconds into minutes and two-digit seconds without capping minutes: 125 gives
			// "2:05" and 3725 gives "62:05".
			timeView.setText(String.format(Locale.US, "%d:%02d", value / 60, value % 60));
		}

		/**
		 * The score section is looked up on each call rather than kept in a field.
		 */
		private void setScoreSectionVisibility(int visibility) {
			root.findViewById(R.id.score_section).setVisibility(visibility);
		}
	}
	
	@Override
	public String getMetricsViewName() {
		return String.format(Locale.US, "/game/%s", "slidingpuzzle");
	}
}
