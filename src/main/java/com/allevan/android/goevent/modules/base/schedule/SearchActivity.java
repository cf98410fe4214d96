/*
 * Runs a text search over the local database when launched with a search action, and lists
 * matching artists, events or both. onCreate picks one of three SQL templates from the search type
 * in the search's app data, puts the escaped query text into it, and binds the resulting cursor to
 * the list. onItemClick reads Id and ObjectType back from that same cursor to open a detail screen
 * for the tapped row. The chosen type is kept in a field so getMetricsViewName can report a
 * matching view path.
 */
package com.allevan.android.goevent.modules.base.schedule;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.ixbetra.R;

import java.util.Locale;

public class SearchActivity extends GOFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Key inside the SearchManager.APP_DATA bundle whose int value must be one of the SearchType
     * codes for any query to run.
     */
    public static final String EXTRA_SEARCH_TYPE = "com.allevan.android.goevent.extra.SEARCH_TYPE";

    /**
     * Codes stored under EXTRA_SEARCH_TYPE; any other value leaves rawQuery null, so the list
     * shows only the empty view.
     */
    public interface SearchType {
        int EVENT = 1281;
        int SHOWS = 1282;
        int ARTIST = 1283;
    }

    private GOSimpleCursorAdapter cursorAdapter;
    /**
     * Stays 0 when the intent carries no app data, which getMetricsViewName reports through its
     * default branch as the show path.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent startIntent = getIntent();
        // For any other action no layout is set and cursorAdapter stays null.
        if (Intent.ACTION_SEARCH.equals(startIntent.getAction())) {
            setContentView(R.layout.search);
            final ListView listView = (ListView) findViewById(android.R.id.list);
            GOColorManager.from(this).removeDefaultListSeparatorColor(listView);
            final EmptyView emptyView = (EmptyView) findViewById(android.R.id.empty);
            final String query = startIntent.getStringExtra(SearchManager.QUERY);
            setTitle(query);
            final SQLiteDatabase db = GOSQLiteProvider.getInstance(this).getDatabase();
            String rawQuery = null;
            final Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                // getInt yields 0 when the key is missing, which matches no case below.
                searchType = appData.getInt(EXTRA_SEARCH_TYPE);
                switch (searchType) {
                    case SearchType.SHOWS:
                        // Both tables are merged with UNION ALL and tagged by ObjectType, 2 for
                        // artists and 0 for events, which onItemClick passes on to pick the detail
                        // screen. In the format pattern %% becomes a literal % and %1$s the query,
                        // so a search for rock gives LIKE '%rock%'.
                        rawQuery = "SELECT Id, Title, Subtitle, PhotoSuffix, ObjectType " +
                                "FROM ( " +
                                "SELECT Artists._id      AS Id, " +
                                "Artists.title     AS Title, " +
                                "Artists.subtitle AS Subtitle, " +
                                "Artists.photo_suffix AS PhotoSuffix, " +
                                "2 AS ObjectType " +
                                "FROM Artists " +
                                "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' " +
                                "UNION ALL " +
                                "SELECT Events._id      AS Id, " +
                                "Events.title     AS Title, " +
                                "Events.subtitle AS Subtitle, " +
                                "Events.photo_suffix AS PhotoSuffix, " +
                                "0 AS ObjectType " +
                                "FROM Events " +
                                "WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' " +
                                ") " +
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
                        break;
                    case SearchType.EVENT:
                        rawQuery = "SELECT Events._id      AS Id, " +
                                "Events.title     AS Title, " +
                                "Events.subtitle AS Subtitle, " +
                                "Events.photo_suffix AS PhotoSuffix, " +
                                "0 AS ObjectType " +
                                "FROM Events " +
                                "WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' " +
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
                        break;
                    case SearchType.ARTIST:
                        rawQuery = "SELECT Artists._id      AS Id, " +
                                "Artists.title     AS Title, " +
                                "Artists.subtitle AS Subtitle, " +
                                "Artists.photo_suffix AS PhotoSuffix, " +
                                "2 AS ObjectType " +
                                "FROM Artists " +
                                "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' " +
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
                        break;
                }
                if (rawQuery != null) {
                    // Quotes are doubled so the query text stays inside the SQL string literal
                    rawQuery = String.format(Locale.US, rawQuery, query == null ? null : query.replace("'", "''"));
                }
            }
            // Null when no template was chosen; the list then has no adapter and falls back to the
            // empty view.
            final Cursor cursor;
            if (rawQuery != null) {
                cursor = GCSQLiteUtils.rawQuery(db, rawQuery);
            } else {
                cursor = null;
            }
            emptyView.setTitle(GOTextManager.from(this).getString(GOTextManager.StringKey.empty_no_results));
            if (cursor != null) {
                // Ties the cursor's lifecycle to this activity instead of closing it by hand.
                startManagingCursor(cursor);
                // "Id" is the alias every template gives the row id.
                cursorAdapter = new GOSimpleCursorAdapter(this, cursor, "Id");
                listView.setAdapter(cursorAdapter);
            }
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows exist only once cursorAdapter is set in onCreate, so a click always finds it; the
        // adapter's cursor is moved to the tapped position to read that row.
        final Cursor cursor = cursorAdapter.getCursor();
        cursor.moveToPosition(position);
        final int objectId = GCCursor.getInt(cursor, "Id");
        // ObjectType is 0 or 2 as set by the query; when no intent comes back, the click does
        // nothing.
        final Intent intent = GODetailsIntent.createIntent(this, GCCursor.getInt(cursor, "ObjectType"), objectId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public String getMetricsViewName() {
        final String viewName;
        // SHOWS, the unset value 0 and any unknown code all report the show path.
        switch (this.searchType) {
            case SearchType.ARTIST:
                viewName = "/schedule/search/artist";
                break;
            case SearchType.EVENT:
                viewName = "/schedule/search/event";
                break;
            case SearchType.SHOWS:
            default:
                viewName = "/schedule/search/show";
                break;
        }
        return viewName;
    }
}
