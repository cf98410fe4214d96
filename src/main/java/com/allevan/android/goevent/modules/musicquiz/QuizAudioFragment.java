/*
 * Runs a timed music quiz screen. The track list arrives through onShowData, which builds a
 * QuizAudioEngine and shows the welcome screen. The game then runs through TOTAL_TRACK_IN_GAME
 * questions of four artist choices each, and ends on a score screen. The int field state drives
 * it, and updateState is the single place that maps each state to view visibility, cover content
 * and animations. Three sources feed that machine: the engine's QuestionListener callbacks
 * (question ready, progress, end of track), the button and cover click listeners, and the
 * lifecycle methods. They all share the fields state, questionIndex and countdown. The views field
 * is null between onDestroyView and the next onCreateView, and onCreateView replays the stored
 * state so a rebuilt view matches the game.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOTwitterSharing;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.musicquiz.engine.QuizAudioEngine;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Quiz screen built on the audio player fragment base; it receives QuestionListener callbacks from
 * its engine and acts as a result receiver. Its methods expect a prior animated onShowLoading,
 * because onShowData only builds the engine while state is still STATE_LOADING.
 */
public class QuizAudioFragment extends GOAudioPlayerFragment implements GCDetachableResultReceiver.Receiver, QuestionListener {

    private static final String TAG = QuizAudioFragment.class.getName();

    /**
     * Number of artist choices per question. It sizes every ViewHolder array and is passed to
     * engine.getNextQuestion. The layout has exactly four artist slots wired by hand in
     * onCreateView, so a different value needs matching views.
     */
    public static final int NUMBER_OF_RESPONSES = 4;
    /**
     * Questions per game. The Next button moves to STATE_SCORE once questionIndex reaches this
     * value, and it is the denominator of the "n/6" counter.
     */
    public static final int TOTAL_TRACK_IN_GAME = 6;
    /**
     * Starting value of the per-question countdown. onQuestionProgress subtracts the engine's
     * reported progress from it, and the countdown view's progress shows the part already used.
     */
    public static final int TIME_TO_PLAY = 30;
    /**
     * Argument key for the quiz URL. It selects the track provider and also gives the audio
     * session ID passed to the engine, so the fragment needs arguments holding it.
     */
    public static final String ARGS_URL = "com.allevan.android.goevent.quizaudio.engine.URL";

    /**
     * Screen states handled by updateState; -1 is the initial value before any setState. A normal
     * game goes LOADING, WELCOME, BLANK_QUESTION_LOADED, READY_TO_PLAY, then QUESTION_GOOD or
     * QUESTION_WRONG. Each later question goes through BLANK_QUESTION_DONE and READY_TO_PLAY
     * again, and the game ends at SCORE.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_WELCOME = 1;
    private static final int STATE_BLANK_QUESTION_LOADED = 2;
    private static final int STATE_READY_TO_PLAY = 3;
    private static final int STATE_QUESTION_WRONG = 4;
    private static final int STATE_QUESTION_GOOD = 5;
    private static final int STATE_BLANK_QUESTION = 6;
    private static final int STATE_BLANK_QUESTION_DONE = 7;
    private static final int STATE_SCORE = 8;

    /**
     * Lazily resolved by getTrackProvider and may stay null; onCreateView reads the field directly
     * to decide whether to show the error view.
     */
    private QuizAudioTrackProvider trackProvider;

    /**
     * Null until onShowData builds it and set back to null in onDestroy, which is why the
     * lifecycle methods check it first.
     */
    private QuizAudioEngine engine;

    /**
     * Null before onCreateView and after onDestroyView; updateState skips all drawing while it is
     * null.
     */
    private ViewHolder views;

    /**
     * Looked up once and kept across view recreations; used for a one-second vibration on a wrong
     * pick.
     */
    private Vibrator vibrator;

    /**
     * Written by updateState even when no view exists, so the next onCreateView can redraw the
     * same screen from it.
     */
    private int state = -1;
    /**
     * Set in onPause only when an engine exists; onResume reads it to decide whether to resume
     * playback and then clears it.
     */
    private boolean paused = false;

    /**
     * Time left on the current question. It is reset to TIME_TO_PLAY when a question is ready,
     * never goes below 0, and is forced to 0 at end of track. Its value at the moment of a tap is
     * sent to the engine with the answer.
     */
    private int countdown = TIME_TO_PLAY;

    /**
     * Zero-based index of the current question; the on-screen counter shows it plus one.
     */
    private int questionIndex = 0;

    /**
     * The holder lives as long as the fragment, but initAnimations refills it on every
     * onCreateView.
     */
    private Animations animations = new Animations();

    /**
     * Animation objects reused across states; one instance is started on all four artist layouts
     * at once.
     */
    private class Animations {

        private Animation bottomTextAnimation;
        private Animation topTextAnimation;
        private Animation scaleUpAnimation;
        private Animation scaleDownAnimation;
        private Animation slideAnimation;
        private Animation alphaAnimation;
        private Animation artistInAnimation;
        private Animation artistOutAnimation;

    }

