/*
 * Shows, inside a popup, the shows running now or within the next three hours; when there are
 * none, it shows either a line giving when the next show starts or a notice that the event is
 * over. Loader 270 queries the three-hour window and passes its cursor to WhatsOnAsyncTask, whose
 * onComplete fills the list; an empty result restarts loader 269, which fetches only the next show
 * and is rendered directly in onLoadFinished. Opening the popup runs one refresh, and
 * refreshRunnable, once update posts it, repeats the refresh every minute until closing or pausing
 * cancels it. The views from onCreateView and the popup from setPopup must exist before any of
 * these callbacks run.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhatsOnFragment extends GOFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        GCPopup.GCPopupListener,
        GOLocationManager.LocationSimpleListener,
        AbstractCursorAsyncTask.OnCompleteListener {

    private static final String TAG = WhatsOnFragment.class.getSimpleName();


    // Display states.
    private enum DisplayState {
        /**
         * LOADING shows only the progress bar, DATA_UPCOMING_SHOWS the list, DATA_NEXT_SHOW the
         * next-show message and AFTER_EVENT the event-over text; showState applies each one.
         */
        LOADING,
        DATA_UPCOMING_SHOWS,
        DATA_NEXT_SHOW,
        AFTER_EVENT
    }

    // ------------------------------------------------------------------------
    // MANDATORY

    private ListTagFormatter  tagFormatter;

    // ------------------------------------------------------------------------
    // MEMBERS

    // Layout elements.
    private ViewGroup         emptyLayout;
    private View              contentLayout;
    private ListView          listView;
    private TextView          nextShowTimeView;
    private ProgressBar       progressBar;
    private TextView          eventOverView;

    // Data elements.
    private WhatsOnAdapter    adapter;
    private GOLocationManager locationManager;
    /**
     * Set from the moment loader 270 delivers a cursor until onComplete or stopRefreshing clears
     * it. While it is set, refreshWhatsOn starts no new query.
     */
    private AbstractCursorAsyncTask asyncTask;

    /**
     * Must be set through setPopup before results arrive, since onComplete and onLoadFinished call
     * showTimeTable or hideTimeTable on it without a null check; onResume is the only place here
     * that checks it.
     */
    private WhatsOnPopup      popup;

    // Refresh.
    private final Handler     handler = new Handler();
    /**
     * True between startRefreshing and stopRefreshing. It keeps repeated open or resume calls from
     * starting a second refresh, and it makes stopRefreshing do nothing when no refresh is
     * running.
     */
    private boolean           active;

    /**
     * Runs a refresh and reposts itself 60,000 ms later, so once posted it repeats every minute
     * until stopRefreshing removes it from handler.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshWhatsOn();
            handler.postDelayed(this, 1 * 60 * 1000);
        }
    };

    public void setPopup(WhatsOnPopup popup) {
        this.popup = popup;
    }

    // ------------------------------------------------------------------------
    // GOFRAGMENT METHODS

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout.
        final View view = inflater.inflate(R.layout.whatson_popup, container, false);

        // Empty layout.
        emptyLayout = (ViewGroup) view.findViewById(R.id.layout_empty);

        final TextView nextShowIsView = (TextView) emptyLayout.findViewById(R.id.text_next_show_is);
        nextShowIsView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));
        nextShowIsView.setText(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_empty_nextShow));

        final TextView whoIsPlayingView = (TextView) view.findViewById(R.id.text_who_is_playing);
        whoIsPlayingView.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text"));
        whoIsPlayingView.setText(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_sectionHeader_forcedMessage));
        
        // Kept as a field because onLoadFinished writes the next-show message into it for loader
        // 269; its colour is set only once, here.
        nextShowTimeView = (TextView) emptyLayout.findViewById(R.id.text_next_show_time);
        nextShowTimeView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));

        // List view.
        contentLayout = (ViewGroup) view.findViewById(R.id.layout_content);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Progress bar.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        eventOverView = (TextView) view.findViewById(R.id.event_is_over);
        eventOverView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));
        eventOverView.setText(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_empty_event_is_over));

        // Location  manager.
        locationManager = GOLocationManager.from(getActivity());

        // Created here because onCreateLoader passes it to both loaders and the async task uses it
        // for tag colours, so it must exist before any refresh starts.
        tagFormatter = new ListFilteredTagFormatter(getActivity(), null, 1, false);

        // Progress bar for initial loading.
        showState(DisplayState.LOADING);

        // Return
        return view;
    }

    /**
     * Receives the WhatsOnAsyncTask result for loader 270. A null or empty list means nothing runs
     * within three hours, so loader 269 is restarted to look up the next show; otherwise the list
     * is shown. The activity check skips all work when the fragment was detached before the task
     * finished.
     */
    @Override
    public void onComplete(List items) {

        final Activity activity = getActivity();
        if (activity != null) {

            if ((items != null) && (items.size() != 0)) {
                // Make sure proper state is displayed, i.e. list view.
                showState(DisplayState.DATA_UPCOMING_SHOWS);

                // Current shows are listed, so the popup's timetable is shown; onLoadFinished
                // hides it when the next show is tomorrow or later.
                popup.showTimeTable();

                // Create the adapter, or update its content.
                if (adapter == null) {
                    // The first non-empty result creates the adapter. Later refreshes reuse it,
                    // clearing and refilling it, so the list view keeps the same adapter.
                    adapter = new WhatsOnAdapter(activity, items);
                    listView.setAdapter(adapter);

                } else {
                    adapter.clear();
                    for (Object item : items) {
                        adapter.add((WhatsOnItem) item);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Clearing the task lets the next refreshWhatsOn call restart loader 270.
                asyncTask = null;
            } else {
                // No current shows: look for the next one.
                asyncTask = null;
                // The task is cleared before the restart so that a periodic refresh can still run
                // while the next-show lookup is pending; loader 269's result is handled in
                // onLoadFinished without an async task.
                activity.getLoaderManager().restartLoader(269, null, this);
                
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stops the periodic refresh whenever the fragment leaves the foreground; onResume
        // restarts it only if the popup is still visible.
        stopRefreshing();
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {

        return false;
    }

    @Override
    public String getMetricsViewName() {

        return "/schedule/whatson";
    }

    @Override
    public void onResume() {

        super.onResume();

        // Refresh again while the popup is visible.
        if ((popup != null) && (popup.isVisible())) {
            startRefreshing();
        }
    }

    // ------------------------------------------------------------------------
    // GCPOPUPLISTENER METHODS

    @Override
    public void onOpen() {

        // Opening the popup marks the fragment active and runs one refresh at once; the one-minute
        // repetition begins only when refreshRunnable is posted, which update does.
        onFragmentActive();

        startRefreshing();
    }

    @Override
    public void onClose() {

        // Mirrors onOpen: the fragment is marked inactive, and queued refreshes and any pending
        // conversion are dropped.
        onFragmentInactive();

        stopRefreshing();
    }

    // ------------------------------------------------------------------------
    // LOCATIONLISTENER METHODS

    @Override
    public void update(int event, Location lastLocation) {

        // Location state callback. While it waits for a fix, the refresh is delayed; any other
        // event refreshes at once and schedules refreshRunnable one minute later.
        switch (event) {

        // Delay the refresh according to the GPS time to first fix.
        case GOLocationManager.GeolocState.WAITING_FOR_LOCATION: {
            final long duration = locationManager.getGpsStatus().getTimeToFirstFix();
            // Clamps the GPS time to first fix to the range 1000 to 5000. For example, 0 gives
            // 1000, 3200 stays 3200 and 12000 gives 5000.
            final long delay = Math.min(Math.max(duration, 1 * 1000), 5 * 1000);

            // Posting refreshRunnable instead of calling refreshWhatsOn means the refresh then
            // keeps repeating every minute.
            handler.postDelayed(refreshRunnable, delay);

            break;
        }

        default:

            // Refresh now, then periodically.
            refreshWhatsOn();
            handler.postDelayed(refreshRunnable, 1 * 60 * 1000);

            break;
        }
    }

    // ------------------------------------------------------------------------
    // LOCAL METHODS

    private void stopRefreshing() {

        // The active guard makes a second call do nothing.
        if (active) {
            active = false;

            // Remove handler callbacks.
            handler.removeCallbacks(refreshRunnable);
            // A conversion still in progress is told to drop its listener and is forgotten, so the
            // next refreshWhatsOn can start a fresh query instead of waiting for it.
            if (asyncTask != null) {
                asyncTask.clearListener();
                asyncTask = null;
            }
        }
    }

    private void startRefreshing() {

        // The activity check is needed because refreshWhatsOn calls
        // getActivity().getLoaderManager() without checking for null.
        if (!active && getActivity() != null) {
            active = true;

            // Start query.
            refreshWhatsOn();
        }
    }

    public void refreshWhatsOn() {

        // Restarting, not initialising, makes onCreateLoader build the SQL again with a fresh
        // current time. The call is skipped while a WhatsOnAsyncTask is still converting the
        // previous result.
        if (asyncTask == null)
            getActivity().getLoaderManager().restartLoader(270, null, this);
    }

    /**
     * Each handled state sets all four areas, so the outcome does not depend on the previous
     * state. LOADING hides areas with INVISIBLE, which keeps their space; the other states mostly
     * use GONE.
     */
    private void showState(DisplayState state) {
        switch (state) {
        case LOADING:
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            eventOverView.setVisibility(View.INVISIBLE);
            break;

        case DATA_UPCOMING_SHOWS:
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            eventOverView.setVisibility(View.GONE);
            break;

        case DATA_NEXT_SHOW:
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            eventOverView.setVisibility(View.GONE);
            break;

        case AFTER_EVENT:
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.INVISIBLE);
            eventOverView.setVisibility(View.VISIBLE);
            break;

        default:
            // Hide none.
        }
    }

    // ------------------------------------------------------------------------
    // LISTENERS

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int identifier = adapter.getItem(position).identifier;
        int type = adapter.getItem(position).type;

        // Reports the click with a path such as /schedule/detail/<type name>/42 for identifier 42,
        // formatted with Locale.US, and then opens the detail screen for the same type and
        // identifier.
        GOMetricsManager.from(getActivity()).sendEvent("feature_whatson",
                "item_clic", String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(type), identifier), null);

        // Launch details.
        startActivity(GODetailsIntent.createIntent(getActivity(), type, identifier));
    }

    // ------------------------------------------------------------------------
    // LOADER CALLBACKS

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Local.
        Loader<Cursor> cursorLoader = null;

        // Returns null while the fragment is detached.
        if (getActivity() != null) {
            // Prepare queries.
            final Date date = new Date();
            // Both queries compare against this single timestamp, taken when the loader is
            // created.
            final String dateString = GCSQLiteUtils.sqliteDatetimeString(date);
            final String query;
            
            // Loader 270 selects shows that overlap the next three hours, in three ways: starting
            // inside the window, ending inside it, or spanning all of it. For example, at 20:00 a
            // show from 19:00 to 21:00 matches by its end, and one from 18:00 to 01:00 matches by
            // spanning the window.
            if (id == 270) {
                // Shows running within the next three hours.
                final String dateCondition = String.format(Locale.US, "(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+3 hour'))", dateString);
                // Shows without a time_end get an end 75 minutes after their start and a
                // ShowHasTimeEnd of 0, which the adapter uses to leave out an end time. The
                // ##TAG_FILTER## marker stays in the SQL text for the loader, which also receives
                // tagFormatter. %2$s is empty here and holds LIMIT 1 in the other query.
                query = String.format(Locale.US, "SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s", dateCondition, "");
                cursorLoader = new GOSQLiteCursorLoader(getActivity(), query, tagFormatter, true, null);
            } else {
                // Next show starting from now.
                final String dateCondition = String.format(Locale.US, "ShowDateTimeStart >= '%1$s'", dateString);
                // Same columns and join as loader 270, but only shows starting at or after now,
                // cut to the first one in date_start, time_start order.
                query = String.format(Locale.US, "SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s", dateCondition, "LIMIT 1");
                cursorLoader = new GOSQLiteCursorLoader(getActivity(), query, tagFormatter, true, null);
            }
        }

        // Return.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Cursor operations.
        if ((getActivity() != null) && (cursor != null) && !cursor.isClosed()) {

            // Loader 270's cursor is converted in WhatsOnAsyncTask, which closes it and then calls
            // onComplete. Any other loader ID is the next-show query and is rendered right here.
            if (loader.getId() == 270) {
                asyncTask = new WhatsOnAsyncTask(getActivity(), tagFormatter, this);
                asyncTask.execute(cursor);
            } else {
                // No row means no show starts from now on, so the event-over notice is shown
                // instead.
                if (cursor.moveToFirst()) {
                    // Build message.
                    String message = null;

                    // Time string.
                    final Date timeStart = GCCursor.getTime(cursor, "ShowTimeStart");
                    final String timeString = GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, timeStart);

                    // Date string.
                    final Date dateStart = GCCursor.getDate(cursor, "ShowDateTimeStart");
                    final Date dateNow = new Date();
                    // The template depends on the day. A show on the same day as now uses the
                    // today text, one day later uses the tomorrow text, and any other day uses a
                    // template that takes the d MMM date first and the HH:mm time second. The
                    // timetable stays visible only for a show today.
                    if (GCDateUtils.isSameDay(dateNow, dateStart)) {
                        // Today.
                        String pattern = GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_empty_showTime_today);
                        message = String.format(Locale.US, pattern, timeString);
                        popup.showTimeTable();
                    } else if (GCDateUtils.isSameDay(GCDateUtils.dateByAddingDays(dateNow, 1), dateStart)) {
                        // Tomorrow.
                        String pattern = GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_empty_showTime_tomorrow);
                        message = String.format(Locale.US, pattern, timeString);
                        popup.hideTimeTable();
                    } else {
                        // Later date.
                        String pattern = GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.whatsonPopup_empty_showTime_timeFormat);
                        final String dateString = GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.dMMM, dateStart);
                        message = String.format(Locale.US, pattern, dateString, timeString);
                        popup.hideTimeTable();
                    }

                    nextShowTimeView.setText(message);

                    // Show the next show message.
                    showState(DisplayState.DATA_NEXT_SHOW);
                } else {
                    // The event is over
                    showState(DisplayState.AFTER_EVENT);
                    popup.hideTimeTable();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Renders WhatsOnItem rows as GOListViewCell views. The three subtitle templates are looked up
     * once in the constructor and reused for every row.
     */
    public class WhatsOnAdapter extends ArrayAdapter<WhatsOnItem> {

        // ------------------------------------------------------------------------
        // MEMBERS

        private String            upcomingFormat;

        private String            startFormat;
        private String            defaultSubtitle;

        // ------------------------------------------------------------------------
        // CLASS

        // MANDATORY

        public WhatsOnAdapter(Context context, List<WhatsOnItem> items) {

            // Resource ID 0 is enough because getView is overridden and builds its own cells, so
            // the superclass never inflates a layout.
            super(context, 0, items);

            // Retrieve resources.
            upcomingFormat = GOTextManager.from(context).getString(GOTextManager.StringKey.whatsonPopup_item_until_format);
            startFormat = GOTextManager.from(context).getString(GOTextManager.StringKey.whatsonPopup_item_at_format);
            defaultSubtitle = GOTextManager.from(context).getString(GOTextManager.StringKey.whatsonPopup_item_onair);
        }

        // ------------------------------------------------------------------------
        // ARRAYADAPTER METHODS

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Retrieve context.
            final Context context = getContext();

            // Create cell layout if needed.
            final GOListViewCell cell;
            // Colours, size and tag bar are set only when a cell is created, since a recycled
            // convertView already carries them. Every item-specific value below is set on each
            // call, so no data from an earlier row stays on the cell.
            if (convertView == null) {
                cell = new GOListViewCell(context);
                cell.setTitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title",
                        "list_cell_title_pressed", "list_cell_title"));
                cell.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text",
                        "list_cell_text_pressed", "list_cell_text"));
                cell.setSize(GOListViewCell.CellSize.Large);
                cell.setTagBarEnabled(true);
            } else {
                cell = (GOListViewCell) convertView;
            }

            // Retrieve item.
            WhatsOnItem item = getItem(position);

            // Set title and subtitle.
            cell.setTitle(item.name);
            StringBuilder sb = new StringBuilder();

            // Upcoming performance.
            if (GCDateUtils.intervalFromNow(item.datetimeStart) > 0) {
                // A start still ahead, that is a positive intervalFromNow, gives "<relative start
                // text>, <startFormat with the HH:mm start>".
                final String timeString = String.format(Locale.US, startFormat,
                        GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, item.timeStart));
                final String startString = GCDateUtils.whatsonRelativeIntervalFromNow(context, item.datetimeStart);
                sb.append(String.format(Locale.US, "%s, %s", startString, timeString));
            } else if (!item.hasTimeEnd) {
                // Started, with no real end time: only the on-air text, because the 75-minute end
                // built by the query is not shown.
                sb.append(defaultSubtitle);
            } else {
                // Current performance with an end time.
                final String timeString = String.format(Locale.US, upcomingFormat,
                        GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, item.timeEnd));
                // Started, with a real end time: the on-air text followed by upcomingFormat
                // applied to the HH:mm end time.
                sb.append(String.format(Locale.US, "%s, %s", defaultSubtitle, timeString));
            }

            cell.setSubtitle(sb);

            // Set image.
            GOImageManager.from(context).setThumbnailImage(cell.getImageView(), item.type, item.identifier, item.photoSuffix);

            // Subtitle 2.
            sb = new StringBuilder();
            // The second subtitle holds only the venue name.
            spacer : {
                sb.append(item.venueName);
            }

            // An empty venue text clears subtitle2, so a recycled cell does not keep the previous
            // row's venue.
            if (sb.length() > 0) {
                final SpannableString ss = new SpannableString(sb);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cell.setSubtitle2(ss);
            } else {
                cell.setSubtitle2(null);
            }

            // Tag bar.
            cell.setTagBarColor(item.tagColor);

            // Return.
            return cell;
        }
    }
}
