package com.allevan.android.goevent.modules.musicquiz;

/**
 * Callbacks a question sends while its audio track loads, plays and ends.
 */
public interface QuestionListener {

    /**
     * Notifies the listener that it is okay to start the loading of another track.
     */
    void onCurrentQuestionDone();

    /**
     * Notifies the listener that a error happened with the current question.
     */
    void onCurrentQuestionFailed();

    /**
     * Notifies the listener that the period of audio covered by the question has elapsed.
     */
    void onEndOfTrack();

    /**
     * The consumer can use this to update it's progress
     */
    void onQuestionProgress(int progressInSeconds);

    void onQuestionReady(Question question);
}