    /**
     * Returns the cached provider or asks QuizAudioTrackProvider for one. A null result is not
     * cached, so each call retries the lookup.
     */
    private QuizAudioTrackProvider getTrackProvider() {
        if (trackProvider != null) {
            return trackProvider;
        } else {

            // Needs non-null arguments; the URL string under ARGS_URL selects the provider.
            trackProvider = QuizAudioTrackProvider.providerForUrl(getArguments().getString(ARGS_URL));
            return trackProvider;
        }

    }

    /**
     * Returns null when no provider exists. The getTrackProvider call here is also what first
     * fills trackProvider during onCreateView.
     */
    public Drawable getImageLogo(Context context){
        return getTrackProvider() != null ? GOImageManager.from(context).getDesignDrawable(trackProvider.getImageLogo()) : null;
    }

    /**
     * Lets the screen turn off again and pauses audio only if a quiz track is actually playing;
     * paused is recorded whenever an engine exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (engine != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            paused = true;
            if (engine.isPlayingQuiz()){
                engine.pause();
            }
        }
    }


    /**
     * Restores keep-screen-on and reconciles playback with the state the screen was left in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (engine != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On a question-related screen with no track playing, the track ended while in the
            // background. In that case the player is released and the end is handled as usual,
            // which marks an unanswered question as a timeout.
            if (!engine.isPlayingQuiz() && (state == STATE_READY_TO_PLAY || state == STATE_BLANK_QUESTION_DONE || state == STATE_BLANK_QUESTION_LOADED)) {
                engine.release(getActivity());
                onEndOfTrack();
            } else if (paused && (state == STATE_READY_TO_PLAY || state == STATE_BLANK_QUESTION_DONE || state == STATE_BLANK_QUESTION_LOADED)) {
                // Only resumes audio that onPause paused, and only while the screen is still on
                // one of those question states.
                engine.resume();
            }
            // Cleared in both branches so a later onResume without a matching onPause does not
            // resume again.
            paused = false;
        }
    }

    /**
     * Tears down in order: disconnect the player receiver connected in onShowData, stop any quiz
     * audio, then drop the engine. The play timing is closed as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            // Must run before engine is set to null, since the receiver comes from the engine.
            disconnect(engine.getPlayerReceiver());
            if (engine.isPlayingQuiz()) {
                engine.stop();
            }
            engine = null;
        }
        stopGameTiming();
    }

    /**
     * Ends the "play" timing that the welcome button starts, under category "game_audioquiz"; it
     * is called both on the score screen and in onDestroy.
     */
    private void stopGameTiming() {

        GOMetricsManager.from(getActivity()).stopTiming(
                String.format(Locale.US, "game_%s", "audioquiz"),
                "play",
                null);
    }

    /**
     * Called from the retry button: goes back to the first question and resets the engine. The
     * welcome branch of updateState sets the shown score back to 0.
     */
    private void restartGame() {
        questionIndex = 0;
        engine.reset();
        setState(STATE_WELCOME);
    }


    /**
     * Builds the animations from the current context and resources, so it runs on every
     * onCreateView before updateState may start any of them.
     */
    private void initAnimations() {

        // Moves the welcome texts down by a dimension-defined distance over one second with an
        // overshoot curve. fillAfter keeps them at the end position until the welcome state clears
        // the animation.
        animations.bottomTextAnimation = new TranslateAnimation(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_bottom_text));
        animations.bottomTextAnimation.setDuration(1000);
        animations.bottomTextAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.bottomTextAnimation.setFillAfter(true);

