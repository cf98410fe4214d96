/*
 * Shows a waiting screen with animated dots and scrolling names while MusicRecommenderService
 * works out music recommendations, then swaps in the results fragment. onCreate may start a
 * Facebook likes fetch. onCreateView starts loader 267 (random artists to compare against) and
 * loader 265 or 266 (favourite artists), and posts an 8 second timeout. Likes and favourite titles
 * build up in sourceNames, and pendingLoaderIds and waitingForFacebook decide when those names go
 * to the NamesAnimatedView and when the recommendations fetch starts. A recommendations result, a
 * failure or the timeout leads to openResults. finishAnalysis holds the screen for at least 5
 * seconds from view creation.
 */
package com.allevan.android.goevent.modules.recommender;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets service results through the detachable receiver and local database rows through the loader
 * callbacks; both run through the same shared fields.
 */
public class MusicRecommenderAnalysisFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, GCDetachableResultReceiver.Receiver {
    public static final String EXTRA_USE_FACEBOOK = "com.allevan.android.goevent.extra.USE_FACEBOOK";
    public static final String EXTRA_USE_FAVORITES = "com.allevan.android.goevent.extra.USE_FAVORITES";

    /**
     * Minimum time in ms between view creation and opening results; finishAnalysis waits out the
     * remainder.
     */
    private final int minDisplayDuration = 5000; // 5 sec.
    /**
     * If nothing arrives within this many ms, timeoutRunnable opens results as an error; a
     * RECOMMENDATIONS_PARSING result cancels it.
     */
    private final int timeoutDelay = 8000; // 8 sec.
    private final int dotsPeriod = 1000; // 1 sec.
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; service
     * results and the timeout are posted to it.
     */
    private final Handler handler = new Handler();
    private NamesAnimatedView namesView;
    private TextView trailingDotsView;
    private long startTime;
    /**
     * Passed to the service in every intent; results reach onResultReceived only after setReceiver
     * in onCreateView.
     */
    private GCDetachableResultReceiver resultReceiver = new GCDetachableResultReceiver(handler);
    private Timer dotsTimer;
    /**
     * IDs of favourite loaders (265 or 266) created but not yet finished; while this is non-empty,
     * source names are not pushed to the view and recommendations are not requested.
     */
    private List<Integer> pendingLoaderIds = new ArrayList<Integer>();
    /**
     * True from onCreate, when Facebook is used, until addLikes handles the likes result.
     */
    private boolean waitingForFacebook = false;
    /**
     * Ensures onLoadFinished requests recommendations at most once.
     */
    private boolean recommendationsRequested = false;
    /**
     * Gathers likes and favourite artist titles in arrival order, for the names view.
     */
    private LinkedList<String> sourceNames = new LinkedList<String>();


