/*
 * Keeps an inbox of app notifications, stored as JSON strings in a preferences file keyed by
 * notification id, and shows each new one either as a system notification or as an in-app dialog.
 * As an activity lifecycle callback it tracks whether an activity is started or resumed and which
 * one it is. notify uses that to choose between synchronous building with status-bar posting and
 * asynchronous building with a dialog on the current activity. Every saved notification goes into
 * an id map and, when listable, a newest-first time map, and registered listeners then get a fresh
 * copy of the list. processNotification later marks a notification read and opens its content.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.NotificationAdapter;
import com.allevan.android.goevent.goframework.notification.NotificationBuildListener;
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GONotificationManager implements Application.ActivityLifecycleCallbacks, GOManager {
    /**
     * Key under which the status-bar intent carries the notification id into GOMainMobileActivity.
     */
    public static final String EXTRA_NOTIFICATION_ID = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID";
    private static final String TAG = GONotificationManager.class.getSimpleName();
    private static GONotificationManager instance;

    private boolean inBackground;
    private Activity currentActivity;


    /**
     * Dates inside stored notifications use this pattern. The same Gson is handed to
     * NotificationAdapter, so reading and writing share one format.
     */
    private static Gson dateGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * The adapter is registered for AbsNotification and all its subclasses, so saving with the
     * runtime class and reading back as AbsNotification both go through NotificationAdapter.
     */
    private static Gson notificationGson = new GsonBuilder()
            .registerTypeHierarchyAdapter(AbsNotification.class, new NotificationAdapter(dateGson))
            .create();

    private SharedPreferences notificationPreferences;
    private SharedPreferences appPreferences;
    /**
     * notificationsById holds every stored notification, including those kept out of the list.
     * notificationsByTime holds only listable ones keyed by timestamp, so two with the same
     * timestamp leave only the last one in the list, though both stay in the id map.
     */
    private HashMap<String, AbsNotification> notificationsById;
    private TreeMap<Long, AbsNotification> notificationsByTime;

    private List<NotificationListener> listeners = new ArrayList<>();

    /**
     * Context captured on the first from call and used for preferences, services and intents for
     * the life of the singleton.
     */
    private Context context;

    private GONotificationManager(Context context) {
        this.context = context;
        appPreferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Starts as background until an activity start or resume callback arrives, so early
        // notifications take the status-bar path.
        inBackground = true;
        notificationPreferences = context.getSharedPreferences("notifications_725ce8f5071276699ec1be75ceb21f44", Context.MODE_PRIVATE);

        notificationsById = new HashMap<>();
        // newest notifications first
        notificationsByTime = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return compareKeys(lhs, rhs);
            }
            public int compareKeys(Long lhs, Long rhs) {
                // Arguments are swapped to invert the natural order. Comparing 200 with 100 gives
                // Long.compare(100, 200) = -1, so 200 comes first.
                return Long.compare(rhs, lhs);
            }
        });

        // Rebuilds both maps from every stored entry. Each value was written with putString by
        // saveNotification, which is what makes the String cast hold.
        for (Map.Entry<String, ?> entry : notificationPreferences.getAll().entrySet()) {
            if (entry.getValue() != null) {
                AbsNotification notif = notificationGson.fromJson((String)entry.getValue(), AbsNotification.class);
                notificationsById.put(entry.getKey(), notif);
                if (notif.shouldAppearInList()) {
                    notificationsByTime.put(notif.getTimestamp(), notif);
                }
            }
        }
    }


    public static GONotificationManager from(Context context) {
        if (instance == null) {
            instance = new GONotificationManager(context);
        }

        return instance;
    }

    public void notify(@NonNull AbsNotificationBuilder builder) {

        // Notifications count as on when the preference is missing. Reminders count as on unless
        // the stored alert time is -1.
        boolean notificationEnabled = appPreferences.getBoolean(GOUtils.getNotification(), true);
        boolean reminderEnabled = appPreferences.getLong(GOUtils.getAlertTimeKey(), Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT) != -1;

        // Checking if the user allowed the notification
        // Checking if the user allowed the reminder notification
        if (notificationEnabled || (builder instanceof ReminderNotificationBuilder && reminderEnabled)) {

            NotificationBuildListener buildNotificationListener = new NotificationBuildListener() {
                @Override
                public void onNotificationBuildSuccess(final AbsNotification notif) {
                    // Saving first puts the notification in the inbox and informs listeners before
                    // it is shown. It also lets processNotification find it by id when the user
                    // taps it.
                    saveNotification(notif);
                    if (notif.shouldAppearInList()) {
                        GOMetricsManager.from(context).sendEvent(
                                "feature_notification_inbox",
                                "inbox_received",
                                notif.getProvider() + "_" + notif.getTitle() + "_" + notif.getId(),
                                null);
                    }
                    // inBackground is read again when the build completes, so an async build that
                    // finishes after the app has gone to the background still posts to the status
                    // bar.
                    if (inBackground) {
                        Intent mainIntent = new Intent(context, GOMainMobileActivity.class);
                        mainIntent.putExtra(EXTRA_NOTIFICATION_ID, notif.getId());
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // A random value serves as both the notification id and the PendingIntent
                        // request code, so each post gets its own status-bar entry and its own
                        // pending intent.
                        int id = UUID.randomUUID().hashCode();

                        // Sound stays on unless the user turned it off. Passing null sets no
                        // custom sound.
                        boolean isSound = context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getSound(), true);
                        Notification notify = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_stat_bar)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setVibrate(new long[]{0, 600, 400, 600, 400, 600, 400, 600})
                                .setSound(isSound ?
                                        Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_push) : null)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(notif.getTitle())
                                .setTicker(notif.getTitle())
                                .setContentIntent(PendingIntent.getActivity(context, id, mainIntent, 0))
                                .build();


                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notify);
                    } else {

                        // This class does not fix which thread the build callback runs on, so the
                        // dialog is posted to the activity's UI thread.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
                                dialog.setTitle(notif.getTitle());
                                // The dialog cannot be cancelled, so the user must press a button.
                                // Close does nothing beyond dismissing it.
                                dialog.setCancelable(false);

                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, GOTextManager.from(context).getString(GOTextManager.StringKey.generic_close), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                // See more is offered only when there is body text or a button URL
                                // to open. It calls processNotification with fromStatusBar false,
                                // so the right-menu step is skipped.
                                if (!TextUtils.isEmpty(notif.getBody())
                                        || !TextUtils.isEmpty(notif.getButtonUrl())) {
                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, GOTextManager.from(context).getString(GOTextManager.StringKey.generic_see_more), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            processNotification(notif.getId(), false);
                                        }
                                    });
                                }
                                dialog.show();
                            }
                        });
                    }
                }

                @Override
                public void onNotificationBuildFailure(NotificationBuildListener.NotificationException ex) {
                    Log.e(TAG, "Can't notify; The builder returned :" + ex.getMessage());
                }
            };

            // are we in background?
            if (inBackground) {
                // if we are we don't need the UI data so just sync
                builder.buildNotification(context, buildNotificationListener);
            } else {
                // if we aren't we need the UI data so we use the async method
                builder.buildAsyncNotification(context, buildNotificationListener);

            }

        }
    }

    /**
     * Does nothing for an unknown id. The notification is marked read and saved only on its first
     * open, so listeners hear about the read change once. Then its content is opened, and the
     * click metric is sent.
     */
    public void processNotification(String id, boolean fromStatusBar) {
        AbsNotification notif = notificationsById.get(id);
        if (notif != null) {
            if (notif.isUnread()) {
                notif.readNotification();
                saveNotification(notif);
            }

            // open the right menu if the notification has no content to show
            if (TextUtils.isEmpty(notif.getBody())
                    && TextUtils.isEmpty(notif.getButtonUrl())
                    && fromStatusBar) {
                // Works only when the main activity is the current one. The secondary menu is
                // shown at once and again one second later, through a Handler bound to the calling
                // thread's looper.
                if (currentActivity instanceof GOMainMobileActivity) {
                    final GOMainMobileActivity mainActivity = (GOMainMobileActivity) currentActivity;
                    mainActivity.setRightMenuActiveSegment(1);
                    mainActivity.getSlidingMenu().showSecondaryMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.getSlidingMenu().showSecondaryMenu();
                        }
                    }, 1000);
                }
            }

            if (TextUtils.isEmpty(notif.getBody())
                    && !TextUtils.isEmpty(notif.getButtonUrl())) {
                // The internal URL mapping is tried first for a full activity intent. If none
                // matches, a fragment mapping is tried and shown in a modal activity. If neither
                // matches, the tap is only logged.
                Intent intent = GOInternalUrlHelper.getIntent(context, notif.getButtonUrl());
                if (intent != null) {
                    currentActivity.startActivity(intent);
                } else {
                    FeatureHelper.FragmentIntent fragmentIntent =
                            GOIntentHelper.getUrlFragmentIntent(context, notif.getButtonUrl(), true);
                    if (fragmentIntent != null) {
                        currentActivity.startActivity(FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args));
                    } else {
                        Log.w(TAG, "No activity found for url: " + notif.getButtonUrl());
                    }
                }

            } else if (!TextUtils.isEmpty(notif.getBody())) {
                Bundle b = new Bundle();
                b.putString("com.allevan.android.goevent.extra.GCM_ID", notif.getId());
                b.putString("com.allevan.android.goevent.extra.EXTRA_MESSAGE", notif.getTitle());
                b.putString("com.allevan.android.goevent.extra.EXTRA_BODY", notif.getBody());
                b.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_URL", notif.getButtonUrl());
                b.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL", notif.getButtonLabel());
                b.putLong("com.allevan.android.goevent.extra.DATE", notif.getTimestamp());
                b.putInt("com.allevan.android.goevent.extra.GCM_TYPE", notif.getType());
                b.putString("com.allevan.android.goevent.extra.PROVIDER", notif.getProvider());
                currentActivity.startActivity(
                        FeatureHelper.createModalFragmentActivity(context, RichPushFragment.class, b));
            }
            // Sent for every id that is found, even when nothing could be opened.
            GOMetricsManager.from(context).sendEvent(
                    "feature_notification_inbox",
                    "notif_clic",
                    notif.getProvider() + "_" + notif.getTitle() + "_"
                            + id + "_" + notif.getButtonUrl(),
                    null);
        }

    }

    /**
     * Returns a new list, newest first, so callers can change it without touching the map.
     */
    public ArrayList<AbsNotification> getNotificationsList() {
        return new ArrayList<>(notificationsByTime.values());
    }

    /**
     * Replaces any earlier copy with the same id in memory and in storage. apply writes
     * asynchronously, but the in-memory maps are already up to date for the listeners called right
     * after.
     */
    private void saveNotification(AbsNotification notification) {
        notificationsById.put(notification.getId(), notification);
        if (notification.shouldAppearInList()) {
            notificationsByTime.put(notification.getTimestamp(), notification);
        }
        notificationPreferences.edit().putString(notification.getId(), notificationGson.toJson(notification, notification.getClass())).apply();
        notifyListeners();
    }

    /**
     * Started and resumed both mark the app as foreground and record the activity. Paused marks it
     * as background and clears the activity, so currentActivity is null between a pause and the
     * next start or resume.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        inBackground = false;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inBackground = true;
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        inBackground = false;
        currentActivity = activity;
    }


    /**
     * Null is ignored. A listener added twice is called twice and needs two removals.
     */
    public void addNotificationListener(NotificationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeNotificationListener(NotificationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each listener gets its own fresh copy of the list.
     */
    private void notifyListeners() {
        for (NotificationListener listener : listeners) {
            listener.onNotificationAdded(getNotificationsList());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Nothing to reload here: the in-memory maps change only through saveNotification.
     */
    @Override
    public void flush(Context context) {

    }


    /**
     * Called after every save with the full newest-first list, not just the added item.
     */
    public interface NotificationListener {
        void onNotificationAdded(ArrayList<AbsNotification> notifications);
    }
}