        animations.topTextAnimation = new TranslateAnimation(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_top_text));
        animations.topTextAnimation.setDuration(1000);
        animations.topTextAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.topTextAnimation.setFillAfter(true);

        // Scales the layout around its centre to 110 percent or 90 percent in half a second. The
        // picked or correct cover grows and the others shrink, and fillAfter holds the result
        // until the covers are cleared.
        animations.scaleUpAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animations.scaleUpAnimation.setDuration(500);
        animations.scaleUpAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.scaleUpAnimation.setFillAfter(true);

        animations.scaleDownAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animations.scaleDownAnimation.setDuration(500);
        animations.scaleDownAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.scaleDownAnimation.setFillAfter(true);

        // Fades the points text in for one second, then reverses once, for two seconds in all.
        // With fillAfter the text is left at alpha 0 after the reverse pass.
        animations.alphaAnimation = new AlphaAnimation(0, 1);
        animations.alphaAnimation.setDuration(1000);
        animations.alphaAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        animations.alphaAnimation.setRepeatMode(Animation.REVERSE);
        animations.alphaAnimation.setRepeatCount(1);
        animations.alphaAnimation.setFillAfter(true);

        animations.slideAnimation = new TranslateAnimation(0, 0, 100f, 0);
        animations.slideAnimation.setDuration(1000);

        // The cover entry and exit animations come from XML resources. Only the exit one holds its
        // end frame, because the covers stay VISIBLE during STATE_BLANK_QUESTION_DONE while the
        // next question loads.
        animations.artistInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_in_quiz);
        animations.artistOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_out_quiz);
        animations.artistOutAnimation.setFillAfter(true);
    }

    /**
     * Inflates and styles the layout and wires every listener. It ends by replaying the stored
     * state and the engine's current question, so a view rebuilt while the fragment lives shows
     * the same step of the game.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }

        GOTextManager textManager = GOTextManager.from(getContext());

        // Must precede the final updateState call, which may start these animations.
        initAnimations();
        views = new ViewHolder();
        views.root = (FrameLayout) inflater.inflate(R.layout.musicquiz, container, false);

        // Picks the background from the stored state, so a rebuilt view gets white during
        // questions and the general color otherwise.
        updateBackground();

        views.statefulView = (StatefulView) views.root.findViewById(R.id.stateful_view);
        views.statefulView.setErrorImageResource("design_general_empty");
        views.statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.quiz_error));

        views.gameLayout = views.root.findViewById(R.id.quiz_game);
        views.scoreLayout = views.root.findViewById(R.id.game_score);

        // Hides the error view only on a first creation. On a restore its visibility is left as
        // is, and updateState or showError below set it as needed.
        if (savedInstanceState == null) {
            views.statefulView.setVisibility(View.GONE);
        }

        views.bottomText = ((TextView) views.root.findViewById(R.id.quiz_text_bottom));
        views.bottomText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        // Two-line footer, start prompt then quiz title. Only the part after the newline is
        // enlarged 1.6 times and given the title color.
        String footerText = String.format("%s\n%s", textManager.getString(GOTextManager.StringKey.quiz_start), textManager.getString(GOTextManager.StringKey.quiz_title));
        SpannableString spannableString = new SpannableString(footerText);
        // With a first line "Start" and a title "Quiz", middle is 5 and the spans cover 6 to 10.
        // An empty first line gives 0 and leaves the text unstyled. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        int middle = footerText.indexOf("\n");

        if (middle > 0) {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.6f);
            spannableString.setSpan(relativeSizeSpan, middle + 1, footerText.length(), 33);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(GOColorManager.from(getContext()).getColor("list_cell_title"));
            spannableString.setSpan(foregroundColorSpan, middle + 1, footerText.length(), 33);
        }

        views.bottomText.setText(spannableString);

        views.topText = (TextView) views.root.findViewById(R.id.quiz_text_top);
        views.topText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        views.topText.setText(String.format(Locale.US, textManager.getString(GOTextManager.StringKey.quiz_welcome), textManager.getString(GOTextManager.StringKey.project_name)));
        // Puts the provider logo under the welcome text; a null drawable simply leaves that side
        // empty.
        views.topText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getImageLogo(getContext()));

        views.startLayout = (FrameLayout) views.root.findViewById(R.id.quiz_start_layout);

        ((ImageView) views.startLayout.findViewById(R.id.quiz_welcome_button_background)).setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_welcome_button_background"));
        // Start button: logs the start event, begins play timing, asks the engine for the first
        // question and switches to the white loading look. The button is only visible in
        // STATE_WELCOME, which is set after the engine exists.
        views.startLayout.findViewById(R.id.quiz_welcome_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GOMetricsManager.from(getActivity()).sendEvent(
                            String.format(Locale.US, "game_%s", "audioquiz"),
                            "start",
                            null,
                            null);
                    GOMetricsManager.from(getActivity())
                            .startTiming(String.format(Locale.US, "game_%s", "audioquiz"),
                                    "play",
                                    null);
                    // Asks for a question with four answers; onQuestionReady is the callback that
                    // then moves the screen to STATE_READY_TO_PLAY.
                    engine.getNextQuestion(NUMBER_OF_RESPONSES);
                    getActivity().invalidateOptionsMenu();
                    views.root.setBackgroundColor(Color.WHITE);
                    setState(STATE_BLANK_QUESTION_LOADED);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to load question", e);
                    showError();
                }
            }
        });

        ((ImageView) views.startLayout.findViewById(R.id.quiz_welcome_button)).setImageDrawable(GOImageManager.from(getContext()).getDesignAutocoloredDrawable("quizaudio_welcome_button"));

        views.progressBar = (ProgressBar) views.root.findViewById(R.id.progress);

        views.countdown = (CountDownProgressView) views.root.findViewById(R.id.quiz_countdown);
        views.countdown.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
        // Uses the field rather than TIME_TO_PLAY, so a rebuilt view shows the time actually left.
        updateCountdown(countdown);

        views.nextButton = (Button) views.root.findViewById(R.id.quiz_next);
        views.nextButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(views.nextButton, GOColorManager.from(getContext()).getButtonBackgroundDrawable(1));
        views.nextButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_next).toUpperCase(GOLocaleManager.from(getActivity()).getLocale()));
        // Next button: advances questionIndex and either loads the next question or ends the game.
        views.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the next question is already loading, so a double tap cannot
                // skip a question. For example, after the sixth question questionIndex goes from 5
                // to 6, which is not below 6, so the score screen follows.
                if (state != STATE_BLANK_QUESTION_DONE){
                    questionIndex++;
                    if (questionIndex < TOTAL_TRACK_IN_GAME) {
                        // Set before the request and without a question, which makes the covers
                        // play their exit animation while the next question is fetched.
                        setState(STATE_BLANK_QUESTION_DONE);
                        try {
                            engine.getNextQuestion(NUMBER_OF_RESPONSES);
                            getActivity().invalidateOptionsMenu();
                        } catch (Exception e) {
                            Log.e(TAG, "Unable to load question", e);
                            showError();
                        }
                    } else {
                        // Restores the general background, which the white question screens
                        // replaced.
                        views.root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
                        setState(STATE_SCORE);
                    }
                }
            }
        });

        views.scoreFooter = (FrameLayout) views.root.findViewById(R.id.quiz_score);
        GCViewUtils.setBackground(views.scoreFooter, GOImageManager.from(getContext()).getDesignDrawable("quizaudio_footer_background"));
        ((TextView) views.scoreFooter.findViewById(R.id.quiz_score_total_score_text)).setText(textManager.getString(GOTextManager.StringKey.game_score));

        views.totalScore = (TextView) views.root.findViewById(R.id.quiz_score_total_score);
        views.totalScore.setTextColor(GOColorManager.from(getContext()).getColor("audioquiz_big_score_text"));

        // Keeps the running score on a rebuilt view and shows 0 before any game exists.
        if (engine != null) {
            views.totalScore.setText(String.valueOf(engine.getCurrentScore()));
        } else {
            views.totalScore.setText(String.valueOf(0));
        }

        views.questionCount = (TextView) views.root.findViewById(R.id.quiz_score_count_questions);

        // The counter is one-based: questionIndex 2 shows "3/6".
        if (engine != null){
            updateQuestionCount(questionIndex + 1);
        } else {
            updateQuestionCount(1);
        }

        views.currentQuestionText = (TextView) views.root.findViewById(R.id.quiz_score_current_question);
        views.currentQuestionText.clearAnimation();

        // The four slots are wired the same way. Slot i's listener index matches
        // question.getAnswer(i) and the indices stored in the question's response tab.
        views.artistLayouts[0] = (LinearLayout) views.root.findViewById(R.id.artist_1);
        views.artistLayouts[0].setOnClickListener(new ArtistClickListener(0));
        GCViewUtils.setBackground(views.artistLayouts[0].findViewById(R.id.artist_layout_1), GOImageManager.from(getContext()).getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistImages[0] = ((AsyncImageView) views.artistLayouts[0].findViewById(R.id.artist_image_1));
        views.artistNames[0] = ((TextView) views.artistLayouts[0].findViewById(R.id.artist_name_1));
        views.artistResponses[0] = ((ImageView) views.artistLayouts[0].findViewById(R.id.artist_response_1));

        views.artistLayouts[1] = (LinearLayout) views.root.findViewById(R.id.artist_2);
        GCViewUtils.setBackground(views.artistLayouts[1].findViewById(R.id.artist_layout_2), GOImageManager.from(getContext()).getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistLayouts[1].setOnClickListener(new ArtistClickListener(1));
        views.artistImages[1] = ((AsyncImageView) views.artistLayouts[1].findViewById(R.id.artist_image_2));
        views.artistNames[1] = ((TextView) views.artistLayouts[1].findViewById(R.id.artist_name_2));
        views.artistResponses[1] = ((ImageView) views.artistLayouts[1].findViewById(R.id.artist_response_2));

        views.artistLayouts[2] = (LinearLayout) views.root.findViewById(R.id.artist_3);
        GCViewUtils.setBackground(views.artistLayouts[2].findViewById(R.id.artist_layout_3), GOImageManager.from(getContext()).getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistLayouts[2].setOnClickListener(new ArtistClickListener(2));
        views.artistImages[2] = ((AsyncImageView) views.artistLayouts[2].findViewById(R.id.artist_image_3));
        views.artistNames[2] = ((TextView) views.artistLayouts[2].findViewById(R.id.artist_name_3));
        views.artistResponses[2] = ((ImageView) views.artistLayouts[2].findViewById(R.id.artist_response_3));

        views.artistLayouts[3] = (LinearLayout) views.root.findViewById(R.id.artist_4);
        GCViewUtils.setBackground(views.artistLayouts[3].findViewById(R.id.artist_layout_4), GOImageManager.from(getContext()).getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistLayouts[3].setOnClickListener(new ArtistClickListener(3));
        views.artistImages[3] = ((AsyncImageView) views.artistLayouts[3].findViewById(R.id.artist_image_4));
        views.artistNames[3] = ((TextView) views.artistLayouts[3].findViewById(R.id.artist_name_4));
        views.artistResponses[3] = ((ImageView) views.artistLayouts[3].findViewById(R.id.artist_response_4));

        // One default cover drawable is shared by all four images until their URLs load.
        Drawable coverDefault = GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_default");
        views.artistImages[0].setDefaultImageDrawable(coverDefault);
        views.artistImages[1].setDefaultImageDrawable(coverDefault);
        views.artistImages[2].setDefaultImageDrawable(coverDefault);
        views.artistImages[3].setDefaultImageDrawable(coverDefault);

        // Redraws whatever state the fragment is in. It passes the engine's current question, or
        // null when there is no engine yet, which leaves the covers unfilled.
        updateState(state, engine != null ? engine.getCurrentQuestion() : null);

        // Must come after updateState, which hides a visible error view. trackProvider is already
        // resolved here through getImageLogo.
        if (trackProvider == null){
            showError();
        }

        return views.root;
    }

    /**
     * Writes "index/total" with the current number twice as large. For index 3, text is "3/6",
     * middle is 1, and the span covers only the "3".
     */
    private void updateQuestionCount(int index){

        String text = String.format("%s/%s", index, TOTAL_TRACK_IN_GAME);

        SpannableString spannableString = new SpannableString(text);
        int middle = text.indexOf("/");

        if (middle > 0) {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(2.0f);
            spannableString.setSpan(relativeSizeSpan, 0, middle, 33);

        }

        views.questionCount.setText(spannableString);
    }

    /**
     * Dropping the holder makes later updateState calls record state without touching detached
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
    }

    /**
     * Only an animated loading signal switches the screen, and that switch is what lets onShowData
     * build the engine.
     */
    @Override
    protected void onShowLoading(boolean animate, Bundle data) {
        super.onShowLoading(animate, data);
        if (animate) {
            setState(STATE_LOADING);
        }
    }

    /**
     * Builds the engine at most once per load. Data arriving when state is no longer STATE_LOADING
     * is ignored, so a running game is not replaced. The track list comes from the result bundle,
     * and the session ID from the quiz URL.
     */
    @Override
    protected void onShowData(boolean animate, Bundle data) {
        super.onShowData(animate, data);
        if (animate && getActivity() != null && state == STATE_LOADING) {

            ArrayList trackArrayList = data.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
            engine = new QuizAudioEngine(getActivity(), trackArrayList, GOAudioUtils.getSessionID(getArguments().getString(ARGS_URL)));
            engine.setListener(this);

            // The welcome state is set before the player receiver is connected, so the start
            // button appears as soon as the engine is ready.
            setState(STATE_WELCOME);
            connect(engine.getPlayerReceiver(), true, true);
        }
    }

    /**
     * Only animated error signals replace the screen with the error view.
     */
    @Override
    protected void onShowError(boolean animate, Bundle data) {
        super.onShowError(animate, data);
        if (animate) {
            showError();
        }
    }

    /**
     * Routes fatal engine or player errors to the same error view.
     */
    protected void fatalError(Context context) {
        showError();

    }

    /**
     * Does nothing once detached. It does not change state, so the next updateState call hides the
     * error view again and restores the background.
     */
    private void showError(){
        if (getActivity() != null) {
            views.root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
            views.statefulView.setState(StatefulView.STATE_ERROR);
            views.statefulView.setVisibility(View.VISIBLE);
            views.gameLayout.setVisibility(View.GONE);
            views.scoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the provider's sync intent, or null when no provider can be found for the URL.
     */
    @Override
    protected Intent getSyncingIntent() {
        return getTrackProvider() != null ? trackProvider.getSyncingIntent(getActivity()) : null;
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();


    }

    @Override
    public void onFragmentInactive() {
        super.onFragmentInactive();
    }

    /**
     * The text shows time left and the progress shows time used. With time 12, the text reads "12"
     * and the progress is set to 18.
     */
    private void updateCountdown(int time){
        views.countdown.setText(String.valueOf(time));
        views.countdown.setProgress(TIME_TO_PLAY - time);
    }

    /**
     * Ignored while there is no view. Otherwise it restarts the countdown and fills the covers
     * from the question.
     */
    @Override
    public void onQuestionReady(Question question) {
        if (getView() != null) {
            countdown = TIME_TO_PLAY;
            updateCountdown(countdown);
            updateState(STATE_READY_TO_PLAY, question);
        }
    }

    @Override
    public void onQuestionProgress(int progress) {
        // A progress of 12 leaves 18; any progress of 30 or more leaves 0, so the countdown never
        // goes negative.
        countdown = Math.max(0, TIME_TO_PLAY - progress);
        updateCountdown(countdown);
    }

    /**
     * The track ran out: the countdown goes to zero and the engine is told of the timeout after
     * any unanswered question has been settled.
     */
    @Override
    public void onEndOfTrack() {
        countdown = 0;
        updateCountdown(countdown);
        // An unanswered question is recorded with pick -1 and time 0. In the wrong state, -1
        // matches no slot, so no cover gets the bad mark and the correct one shows the timeout
        // icon.
        if (! engine.getCurrentQuestion().isAnswered()){
            engine.answerCurrentQuestion(-1, 0);
            updateState(STATE_QUESTION_WRONG, engine.getCurrentQuestion());
            GCSoundUtils.playSound(getContext(), GCSoundUtils.SoundEffect.QuizKO);
        }
        engine.timeOut();
    }

    /**
     * Refreshes the total once the engine finishes scoring a question.
     */
    @Override
    public void onCurrentQuestionDone() {
        views.totalScore.setText(String.valueOf(engine.getCurrentScore()));
    }

    /**
     * A question that cannot be loaded ends the game on the error view.
     */
    @Override
    public void onCurrentQuestionFailed() {
        showError();
    }

    /**
     * Initial, welcome, loading and score states use the configured general background; every
     * question state uses white, matching the explicit colors set by the buttons.
     */
    private void updateBackground(){
        if (state == -1 || state == STATE_WELCOME || state == STATE_LOADING || state == STATE_SCORE){
            views.root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        } else {
            views.root.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Draws a state with no question, which skips the cover refill and, for
     * STATE_BLANK_QUESTION_DONE, selects the cover exit animation.
     */
    private void setState(int state) {
        updateState(state, null);
    }

    /**
     * Records the new state first, then redraws only if a view exists. Each branch sets the
     * visibility of the main views itself rather than relying on the previous state.
     */
    private void updateState(int state, Question question) {
        this.state = state;
        if (this.views != null) {
            ViewHolder views = this.views;
            // Any visible error view is hidden on the next state change and the background is
            // recomputed for the new state.
            if (views.statefulView.getVisibility() == View.VISIBLE) {
                views.statefulView.setVisibility(View.GONE);
                updateBackground();
            }
            switch (state) {
                // The initial and loading states show the welcome texts with a spinner in place of
                // the start button.
                case -1: // initial state
                case STATE_LOADING:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.GONE);
                    views.startLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.VISIBLE);
                    views.progressBar.setVisibility(View.GONE);
                    views.topText.setVisibility(View.VISIBLE);
                    views.bottomText.setVisibility(View.VISIBLE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        views.artistLayouts[i].setVisibility(View.GONE);
                    }
                    views.scoreFooter.setVisibility(View.GONE);
                    break;
                // Clears the end positions held by the welcome text animations from a previous
                // run, resets the shown score to 0 and sets the counter for the current
                // questionIndex.
                case STATE_WELCOME:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.topText.setVisibility(View.VISIBLE);
                    views.topText.clearAnimation();
                    views.bottomText.setVisibility(View.VISIBLE);
                    views.bottomText.clearAnimation();
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        views.artistLayouts[i].setVisibility(View.GONE);
                    }
                    views.totalScore.setText(String.valueOf(0));
                    updateQuestionCount(questionIndex + 1);
                    views.scoreFooter.setVisibility(View.GONE);
                    views.currentQuestionText.setVisibility(View.INVISIBLE);
                    break;
                // Leaves the welcome screen for the progress bar while the first question loads;
                // the score footer stays hidden until the covers appear.
                case STATE_BLANK_QUESTION_LOADED:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.bottomText.startAnimation(animations.bottomTextAnimation);
                    views.topText.startAnimation(animations.topTextAnimation);
                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        views.artistLayouts[i].setVisibility(View.GONE);
                    }
                    views.scoreFooter.setVisibility(View.GONE);
                    break;
                // Fills each slot from the question when one is given and slides the covers in.
                // Answer marks from the previous question are hidden, and covers are made
                // clickable for a single pick.
                case STATE_READY_TO_PLAY:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        if (question != null){
                            views.artistImages[i].setUrl(question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                        }
                        views.artistLayouts[i].clearAnimation();
                        views.artistLayouts[i].startAnimation(animations.artistInAnimation);
                        views.artistLayouts[i].setVisibility(View.VISIBLE);
                        views.artistLayouts[i].setClickable(true);

                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    views.scoreFooter.setVisibility(View.VISIBLE);
                    updateQuestionCount(questionIndex + 1);
                    break;
                // Shows the result of a wrong pick or a timeout, and makes covers unclickable so a
                // second answer is impossible.
                case STATE_QUESTION_WRONG:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.VISIBLE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        if (question != null){
                            views.artistImages[i].setUrl(question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                            // The points text uses the question's score as both the plural
                            // quantity and the format argument, then fades in and out once.
                            int score = question.computeQuestionScore();
                            views.currentQuestionText.setVisibility(View.VISIBLE);
                            views.currentQuestionText.setText(GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.plural_quiz_pts, score ,score));
                            views.currentQuestionText.clearAnimation();
                            views.currentQuestionText.startAnimation(animations.alphaAnimation);
                        }
                        // A response tab holds the correct index at [0] and the picked index at
                        // [1], with -1 for a timeout. The correct slot gets the timeout icon when
                        // nothing was picked and the good icon otherwise.
                        if(question != null && question.getResponseTab()[0]== i){
                            if (question.getResponseTab()[1]== -1){
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good_timeout"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            } else {
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            }
                        }
                        // For example, with correct 2 and pick 0, slot 0 grows with the bad mark,
                        // slot 2 shrinks with the good mark, and slots 1 and 3 just shrink.
                        if(question != null && question.getResponseTab()[1]== i){
                                views.artistLayouts[i].startAnimation(animations.scaleUpAnimation);
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_bad"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                        } else {
                            views.artistLayouts[i].startAnimation(animations.scaleDownAnimation);
                        }
                        views.artistLayouts[i].setVisibility(View.VISIBLE);
                        views.artistLayouts[i].setClickable(false);
                    }
                    views.scoreFooter.setVisibility(View.VISIBLE);
                    break;
                // Shows a correct pick: the correct slot, which here is also the picked one, grows
                // with the good mark and the other three shrink. Covers become unclickable.
                case STATE_QUESTION_GOOD:

                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.VISIBLE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        if (question != null){
                            views.artistImages[i].setUrl(question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                            int score = question.computeQuestionScore();
                            views.currentQuestionText.setVisibility(View.VISIBLE);
                            views.currentQuestionText.setText(GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.plural_quiz_pts, score ,score));
                            views.currentQuestionText.clearAnimation();
                            views.currentQuestionText.startAnimation(animations.alphaAnimation);
                        }
                        if(question != null && question.getResponseTab()[0]== i){
                            views.artistLayouts[i].startAnimation(animations.scaleUpAnimation);
                            views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                            views.artistResponses[i].setVisibility(View.VISIBLE);
                        } else {
                            views.artistLayouts[i].startAnimation(animations.scaleDownAnimation);
                        }
                        views.artistLayouts[i].setVisibility(View.VISIBLE);
                        views.artistLayouts[i].setClickable(false);
                    }
                    views.scoreFooter.setVisibility(View.VISIBLE);
                    break;
                // Hides every cover and mark behind the progress bar while keeping the score
                // footer visible.
                case STATE_BLANK_QUESTION:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        views.artistLayouts[i].clearAnimation();
                        views.artistLayouts[i].setVisibility(View.GONE);
                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    views.scoreFooter.setVisibility(View.VISIBLE);
                    break;
                // Between questions, the progress bar shows over the covers.
                case STATE_BLANK_QUESTION_DONE:
                    views.gameLayout.setVisibility(View.VISIBLE);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        // From the Next button, no question is passed, so the covers play their
                        // exit animation and stay visible in its final frame. With a question, as
                        // when onCreateView replays this state, the covers are hidden at once.
                        if (question == null) {
                            views.artistLayouts[i].clearAnimation();
                            views.artistLayouts[i].startAnimation(animations.artistOutAnimation);
                            views.artistLayouts[i].setVisibility(View.VISIBLE);
                        } else {
                            views.artistLayouts[i].clearAnimation();
                            views.artistLayouts[i].setVisibility(View.GONE);
                        }
                        views.artistResponses[i].setVisibility(View.GONE);
                    }

                    views.scoreFooter.setVisibility(View.VISIBLE);
                    break;

                // Ends the game: logs completion, stops play timing, swaps the game layout for the
                // score layout, and sets up the result and share buttons.
                case STATE_SCORE:
                    GOMetricsManager.from(getActivity()).sendEvent(
                            String.format(Locale.US, "game_%s", "audioquiz"),
                            "complete",
                            null,
                            null);
                    stopGameTiming();
                    views.root.setBackgroundColor( GOColorManager.from(getContext()).getColor("application_general_background"));
                    views.gameLayout.setVisibility(View.GONE);
                    views.scoreLayout.setVisibility(View.VISIBLE);
                    for (int i=0 ; i<NUMBER_OF_RESPONSES ; i++) {
                        views.artistLayouts[i].clearAnimation();
                        views.artistLayouts[i].setVisibility(View.GONE);
                        views.artistResponses[i].setVisibility(View.GONE);
                    }

                    // The best score is kept in the private "goevent" preferences under a key
                    // supplied by GOUtils. Integer.MIN_VALUE marks that none has been stored yet.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
                    int bestScore = sharedPreferences.getInt(GOUtils.getAudioQuizBestScore(), Integer.MIN_VALUE);
                    final int currentScore = engine.getCurrentScore();
                    // The first game always stores its score; later games store only a higher one.
                    // With 320 stored, 410 is written and 200 leaves 320. commit writes
                    // synchronously.
                    if (bestScore == Integer.MIN_VALUE || currentScore > bestScore){
                        bestScore = engine.getCurrentScore();
                        sharedPreferences.edit().putInt(GOUtils.getAudioQuizBestScore(), bestScore).commit();
                    }

                    final int finalBestScore = bestScore;
                    // The final copies and the text manager are captured by the click listeners
                    // below, which run after this method returns. The best score line formats the
                    // best score against a fixed maximum argument of 600.
                    final GOTextManager gt = GOTextManager.from(getContext());
                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_score_text)).setText(gt.getString(GOTextManager.StringKey.game_your_score));
                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_score_text)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_score_value)).setText(Integer.toString(currentScore));
                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_score_value)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_best_score)).setText(String.format(Locale.US, gt.getString(GOTextManager.StringKey.game_best_score_on_max_format), finalBestScore, 600));
                    ((TextView) views.scoreLayout.findViewById(R.id.game_your_best_score)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

                    ((TextView) views.scoreLayout.findViewById(R.id.game_share_on)).setText(gt.getString(GOTextManager.StringKey.game_share_score));
                    ((TextView) views.scoreLayout.findViewById(R.id.game_share_on)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

                    // The contest button opens a modal activity hosting FormContestFragment,
                    // passing this game's score, the best score and the "audioquiz" type.
                    Button contestBtn = (Button) views.scoreLayout.findViewById(R.id.game_contest);
                    contestBtn.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_contest_icon"), null, null, null);
                    contestBtn.setText(gt.getString(GOTextManager.StringKey.game_contest_button));
                    contestBtn.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
                    GCViewUtils.setBackground(contestBtn, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                    contestBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Bundle bundle = new Bundle();
                            bundle.putInt("com.allevan.android.goevent.fragment.ARGS_SCORE", currentScore);
                            bundle.putInt("com.allevan.android.goevent.fragment.ARGS_BEST_SCORE", finalBestScore);
                            bundle.putString("com.allevan.android.goevent.fragment.TYPE", "audioquiz");

                            Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), FormContestFragment.class, bundle);
                            startActivity(intent);
                        }
                    });

                    // The share button logs a social event and a user "share" event before handing
                    // off to the sharing helper.
                    Button shareTwitter = (Button) views.scoreLayout.findViewById(R.id.share_twitter);
                    shareTwitter.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_twitter_icon"), null, null, null);
                    shareTwitter.setText(gt.getString(GOTextManager.StringKey.generic_twitter));
                    shareTwitter.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
                    GCViewUtils.setBackground(shareTwitter, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

                    // The share text is built once here from the current score, quiz title and
                    // project name, so every tap shares the same message.
                    final GOTwitterSharing twitterSharing = new GOTwitterSharing(getContext(), String.format(Locale.US, gt.getString(GOTextManager.StringKey.game_share_plain_format), currentScore, gt.getString(GOTextManager.StringKey.quiz_title), gt.getString(GOTextManager.StringKey.project_name)));
                    shareTwitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GOMetricsManager.from(getActivity()).sendSocial("twitter", "share_game", getMetricsViewName());
                            Bundle userMetric = new Bundle();
                            userMetric.putString("event_service", "twitter");
                            userMetric.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_game"));
                            userMetric.putString("event_identifier", getMetricsViewName());
                            GOMetricsManager.from(getActivity()).sendUserEvent("share", userMetric);
                            twitterSharing.doShareOnTwitter(getActivity(), getFragmentManager());
                        }
                    });
                    // The second share button sends the same metrics and then opens a sharing
                    // activity. It uses the project name as title, the score message as text and
                    // the application URL.
                    Button shareFacebook = (Button) views.scoreLayout.findViewById(R.id.share_facebook);
                    shareFacebook.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_facebook_icon"), null, null, null);
                    shareFacebook.setText(gt.getString(GOTextManager.StringKey.generic_facebook));
                    shareFacebook.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
                    GCViewUtils.setBackground(shareFacebook, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                    shareFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GOMetricsManager.from(getActivity()).sendSocial("facebook", "share_game", getMetricsViewName());
                            Bundle userMetric = new Bundle();
                            userMetric.putString("event_service", "facebook");
                            userMetric.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_game"));
                            userMetric.putString("event_identifier", getMetricsViewName());
                            GOMetricsManager.from(getActivity()).sendUserEvent("share", userMetric);
                            Intent intent = FacebookShareFragment.createFacebookSharingIntent(getContext(),
                                    gt.getString(GOTextManager.StringKey.project_name),
                                    null,
                                    String.format(Locale.US, gt.getString(GOTextManager.StringKey.game_share_plain_format), currentScore, gt.getString(GOTextManager.StringKey.quiz_title), gt.getString(GOTextManager.StringKey.project_name)),
                                    GOAppInfo.getApplicationUrl(getContext()),
                                    null);
                            getActivity().startActivity(intent);
                        }
                    });

                    // Retry starts a new game through restartGame without rebuilding the engine.
                    Button retry = (Button) views.scoreLayout.findViewById(R.id.game_retry);
                    retry.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_replay_icon"), null, null, null);
                    retry.setText(gt.getString(GOTextManager.StringKey.game_play_again));
                    retry.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
                    GCViewUtils.setBackground(retry, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restartGame();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Also used as the identifier in the share metrics sent from the score screen.
     */
    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/game/%s", "audioquiz");
    }

    /**
     * One instance per cover slot, holding the slot index that is sent to the engine as the pick.
     */
    private class ArtistClickListener implements View.OnClickListener {

        private int answerIndex;

        public ArtistClickListener(int answerIndex) {
            this.answerIndex = answerIndex;
        }

        @Override
        public void onClick(View v) {

            // Sends the pick with the time left. The engine returns null when there is no current
            // question, and that is only logged.
            Question answeredQuestion = engine.answerCurrentQuestion(answerIndex, countdown);

            if (answeredQuestion == null) {
                Log.e(TAG, "Answered to an unknown question");
            } else {
                // A pick is good when it equals the correct index. A wrong pick vibrates for 1000
                // ms before the wrong state and sound.
                boolean good = answeredQuestion.getResponseTab()[0] == answeredQuestion.getResponseTab()[1];
                if (!good){
                    vibrator.vibrate(1000);
                }
                updateState(good ? STATE_QUESTION_GOOD : STATE_QUESTION_WRONG, answeredQuestion);
                GCSoundUtils.playSound(getContext(), good ? GCSoundUtils.SoundEffect.QuizOK : GCSoundUtils.SoundEffect.QuizKO);
            }
        }
    }

    public interface CountDownRunnable extends Runnable {

        void initCountDown();

        int getCount();

        void toggle();

    }


    /**
     * References into one inflated layout, valid only until onDestroyView. The four arrays are
     * indexed by answer slot 0 to 3, the same index ArtistClickListener and the response tab use.
     */
    private class ViewHolder {

        public View scoreLayout;
        public View gameLayout;
        public FrameLayout root;
        public StatefulView statefulView;
        public CountDownProgressView countdown;
        public Button nextButton;
        public FrameLayout startLayout;
        public ProgressBar progressBar;
        public TextView topText;
        public TextView bottomText;
        public FrameLayout scoreFooter;
        public TextView totalScore;
        public TextView questionCount;
        public TextView currentQuestionText;
        public AsyncImageView[] artistImages = new AsyncImageView[NUMBER_OF_RESPONSES];
        public TextView[] artistNames = new TextView[NUMBER_OF_RESPONSES];
        public LinearLayout[] artistLayouts = new LinearLayout[NUMBER_OF_RESPONSES];
        public ImageView[] artistResponses = new ImageView[NUMBER_OF_RESPONSES];
    }

}