    private String[] likes;
    private String[] favorites;
    /**
     * Artist IDs sent as favourites: filled by onLoadFinished in Show mode, or replaced from the
     * favorite manager in ArtistEvent mode.
     */
    private List<String> favoriteIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present; with Facebook enabled, the likes fetch starts before any view
        // exists.
        boolean useFacebook = getArguments().getBoolean(EXTRA_USE_FACEBOOK);
        if (useFacebook) {
            startFacebookFetch();
            waitingForFacebook = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained, so the fields survive a configuration change, and the loaders
        // below start only on a fresh creation.
        setRetainInstance(true);
        resultReceiver.setReceiver(this);

        GOTextManager textManager = GOTextManager.from(getContext());
        View view = inflater.inflate(R.layout.music_recommender_analysis, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(textManager.getString(GOTextManager.StringKey.musicRecommenderAnalysis_title));
        ((TextView) view.findViewById(R.id.title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        trailingDotsView = (TextView) view.findViewById(R.id.trailing_dots);
        trailingDotsView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        trailingDotsView.setText("");

        // The timer is created once per instance and ticks at once, then every dotsPeriod ms.
        if (dotsTimer == null) {
            dotsTimer = new Timer();
            dotsTimer.scheduleAtFixedRate(dotsTask, 0, dotsPeriod);
        }

        namesView = (NamesAnimatedView) view.findViewById(R.id.names_view);

        // list of favorites
        if (savedInstanceState == null) {
            // 267 loads random artist names; 265 loads the artists of favourite shows in Show
            // mode, and 266 loads favourite artists in the other enabled modes.
            getLoaderManager().initLoader(267, null, this);
            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled && getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                    getLoaderManager().initLoader(265, null, this);
                } else {
                    getLoaderManager().initLoader(266, null, this);
                }
            }
        }

        // add handler to finish after timeout even if request not received
        handler.postDelayed(timeoutRunnable, timeoutDelay);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        dotsTimer.cancel();
    }

    // region External services commands
    private void startFacebookFetch() {
        Intent intent = new Intent(getContext(), MusicRecommenderService.class);
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", resultReceiver);
        intent.putExtra(MusicRecommenderAnalysisFragment.EXTRA_USE_FACEBOOK, getArguments().getBoolean(EXTRA_USE_FACEBOOK));
        intent.setAction("com.allevan.android.goevent.action.FETCH_FB_LIKES");
        getActivity().startService(intent);
    }

    private void startRecommendationsFetch() {
        Intent intent = new Intent(getContext(), MusicRecommenderService.class);
        intent.setAction("com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS");
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", resultReceiver);
        intent.putExtra(MusicRecommenderAnalysisFragment.EXTRA_USE_FACEBOOK, getArguments().getBoolean(EXTRA_USE_FACEBOOK));
        // likes stays null unless a LIKES result has arrived, which is the case when Facebook is
        // not used.
        intent.putExtra("com.allevan.android.goevent.extra.LIKES", likes);
        if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled && getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
            // In ArtistEvent mode the IDs come straight from the favorite manager; otherwise
            // favoriteIds keeps what onLoadFinished collected, which it does only in Show mode.
            if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent) {
                favoriteIds = new ArrayList<String>(GOFavoriteManager.from(getContext()).getArtists());
            }

            favorites = favoriteIds.toArray(new String[favoriteIds.size()]);
            intent.putExtra("com.allevan.android.goevent.extra.FAVORITES", favorites);
        }
        getActivity().startService(intent);
    }
// endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Start of the minimum display window measured in finishAnalysis.
        startTime = System.currentTimeMillis();
    }

    // region Interface implementations
    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        // Results that arrive after the fragment has detached are dropped.
        if (getActivity() != null) {
            switch (resultCode) {
                case MusicRecommenderService.RESULT_CODE_FAIL: {
                    // A failure stores false under the GOUtils key in the "goevent" preferences,
                    // then opens results as an error after the minimum display time.
                    SharedPreferences preferences = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);
                    preferences.edit().putBoolean(GOUtils.getMusicRecommenderHasResults(), false).commit();

                    finishAnalysis(true);
                    break;
                }
                case MusicRecommenderService.RESULT_CODE_LIKES: {
                    // If a favourite loader is still pending, the fetch is left until that loader
                    // finishes.
                    likes = resultData.getStringArray("com.allevan.android.goevent.result.LIKES");
                    addLikes(likes);

                    // if we're not waiting for local DB results, initiate recommendations request
                    if (pendingLoaderIds.isEmpty()) {
                        startRecommendationsFetch();
                    }
                    break;
                }
                case MusicRecommenderService.RESULT_CODE_RECOMMENDATIONS: {
                    finishAnalysis(false);
                    break;
                }
                case MusicRecommenderService.RESULT_CODE_RECOMMENDATIONS_PARSING: {
                    handler.removeCallbacks(timeoutRunnable); // Cancel timeout because something has happened.
                    break;
                }
            }
        }
    }
    // endregion

    // region Private utility methods
    private TimerTask dotsTask = new TimerTask() {
        @Override
        public void run() {
            final String dots;
            switch (trailingDotsView.getText().length()) {
                case 0: {
                    dots = ".";
                    break;
                }
                case 1: {
                    dots = "..";
                    break;
                }
                case 2: {
                    dots = "...";
                    break;
                }
                default: {
                    dots = "";
                    break;
                }
            }
            trailingDotsView.post(new Runnable() {
                @Override
                public void run() {
                    trailingDotsView.setText(dots);
                }
            });
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the service so later results do not matter, then opens results marked as an
            // error.
            if (getActivity() != null) {
                getActivity().stopService(new Intent(getContext(), MusicRecommenderService.class));
                openResults(true); // consider that analysis did not work
            }
        }
    };

    /**
     * Appends the likes to sourceNames but shows them only if no favourite loader is pending;
     * otherwise onLoadFinished pushes the combined list.
     */
    private void addLikes(String[] onlyLikes) {
        for (String like : onlyLikes) {
            sourceNames.add(like);
        }

        if (pendingLoaderIds.isEmpty()) {
            namesView.setSourceNames(sourceNames);
        }

        waitingForFacebook = false;
    }

    /**
     * For example, a result at 3000 ms after startTime opens results 2000 ms later, while one at
     * 6000 ms opens them at once; exactly 5000 ms takes the delayed branch with a 0 ms delay.
     */
    private void finishAnalysis(final boolean error) {
        handler.removeCallbacks(timeoutRunnable);

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        if (duration > minDisplayDuration) { // the animation should last at least 5 seconds.
            openResults(error);
        } else {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openResults(error);
                }
            }, minDisplayDuration - duration);
        }
    }

    /**
     * The results list is asked not to animate, and IS_ERROR is set only on error; the replacing
     * activity type depends on whether the fragment sits in a modal.
     */
    private void openResults(final boolean error) {
        if (getActivity() != null) {
            Bundle extras = new Bundle();
            extras.putBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", false);
            if (error) {
                extras.putBoolean("com.allevan.android.goevent.extra.IS_ERROR", error);
            }
            if (isFragmentInModal()) {
                ((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, extras);
            } else {
                ((GOMainMobileActivity) getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, extras);
            }
        }
    }
    // endregion

    // region Loader callbacks
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sql = null;
        Loader<Cursor> loader = null;

        switch (id) {
            // Loader 267 is never added to pendingLoaderIds, so only the favourite loaders hold
            // back source names and the recommendations request.
            case 267: {
                sql = "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50";
                loader = new GOSQLiteCursorLoader(getContext(), sql, null);
                break;
            }
            case 266:
            case 265:
            default: {
                if (id == 266) {
                    // The favourite artist IDs, joined by csvFromSet, are placed inline in the IN
                    // clause.
                    sql = String.format(Locale.US, "SELECT Artists.title AS Title, Artists._id AS Id FROM Artists WHERE Artists._id IN (%1$s) ORDER BY Artists.sort_order", MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getArtists()));
                } else if (id == 265) {
                    // Keeps favourite Shows rows with object_type 2 and joins them to their
                    // artists; DISTINCT gives each artist once.
                    sql = String.format(Locale.US, "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id ORDER BY Artists.sort_order", 2, MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getShows()));
                }

                pendingLoaderIds.add(id);
                loader = new GOSQLiteCursorLoader(getContext(), sql, null);

                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Gather names into a list
        LinkedList<String> names;
        // Random artist names go into a new list used as compared names, while favourite titles
        // are appended to sourceNames.
        if (loader.getId() == 267) {
            names = new LinkedList<String>();
        } else { // Other names (locals) go directly to sourceNames
            names = sourceNames;
        }

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                int titleIndex = cursor.getColumnIndex("Title");
                int idIndex = cursor.getColumnIndex("Id"); // not present in the random artists query
                do {
                    names.add(cursor.getString(titleIndex));
                    // IDs are collected only for favourite queries in Show mode; the random query
                    // has no Id column, so idIndex is -1.
                    if (idIndex != -1 && Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                        favoriteIds.add(String.valueOf(cursor.getInt(idIndex)));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (loader.getId() == 267) {
            namesView.setComparedNames(names);
        } else {
            // If it's the last one, set names immediately
            pendingLoaderIds.remove((Integer) loader.getId());
            // The names are pushed once the last favourite loader is done and no likes are still
            // awaited.
            if (pendingLoaderIds.isEmpty() && !waitingForFacebook) {
                namesView.setSourceNames(sourceNames);
            }
        }

        // Without Facebook, recommendations are requested the first time no favourite loader is
        // pending; for example, with favourites off, the finish of loader 267 alone triggers the
        // request.
        if (pendingLoaderIds.isEmpty() && !getArguments().getBoolean(EXTRA_USE_FACEBOOK) && !recommendationsRequested) {
            recommendationsRequested = true;
            startRecommendationsFetch();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    // endregion
}
