/*
 * Contract for a quiz question: whether it is answered, its score, its response array and the
 * audio track at an index, plus shared scoring constants.
 */
package com.allevan.android.goevent.modules.musicquiz;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

public interface Question {

    static final int NO_RESPONSE = -1;
    static final int RESPONSE_THRESHOLD = 40;
    static final int RESPONSE_KO = 0;
    static final int RESPONSE_FACTOR = 2;

    int computeQuestionScore();
    int[] getResponseTab();
    boolean isAnswered();
    GOAudioTrackItem getAnswer(int index);
}
