/*
 * A form fragment for a game contest whose web page gets the player's score and best score filled
 * in once it loads, and whose analytics view name includes the game type from the arguments.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.form.FormFragment;

import java.util.Locale;

public class FormContestFragment extends FormFragment {

    public static final String BEST_SCORE_KEYWORD = "__BEST_SCORE__";
    public static final String SCORE_KEYWORD = "__SCORE__";

    public static final String ARGS_BEST_SCORE = "com.allevan.android.goevent.fragment.ARGS_BEST_SCORE";
    public static final String ARGS_SCORE = "com.allevan.android.goevent.fragment.ARGS_SCORE";
    public static final String ARGS_TYPE = "com.allevan.android.goevent.fragment.TYPE";

    @Override
    protected WebViewClient getWebContentViewClient() {
        return new ContestWebViewClient();
    }

    @Override
    public String getMetricsViewName() {
        // Without arguments no per-game name can be built; with a type of "quiz" the name is
        // "/game/quiz/contest", and a missing type prints as "null".
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        }
        else {
            return String.format(Locale.US, "/game/%s/contest", getArguments().getString(ARGS_TYPE));
        }
    }

    protected class ContestWebViewClient extends WebContentFragment.LocalContentViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Each script rewrites the body HTML, replacing every occurrence of the keyword with
            // the integer argument, e.g. score 12 turns each __SCORE__ into 12; a missing argument
            // gives 0. Locale.US keeps the digits ASCII.
            String scoreScript = String.format(Locale.US, "javascript:(function() { document.body.innerHTML = document.body.innerHTML.replace(/%s/g, '%d'); })()", SCORE_KEYWORD, getArguments().getInt(ARGS_SCORE));
            view.loadUrl(scoreScript);
            String bestScoreScript = String.format(Locale.US, "javascript:(function() { document.body.innerHTML = document.body.innerHTML.replace(/%s/g, '%d'); })()", BEST_SCORE_KEYWORD, getArguments().getInt(ARGS_BEST_SCORE));
            view.loadUrl(bestScoreScript);
        }
    }
}
