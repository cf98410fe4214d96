package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's analytics: views, events, social actions, user events, timings and exceptions, grouped in sessions.
 * The analytics service it reports to can't be had here: each hit that it would hand on is written to the log
 * (tag GOMetricsManager) instead.
 */
public class GOMetricsManager implements GOManager {

    private static final String LOG_TAG = GOMetricsManager.class.getSimpleName();

    /** A session ends after 30 minutes without hits. */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static GOMetricsManager instance;

    private final Map<String, Long> timingStarts = new HashMap<>();
    private final Bundle userProperties = new Bundle();
    private int session = 1;
    private int sessionHits;
    private long lastHitTime;

    public static GOMetricsManager from(Context context) {
        if (instance == null) {
            instance = new GOMetricsManager();
        }
        return instance;
    }

    private GOMetricsManager() {
        lastHitTime = SystemClock.elapsedRealtime();
    }

    // --------------------------------------------------------
    // Names
    // --------------------------------------------------------

    /**
     * @return the url (or any text) encoded so that it stands as one part of a view path
     */
    public static String encodeUrlTheMetricsWay(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * @param linkType a {@link com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType}
     * @return the social network of a link, as the metrics name it: "facebook", "twitter", "youtube", ...
     */
    public static String getNetworkByLinkType(Enum<?> linkType) {
        return linkType == null ? "unknown" : linkType.name().replace("_", "").toLowerCase(Locale.US);
    }

    /**
     * @param action a social action: "share_game", "share_media", "tweet", ...
     * @return the share type of the user event: the action without its "share_" prefix
     */
    public static String userMetricsShareTypeForAction(String action) {
        if (action != null && action.startsWith("share_")) {
            return action.substring("share_".length());
        }
        return action;
    }

    /**
     * Reports that the user opened a link out of the app.
     */
    public static void sendMetricsForUrlClicked(Context context, String url) {
        from(context).sendView(String.format(Locale.US, "/external/%s", encodeUrlTheMetricsWay(url)));
    }

    // --------------------------------------------------------
    // Hits
    // --------------------------------------------------------

    public void sendView(String viewName) {
        handOn("view", viewName);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        handOn("event", category, action, label, value);
    }

    public void sendSocial(String network, String action, String target) {
        handOn("social", network, action, target);
    }

    public void sendException(String description, boolean fatal) {
        handOn("exception", description, fatal ? "fatal" : "non-fatal");
    }

    /**
     * Reports a user event with its parameters and the user properties set so far.
     */
    public void sendUserEvent(String eventName, Bundle params) {
        handOn("user_event", eventName, toText(params), toText(userProperties));
    }

    public void setUserProperties(Bundle properties) {
        userProperties.putAll(properties);
    }

    public void setUserProperty(String key, String value) {
        userProperties.putString(key, value);
    }

    public void startTiming(String category, String name, String label) {
        timingStarts.put(timingKey(category, name, label), SystemClock.elapsedRealtime());
    }

    /**
     * Reports the time since the matching {@link #startTiming}; does nothing if there was none.
     */
    public void stopTiming(String category, String name, String label) {
        Long start = timingStarts.remove(timingKey(category, name, label));
        if (start != null) {
            handOn("timing", category, name, label, SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * Reports the uncaught exceptions of the current thread as fatal, then lets them go on as before.
     */
    public void setDefaultUncaughtExceptionHandlerToCurrentThread() {
        Thread thread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        if (previous instanceof MetricsExceptionHandler) {
            return;
        }
        thread.setUncaughtExceptionHandler(new MetricsExceptionHandler(previous));
    }

    // --------------------------------------------------------
    // Sessions
    // --------------------------------------------------------

    /**
     * Starts a new session when the last hit is older than the session timeout.
     */
    public void onResume() {
        if (SystemClock.elapsedRealtime() - lastHitTime > SESSION_TIMEOUT) {
            restartSession();
        }
    }

    /**
     * Ends the current session and starts a new one.
     */
    public void restartSession() {
        dispatchMetrics();
        session++;
        sessionHits = 0;
        lastHitTime = SystemClock.elapsedRealtime();
    }

    /**
     * Hands on the end of the current session, with its number of hits.
     */
    public void dispatchMetrics() {
        Log.i(LOG_TAG, String.format(Locale.US, "session %d ends after %d hits", session, sessionHits));
    }

    @Override
    public void flush(Context context) {
        // nothing is read from the schedule data: nothing to reload
    }

    private void handOn(String hitType, Object... fields) {
        lastHitTime = SystemClock.elapsedRealtime();
        sessionHits++;
        Log.i(LOG_TAG, String.format(Locale.US, "session %d %s: %s", session, hitType, TextUtils.join(" | ", fields)));
    }

    private static String timingKey(String category, String name, String label) {
        return category + '\n' + name + '\n' + label;
    }

    private static String toText(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }

    private class MetricsExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        MetricsExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            sendException(thread.getName() + ": " + Log.getStackTraceString(e), true);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
