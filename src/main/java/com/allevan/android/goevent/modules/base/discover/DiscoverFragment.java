/*
 * Shows a grid of square cells: discoverable events and artists, or, in the During period,
 * scheduled shows with an on-air state computed from the clock. The rows sit under headers, and
 * each cell can have an audio play button. onResume or refreshAtferOTA posts reloadRunnable, which
 * restarts loader 268; onCreateLoader picks the SQL by schedulePeriod. onLoadFinished either
 * builds one section itself or hands the cursor to SectionTask, whose applySections installs the
 * sections and scrolls to the on-air header. The sections, schedulePeriod and playingCell fields
 * are shared by the fragment, the task, the adapter and the click and broadcast handlers.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.Constants.DiscoverSortMode;
import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.FastScrollCompatUtil;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.DiscoverPlayerButton;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioStatus;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.format.CursorCombinedFormatter;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleDateFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.ixbetra.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscoverFragment extends GOAudioPlayerFragment implements LoaderCallbacks<Cursor>, OnScrollListener, OnItemClickListener
{
	private final static String TAG4 = DiscoverFragment.class.getSimpleName();

    /**
     * Column count from resources, read once on first use and then kept in this static for the
     * life of the process; -1 marks that it has not been read yet.
     */
    private static int cachedColumnCount = -1;

	/**
	 * Receives playback state broadcasts while the fragment is started; it is connected in onStart
	 * and disconnected in onStop.
	 */
	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			int state = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            int sessionID = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
			// The broadcast's session ID is compared with the ID derived from the playing cell's
			// URL. A broadcast about a different track therefore resets that cell's button to
			// stopped instead of showing the other track's state.
			if("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action) && playingCell != null)
			{
                int playingSessionID = GOAudioUtils.getSessionID(playingCell.audioUrl);
                if(playingSessionID == sessionID){
                    updatePlayerState(playingCell,state);
                } else {
                    playingCell.playerButton.setStopped();
                }
			}

            // Runs for every broadcast received, whatever its action, so the options menu is
            // rebuilt after each playback change.
            if(getActivity() != null){
                getActivity().invalidateOptionsMenu();
            }
		}
	};
	
	private GridAdapter cursorAdapter;
	private StickyGridHeadersBaseAdapterWrapper gridAdapter;
	private StickyGridHeadersGridView gridView;
	private StatefulView statefulView;
	/**
	 * The adapter reads this list live in getNumHeaders, getCountForHeader and getHeaderView, so
	 * it must be replaced before setupAdapter builds an adapter for a new cursor; otherwise the
	 * header counts would describe the old rows.
	 */
	private List<Section> sections;
	/**
	 * Holder of the cell whose button mirrors the player. bindPlayerButton sets it when a bound
	 * cell matches the current track, a button tap sets it, and a playback error clears it.
	 */
	private CellHolder playingCell;
	/**
	 * Queue for reloadRunnable and for re-attaching the scroll listener after a selection made in
	 * code.
	 */
	private Handler handler = new Handler();
	/**
	 * Side of each square cell in pixels: the display width divided by the column count.
	 */
	private int cellSize;
    /**
     * Null until onCreateView defaults it to Before; applySections switches it to After. It picks
     * the query, the sort, how sections are built and how cells are bound.
     */
    private GOSchedulePeriod schedulePeriod = null;
	/**
	 * True while the user drags or flings; reloads are skipped and onScroll records positions only
	 * while it is set.
	 */
	private boolean scrolling = false;
	/**
	 * Whether the user has moved the grid away from headerScrollPosition since it was computed.
	 */
	private boolean scrollPositionChanged = false;
	/**
	 * Position the grid is restored to after each During reload.
	 */
	private int firstVisibleItem;
	/**
	 * Grid position of the on-air placeholder header, as computed in applySections.
	 */
	private int headerScrollPosition;
	
	private ListCellBasicTagFormatter tagFormatter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so cursorAdapter, sections and
		// schedulePeriod survive a rotation and onCreateView can re-attach the existing adapter to
		// the new grid.
		setRetainInstance(true);
		tagFormatter = new ListCellBasicTagFormatter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.discover, container, false);

		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		int displayWidth = size.x;	
        // Example: a display 1080 pixels wide with 3 columns gives 360; with 7 columns, 154.28
        // rounds to 154. The value is the column width here and the width and height of every cell
        // in newView.
        cellSize = (int)Math.round((double)displayWidth/(double)getColumnCount(getActivity()));

        if (schedulePeriod == null) {
            schedulePeriod = GOSchedulePeriod.Before;
        }
		
		gridView = (StickyGridHeadersGridView) v.findViewById(R.id.grid);
		// Headers scroll with the content instead of pinning to the top.
		gridView.setAreHeadersSticky(false);
		gridView.setNumColumns(getColumnCount(getActivity()));
		gridView.setColumnWidth(cellSize);
		gridView.setOnItemClickListener(this);
		FastScrollCompatUtil.setFastScrollEnabled(gridView, true);
		
		// StatefulView
		statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
		statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
		statefulView.setErrorTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_error_title));
		statefulView.setImageResources("design_general_empty");
		// Hidden until onLoadFinished chooses between the grid, the error state and the empty
		// state.
		statefulView.setVisibility(View.GONE);

        // When the view of a retained fragment is recreated, the previous Before/After adapter is
        // re-attached to the new grid. In During the adapter is rebuilt by the reload that
        // onResume posts, because on-air states change over time.
        if (schedulePeriod != GOSchedulePeriod.During && cursorAdapter != null) {
            gridAdapter = new StickyGridHeadersBaseAdapterWrapper(getActivity(), gridView, cursorAdapter);
            gridAdapter.setNumColumns(getColumnCount(getActivity()));
            gridView.setAdapter(cursorAdapter);
        }
		
		return v;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		connect(playbackReceiver, true, false);
		
		// Player state may have changed while the fragment was stopped; re-binding lets
		// bindPlayerButton read the current track and status again for each visible cell.
		if(cursorAdapter != null)
		{
			// Refresh with the latest display state
			cursorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		disconnect(playbackReceiver);
	}
	
	@Override
	public void refreshAtferOTA()
	{
		super.refreshAtferOTA();
        // The reload is posted through the handler, where reloadRunnable first drops any queued
        // copy of itself.
        handler.post(this.reloadRunnable);
	}
	
	@Override
	protected void onShowData(boolean fromIntent, Bundle resultData)
	{
		super.onShowData(fromIntent, resultData);
		
		// Handles the track list resolved for the cell in playingCell. A missing or empty list
		// stops the button. Otherwise playback of the whole list starts at index 0 only if the
		// first item's session ID still matches the playing cell's URL, so results for a cell the
		// user has since left are ignored.
		if(fromIntent && playingCell != null)
		{
			ArrayList<GOAudioTrackItem> items = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
			if(items == null || items.size() == 0)
			{
				playingCell.playerButton.setStopped();
			}
			else
			{
                GOAudioTrackItem item = items.get(0);
                if(item.getSessionId() == GOAudioUtils.getSessionID(playingCell.audioUrl)){
                    Bundle args = new Bundle();
                    args.putString("com.allevan.android.goevent.args.AUDIO_URL", playingCell.audioUrl);
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", playingCell.audioType);
                    mAudioManager.playItems(items, 0, args);
                    playingCell.playerButton.setLoading();

                    if(getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
			}
		}
	}
	
	@Override
	protected Intent getSyncingIntent()
	{
		// The intent is built from playingCell's audio type and URL, so playingCell must be set
		// before a sync is requested; with no playing cell null is returned.
		return playingCell != null ? AudioUtils.getSyncingIntent(getContext(), playingCell.audioType, playingCell.audioUrl) : null;
	}

	@Override
	protected void onShowLoading(boolean fromIntent, Bundle resultData)
	{
		super.onShowLoading(fromIntent, resultData);
		
		if(fromIntent && playingCell != null)
		{
			playingCell.playerButton.setLoading();
		}
	}
	
	@Override
	protected void onShowError(boolean fromIntent, Bundle resultData)
	{
		super.onShowError(fromIntent, resultData);
		
		if(fromIntent && getActivity() != null && playingCell != null)
		{
			// Shows the error toast and stops the button; clearing playingCell then detaches later
			// broadcasts and results from that cell.
			updatePlayerState(playingCell, AudioStatus.AUDIO_STATUS_ERROR);
			playingCell = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		GOSQLiteCursorLoader loader;
		// Without an attached activity no loader is created and null is returned.
		if(getActivity() != null)
		{
            loader = new GOSQLiteCursorLoader(getContext(), buildQuery(getContext()),getSortOrder(getContext()), null);
            // Auto-close on reset is turned off; onLoaderReset does nothing, and the adapter keeps
            // reading the cursor it was given.
            loader.setAutocloseOnReset(false);
		}
		else
		{
			loader = null;
		}
		return loader;
	}

    /**
     * Before and After both show the union of discoverable events and artists, and During shows
     * scheduled shows with their on-air state; any other period gives a null query.
     */
    private String buildQuery(Context context){
        String q;

        switch(schedulePeriod){
            case Before:
            case After:
                q = buildUnionQuery(context);

                break;
            case During:
                q = buildDuringQuery();
                break;
            default:
                q = null;
        }

        return q;
    }

    /**
     * Only the union query gets a separate sort clause; the During SQL carries its own ORDER BY,
     * so null is returned for it.
     */
    private String getSortOrder(Context context){
        String sort = null;
        switch(schedulePeriod){
            case Before:
            case After:
                sort = getSortClause(context);
                break;
        }

        return sort;
    }

    private String getSortClause(Context context){
        String sort = null;

        DiscoverSortMode mode = getSortMode(context);
        switch(mode){
            case Alphabetical:
                sort = "Title COLLATE LOCALIZED ASC";
                break;
            case Headliners:
                // Rows that have a SortOrder come first, because IS NULL is 0 for them and 1 for
                // the rest. Those rows are ranked by SortOrder, and ties and unranked rows fall
                // back to title order.
                sort = "SortOrder IS NULL ASC, SortOrder ASC, Title COLLATE LOCALIZED ASC";
                break;
            case Random:
                // Produces a new shuffle on each reload.
                sort = "RANDOM()";
                break;
        }

        return sort;
    }
	
	/**
	 * Gives both tables one row shape, with ObjectType and TagType 0 for events and 2 for artists,
	 * limited to rows flagged discoverable. Every sort mode produces the same text here; the order
	 * comes from getSortClause, which is passed to the loader separately. The literal
	 * ##SORT_ORDER## marker stays at the end of the SQL, and the %1$s slot is filled with an empty
	 * string.
	 */
	private String buildUnionQuery(Context context)
	{
		String q;
		
		DiscoverSortMode sortMode = getSortMode(context);
		
        switch(sortMode)
        {
            case Alphabetical:
                q = String.format(Locale.US,
                    "SELECT "
                    // Common
                    + "ObjectType, "
                    + "ObjectId, "
                    + "Id, "
                    + "Title, "
                    + "Subtitle, "
                    + "PhotoSuffix, "
                    + "Link1, "
                    + "Link2, "
                    + "Link3, "
                    + "Link4, "
                    + "Link5, "
                    + "Link6, "
                    + "SortOrder, "
                    + "Tags, "
                    + "TagType "
                    + "FROM "
                    // Starting SubQuery
                    + "( "
                    // Event Query
                    + "SELECT "
                    // Common
                    + "0                   AS ObjectType, "
                    + "Events._id          AS ObjectId, "
                    + "Events._id          AS Id, "
                    + "Events.title        AS Title, "
                    + "Events.subtitle     AS Subtitle, "
                    + "Events.photo_suffix AS PhotoSuffix, "
                    + "Events.link1        AS Link1, "
                    + "Events.link2        AS Link2, "
                    + "Events.link3        AS Link3, "
                    + "Events.link4        AS Link4, "
                    + "Events.link5        AS Link5, "
                    + "Events.link6        AS Link6, "
                    + "Events.sort_order   AS SortOrder, "
                    + "Events.tags         AS Tags, "
                    + "0                   AS TagType "
                    // Source
                    + "FROM Events "
                    // Restriction
                    + "WHERE "
                    + "Events.discoverable = 1 "
                    + "UNION ALL "
                    // Artist Query
                    + "SELECT "
                    // Common
                    + "2                    AS ObjectType, "
                    + "Artists._id          AS ObjectId, "
                    + "Artists._id          AS Id, "
                    + "Artists.title        AS Title, "
                    + "Artists.subtitle     AS Subtitle, "
                    + "Artists.photo_suffix AS PhotoSuffix, "
                    + "Artists.link1        AS Link1, "
                    + "Artists.link2        AS Link2, "
                    + "Artists.link3        AS Link3, "
                    + "Artists.link4        AS Link4, "
                    + "Artists.link5        AS Link5, "
                    + "Artists.link6        AS Link6, "
                    + "Artists.sort_order   AS SortOrder, "
                    + "Artists.tags         AS Tags, "
                    + "2                    AS TagType "
                    // Source
                    + "FROM Artists "
                    // Restriction
                    + "WHERE "
                    + "Artists.discoverable = 1 "
                    // Ending SubQuery
                    + ") "
                    // Ordering Value
                    + "%1$s "
                    // Ordering Direction and Clause
                    + "ORDER BY "
                    + "##SORT_ORDER##",
                ""
            );
            	
				break;
            case Headliners:
                q = String.format(Locale.US,
                    "SELECT "
                    // Common
                    + "ObjectType, "
                    + "ObjectId, "
                    + "Id, "
                    + "Title, "
                    + "Subtitle, "
                    + "PhotoSuffix, "
                    + "Link1, "
                    + "Link2, "
                    + "Link3, "
                    + "Link4, "
                    + "Link5, "
                    + "Link6, "
                    + "SortOrder, "
                    + "Tags, "
                    + "TagType "
                    + "FROM "
                    // Starting SubQuery
                    + "( "
                    // Event Query
                    + "SELECT "
                    // Common
                    + "0                   AS ObjectType, "
                    + "Events._id          AS ObjectId, "
                    + "Events._id          AS Id, "
                    + "Events.title        AS Title, "
                    + "Events.subtitle     AS Subtitle, "
                    + "Events.photo_suffix AS PhotoSuffix, "
                    + "Events.link1        AS Link1, "
                    + "Events.link2        AS Link2, "
                    + "Events.link3        AS Link3, "
                    + "Events.link4        AS Link4, "
                    + "Events.link5        AS Link5, "
                    + "Events.link6        AS Link6, "
                    + "Events.sort_order   AS SortOrder, "
                    + "Events.tags         AS Tags, "
                    + "0                   AS TagType "
                    // Source
                    + "FROM Events "
                    // Restriction
                    + "WHERE "
                    + "Events.discoverable = 1 "
                    + "UNION ALL "
                    // Artist Query
                    + "SELECT "
                    // Common
                    + "2                    AS ObjectType, "
                    + "Artists._id          AS ObjectId, "
                    + "Artists._id          AS Id, "
                    + "Artists.title        AS Title, "
                    + "Artists.subtitle     AS Subtitle, "
                    + "Artists.photo_suffix AS PhotoSuffix, "
                    + "Artists.link1        AS Link1, "
                    + "Artists.link2        AS Link2, "
                    + "Artists.link3        AS Link3, "
                    + "Artists.link4        AS Link4, "
                    + "Artists.link5        AS Link5, "
                    + "Artists.link6        AS Link6, "
                    + "Artists.sort_order   AS SortOrder, "
                    + "Artists.tags         AS Tags, "
                    + "2                    AS TagType "
                    // Source
                    + "FROM Artists "
                    // Restriction
                    + "WHERE "
                    + "Artists.discoverable = 1 "
                    // Ending SubQuery
                    + ") "
                    // Ordering Value
                    + "%1$s "
                    // Ordering Direction and Clause
                    + "ORDER BY "
                    + "##SORT_ORDER##",
                ""
            );
                break;
            case Random:
                q = String.format(Locale.US,
                    "SELECT "
                    // Common
                    + "ObjectType, "
                    + "ObjectId, "
                    + "Id, "
                    + "Title, "
                    + "Subtitle, "
                    + "PhotoSuffix, "
                    + "Link1, "
                    + "Link2, "
                    + "Link3, "
                    + "Link4, "
                    + "Link5, "
                    + "Link6, "
                    + "SortOrder, "
                    + "Tags, "
                    + "TagType "
                    + "FROM "
                    // Starting SubQuery
                    + "( "
                    // Event Query
                    + "SELECT "
                    // Common
                    + "0                   AS ObjectType, "
                    + "Events._id          AS ObjectId, "
                    + "Events._id          AS Id, "
                    + "Events.title        AS Title, "
                    + "Events.subtitle     AS Subtitle, "
                    + "Events.photo_suffix AS PhotoSuffix, "
                    + "Events.link1        AS Link1, "
                    + "Events.link2        AS Link2, "
                    + "Events.link3        AS Link3, "
                    + "Events.link4        AS Link4, "
                    + "Events.link5        AS Link5, "
                    + "Events.link6        AS Link6, "
                    + "Events.sort_order   AS SortOrder, "
                    + "Events.tags         AS Tags, "
                    + "0                   AS TagType "
                    // Source
                    + "FROM Events "
                    // Restriction
                    + "WHERE "
                    + "Events.discoverable = 1 "
                    + "UNION ALL "
                    // Artist Query
                    + "SELECT "
                    // Common
                    + "2                    AS ObjectType, "
                    + "Artists._id          AS ObjectId, "
                    + "Artists._id          AS Id, "
                    + "Artists.title        AS Title, "
                    + "Artists.subtitle     AS Subtitle, "
                    + "Artists.photo_suffix AS PhotoSuffix, "
                    + "Artists.link1        AS Link1, "
                    + "Artists.link2        AS Link2, "
                    + "Artists.link3        AS Link3, "
                    + "Artists.link4        AS Link4, "
                    + "Artists.link5        AS Link5, "
                    + "Artists.link6        AS Link6, "
                    + "Artists.sort_order   AS SortOrder, "
                    + "Artists.tags         AS Tags, "
                    + "2                    AS TagType "
                    // Source
                    + "FROM Artists "
                    // Restriction
                    + "WHERE "
                    + "Artists.discoverable = 1 "
                    // Ending SubQuery
                    + ") "
                    // Ordering Value
                    + "%1$s "
                    // Ordering Direction and Clause
                    + "ORDER BY "
                    + "##SORT_ORDER##",
                        ""
                );
            	
            	break;
            // A sort mode outside the three handled above gives a null query.
            default:
                q = null;
        }
		
		return q;
	}
	
	
	/**
	 * Reads the integer setting discover_sortorder and uses it as an index into DiscoverSortMode's
	 * constants. Example: 0 picks the first constant, while a value equal to or above the number
	 * of constants falls back to Random.
	 */
	private DiscoverSortMode getSortMode(Context context){
        GOConfigManager configMan = GOConfigManager.from(context);
        int mode = configMan.getInt("discover_sortorder");
        DiscoverSortMode sortMode = DiscoverSortMode.Random;
        if(DiscoverSortMode.values().length > mode ){
            sortMode = DiscoverSortMode.values()[mode];
        }

        return sortMode;
	}
    // Query of the shows, with their on-air state
    private String buildDuringQuery()
    {
        // The OnAir column compares the current time, inserted as %4$s, with each show's start and
        // end. A show not yet started gets After's value, a show past its end gets Before's value,
        // and anything else gets During's. A show with no end time counts as over 75 minutes after
        // its start, so a show starting at 20:00 is During at 21:00 and has Before's value by
        // 21:16. Rows missing a start date or time, or whose object is not discoverable, are left
        // out.
        String SQL_GET_ACTION_ITEMS = "SELECT "
            // Event and Show
            + "ShowsExtended._id           AS Id, "
            + "ShowsExtended.object_type   AS ObjectType, "
            + "ShowsExtended.object_id     AS ObjectId, "
            + "ShowsExtended.object_title        AS Title, "
            + "ShowsExtended.object_subtitle     AS Subtitle, "
            + "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
            + "ShowsExtended.object_link1        AS Link1, "
            + "ShowsExtended.object_link2        AS Link2, "
            + "ShowsExtended.object_link3        AS Link3, "
            + "ShowsExtended.object_link4        AS Link4, "
            + "ShowsExtended.object_link5        AS Link5, "
            + "ShowsExtended.object_link6        AS Link6, "
            // Show
            + "ShowsExtended.ref_date     AS DateStart, "
            + "ShowsExtended.time_start   AS TimeStart, "
            + "Venues.title        AS VenueTitle, "
            // Common
            + "ShowsExtended.tags         AS Tags, "
            + "1                          AS TagType, "
            // Calculated Field
            + "( CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3$d "
            + "WHEN ShowsExtended.date_end IS NOT NULL "
            + "AND ShowsExtended.time_end IS NOT NULL "
            + "AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1$d "
            + "WHEN ShowsExtended.time_end IS NULL "
            + "AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d "
            + "ELSE %2$d END )                   AS OnAir "
            // From
            + "FROM ShowsExtended, Venues "
            // Where
            + "WHERE ShowsExtended.date_start IS NOT NULL "
            + "AND ShowsExtended.time_start IS NOT NULL "
            + "AND Venues._id = ShowsExtended.venue_id "
            + "AND ShowsExtended.object_discoverable = 1 "
            // Order By
            + "ORDER BY "
            + "OnAir, ShowsExtended.date_start, ShowsExtended.time_start, "
            + "ShowsExtended.object_title COLLATE LOCALIZED ASC";

        // Locale.US keeps the formatted numbers and date in plain ASCII digits. The current time
        // is captured each time the query is built, so every reload recomputes OnAir.
        return String.format(Locale.US, SQL_GET_ACTION_ITEMS
            , GOSchedulePeriod.Before.getValue()
            , GOSchedulePeriod.During.getValue()
            , GOSchedulePeriod.After.getValue()
            , GCSQLiteUtils.sqliteDatetimeString(new Date())
        );
    }
	
	/**
	 * A configured count of zero or less falls back to 2 columns.
	 */
	public int getColumnCount(Context context)
	{
        if(cachedColumnCount == -1) {
            cachedColumnCount = context.getResources().getInteger(R.integer.discover_columns_count);
            if(cachedColumnCount <= 0) {
                cachedColumnCount = 2;
            }
        }
		return cachedColumnCount;
	}
	
	/**
	 * Maps a player status to the cell's button. Playing passes whether the player handles pause
	 * to setPlaying, and waiting shows loading. An error shows a toast when attached, stops the
	 * button and, for radio types, releases the player; any other status shows stopped.
	 */
	private void updatePlayerState(CellHolder holder, int state)
	{
		switch(state)
		{
		case AudioStatus.AUDIO_STATUS_PLAYING:
			holder.playerButton.setPlaying(mAudioManager.isHandlingPause());
			break;
		case AudioStatus.AUDIO_STATUS_WAITING:
			holder.playerButton.setLoading();
			break;
		case AudioStatus.AUDIO_STATUS_ERROR:
			if(getActivity() != null)
			{
				GCToastUtils.showShortToast(getActivity(), GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.audioPlayer_error_title), "ERROR_DEFAULT");
			}
			holder.playerButton.setStopped();
			if(holder.audioType.isRadio())
			{
				mAudioManager.release(getActivity());
			}
			break;
		default:
			holder.playerButton.setStopped();
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Closed cursors are ignored, while a null cursor counts as an error.
		if(getActivity() != null && (data == null || !data.isClosed()))
		{
			if(data == null)
			{
				statefulView.setVisibility(View.VISIBLE);
				statefulView.setState(StatefulView.STATE_ERROR);
				gridView.setVisibility(View.GONE);
			}
			else if(!data.moveToFirst())
			{
				statefulView.setVisibility(View.VISIBLE);
				statefulView.setState(StatefulView.STATE_EMPTY);
				gridView.setVisibility(View.GONE);
			}
			else
			{
				statefulView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);

                // During needs date and on-air sections, so they are built off the main thread.
                // The cursor already sits on its first row from the moveToFirst check above, which
                // SectionTask's do-while loop needs because it reads a row before moving.
                if(schedulePeriod == GOSchedulePeriod.During){
                    new SectionTask(getActivity()).execute(data);
                } else {
                    // Other periods use one section covering every row, headed by a design image
                    // for the current language: the before/during image for Before and the after
                    // image otherwise.
                    sections = new ArrayList<Section>(1);
                    Section section = new Section();
                    section.count = data.getCount();
                    section.headerTitle = schedulePeriod == GOSchedulePeriod.Before ?
                            getBeforeDuringHeader(getActivity()) : getAfterHeader(getActivity());
                    sections.add(section);

                    setupAdapter(data);
                }
			}
		}
	}

    private void setupAdapter(Cursor data){
        if(getActivity() != null)
        {
            // The index of the Id column is passed as GridAdapter's third argument.
            int idColumn = data.getColumnIndexOrThrow("Id");

            // A new adapter is created for each load, so the sections field must already describe
            // this cursor.
            cursorAdapter = new GridAdapter(getActivity(), data, idColumn);
            gridAdapter = new StickyGridHeadersBaseAdapterWrapper(getActivity(), gridView, cursorAdapter);

            gridAdapter.setNumColumns(getColumnCount(getActivity()));

            gridView.setAdapter(cursorAdapter);
        }
    }
	private int getOnAirDrawableId(Context context)
	{
		// Looks the drawable up by name at runtime; the result is 0 when the resource does not
		// exist, and the adapter then decodes no on-air bitmap.
		return getResources().getIdentifier("discover_featureditem_onairtag", "drawable", context.getPackageName());
	}

	public String getAfterHeader(Context context)
	{
		// Returns a design image name, not display text: for a language code of fr it gives
		// discover_header_after_fr, which getHeaderView loads as a drawable.
		return String.format(Locale.US, "discover_header_after_%s", GOLocaleManager.from(context).getLanguageStringCode());
	}

	public String getBeforeDuringHeader(Context context)
	{
		// Same naming scheme as getAfterHeader, for the image shown before and during the schedule
		// and on the on-air placeholder.
		return String.format(Locale.US, "discover_header_beforeduring_%s", GOLocaleManager.from(context).getLanguageStringCode());
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader){}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only cells carry a CellHolder tag, so taps on header views are ignored.
		if(view.getTag() instanceof CellHolder)
		{
			Bundle args = new Bundle();
			// ObjectType is 0 for events and 2 for artists in the union query, and comes from
			// ShowsExtended in During; it selects the detail screen class.
			int type = ((CellHolder)view.getTag()).objectType;
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", ((CellHolder)view.getTag()).objectId);

			startFragment(this, DetailViewConfiguration.getDetailClassForType(type), args);
		}
	}
	
	@Override
	public String getMetricsViewName()
	{
		return "/schedule/discover";
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only user scrolling is recorded, so jumps made by setSelection in applySections are not
		// taken as a user move.
		if(scrolling)
		{
			scrollPositionChanged = headerScrollPosition != firstVisibleItem;
			this.firstVisibleItem = firstVisibleItem;
		}
	}

	/**
	 * Splits the During cursor into sections on a worker thread and records where the on-air
	 * header lies. The fields filled in buildSections are read by applySections, which runs on the
	 * main thread after the background work. The context is held weakly, and if it has been
	 * cleared applySections does nothing.
	 */
	private class SectionTask extends AsyncTask<Cursor, Void, List<Section>>
	{
		private WeakReference<Context> contextRef;

		private Cursor cursor;
		private int dateColumn;
		private int onAirColumn;

		/**
		 * Row index of the last on-air placeholder header, or -1 if none was added.
		 */
		private int lastHeaderPosition = -1;
		/**
		 * One-based position of that placeholder in the section list.
		 */
		private int headerIndex;
		/**
		 * Empty cells the grid adds to complete the last row of each section that comes before the
		 * placeholder.
		 */
		private int paddingCells;
		/**
		 * Stays true only if every row has Before's OnAir value, meaning every show has ended.
		 */
		private boolean allBeforePeriod;

		public SectionTask(Context context){
			contextRef = new WeakReference<>(context);
		}

		@Override
		protected List<Section> doInBackground(Cursor... cursor)
		{
			return buildSections(cursor);
		}
		
		@Override
		protected void onPostExecute(List<Section> sections)
		{
			applySections(sections);
		}

		protected List<Section> buildSections(Cursor... data) {
			Context context = contextRef.get();
			this.cursor = data[0];

			dateColumn = this.cursor.getColumnIndexOrThrow("DateStart");
			onAirColumn = this.cursor.getColumnIndexOrThrow("OnAir");
			String lastDate = null;
			// Unknown marks that no row has been read yet.
			int lastOnAirType = GOSchedulePeriod.Unknown.getValue();

			List<Section> sections = new ArrayList<Section>();
			Section currentSection = null;
			int count = 0;
			int row = 0;
			allBeforePeriod = true;

			paddingCells = 0;

			do{
				String date = this.cursor.getString(dateColumn);
				int onAirType = this.cursor.getInt(onAirColumn);
                // Any row that has not ended clears the all-ended flag.
                if(onAirType != GOSchedulePeriod.Before.getValue()){
                    allBeforePeriod = false;
                }

				// Check if the Header needs to show a placeholder (On Air Changed)
				if((lastOnAirType == GOSchedulePeriod.Unknown.getValue() && onAirType != GOSchedulePeriod.Before.getValue())
						|| ((onAirType == GOSchedulePeriod.During.getValue()
						|| onAirType == GOSchedulePeriod.After.getValue())
						&& lastOnAirType == GOSchedulePeriod.Before.getValue())) {

                    // Without a context the row is skipped
                    if(context == null){
                        continue;
                    }

                    // Reached on the first row when it has not ended, or when rows switch from
                    // Before's value to During's or After's. Example: OnAir values Before, Before,
                    // During add one placeholder in front of the third row. The placeholder has a
                    // title image and no date.
                    final Section s = new Section();
                    s.headerTitle = getBeforeDuringHeader(context);

                    if(currentSection != null){
                        currentSection.count = count;
                        // Closing the previous section: the grid pads it to full rows, so with 3
                        // columns a section of 7 cells leaves 7 % 3 = 1 and adds 2 padding cells.
                        int rem = count % getColumnCount(context);
                        paddingCells += rem == 0 ? 0 : getColumnCount(context) - rem;
                        count = 0;
                    }

                    currentSection = s;
                    sections.add(currentSection);

                    // Stores this header's row and its one-based index; if several placeholders
                    // occur, the last one wins.
                    lastHeaderPosition = row;
                    headerIndex = sections.size();
				}

				// Check if the Header needs to change
				if(!date.equals(lastDate)){
                    // A date header opens on the first row and whenever DateStart changes. After a
                    // placeholder on the same date no date header is added, so those rows count
                    // under the placeholder.
                    final Section s = new Section();
                    s.date = GCSQLiteUtils.dateFromSQLiteDate(date);

                    if(currentSection != null){
                        currentSection.count = count;

                        // Padding is summed only while no placeholder has been seen, since only
                        // cells before it shift its grid position. A placeholder closed here with
                        // no rows of its own ends with a count of 0.
                        if(lastHeaderPosition == -1) {
                            int rem = count % getColumnCount(context);
                            paddingCells += rem == 0 ? 0 : getColumnCount(context) - rem;
                        }
                        count = 0;
                    }

                    currentSection = s;
                    sections.add(currentSection);
				}

				// count fills the current section, while row is the absolute row index that
				// lastHeaderPosition uses.
				count ++;
				row ++;

				lastDate = date;
				lastOnAirType = onAirType;
			} while(this.cursor.moveToNext());

			// The last section is still open after the loop, so its count is set here.
			if(currentSection != null){
				currentSection.count = count;
			}
			// Puts the cursor back on its first row for the adapter, since the loop left it past
			// the end.
			this.cursor.moveToFirst();

            return sections;
		}

		protected void applySections(List<Section> sections){
			Context context = contextRef.get();
			if(context != null) {
				// Every show has ended, so the period switches to After and the loader restarts
				// with the union query under the after header; the sections computed here are
				// dropped.
				if (allBeforePeriod) {
					// Launch again the loader
					schedulePeriod = GOSchedulePeriod.After;
					handler.post(reloadRunnable);
				} else {
					DiscoverFragment.this.sections = sections;
					setupAdapter(cursor);

					// Grid position of the placeholder header: its row index, plus the padding
					// cells before it, plus one full row of positions for each earlier header.
					// Example with 2 columns, a date section of 3 shows and then a placeholder at
					// row 3: 3 + 1 + 1 × 2 = 6, with positions 0–1 for the date header, 2–4 for
					// the shows, 5 for padding and 6 for the placeholder.
					int headerRow = Math.max(0, lastHeaderPosition) + paddingCells;
					int currentHeader = Math.max(0, headerIndex - 1);
					headerScrollPosition = (headerRow + (currentHeader * getColumnCount(context)));
					// Jumps to the on-air header unless the user has scrolled elsewhere; in that
					// case the user's position is kept across the periodic reloads.
					if (!scrollPositionChanged) {
						firstVisibleItem = headerScrollPosition;
					}

					// The listener is removed during setSelection and attached again on a later
					// handler pass, so the jump does not reach onScroll.
					gridView.setOnScrollListener(null);
					gridView.setSelection(firstVisibleItem);

					handler.post(new Runnable() {
						@Override
						public void run() {
							gridView.setOnScrollListener(DiscoverFragment.this);
						}
					});
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Drops pending reloads, which also ends the one-minute During loop until onResume posts
		// it again.
		handler.removeCallbacks(reloadRunnable);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// During reloads on every resume because on-air states depend on the time; other periods
		// reload only when no adapter exists yet, since a retained one still matches its data.
		if(schedulePeriod == GOSchedulePeriod.During || cursorAdapter == null)
		{
			handler.post(reloadRunnable);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Don't do any refresh if the user is scrolling
		scrolling = scrollState != SCROLL_STATE_IDLE;
	}
	
	/**
	 * Binds each row to a square cell and exposes the sections to the sticky-header grid. Column
	 * indexes and bitmaps are resolved once in the constructor, so an adapter is tied to one query
	 * shape; setupAdapter builds a new one on every load.
	 */
	private class GridAdapter extends GOCursorAdapter implements StickyGridHeadersBaseAdapter
	{
		private CursorFormatter titleFormatter;
		private int onAirColumn;
		private CursorFormatter timeFormatter;
		private int[] linkColumns;
		private GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
		
		private Bitmap background;
		private Bitmap onAirBitmap;

		public GridAdapter(Context context, Cursor c, int flags)
		{
			super(context, c, flags);
			// Overlay image placed over every cell's picture, loaded once and shared by all cells.
			background = GOImageManager.from(context).getDesignBitmap("discover_featuredinfo_background");
			
			if(getOnAirDrawableId(context) > 0)
			{
				onAirBitmap = BitmapFactory.decodeResource(getResources(), getOnAirDrawableId(context));				
			}
			
			titleFormatter = new CursorSimpleStringFormatter("Title");

			// OnAir exists only in the During query, and getColumnIndexOrThrow would throw if
			// asked for it in the union query.
			if(schedulePeriod == GOSchedulePeriod.During) {
                onAirColumn = c.getColumnIndexOrThrow("OnAir");
            }

            // Combines the start time, formatted as HHmm, with the venue title; it is only bound
            // in During, whose query has those columns.
            timeFormatter = new CursorCombinedFormatter(new Object[] {
                new CursorSimpleDateFormatter("TimeStart", GCDateUtils.DateFormat.HHmm, 1),
                "VenueTitle"});
			
			// Looked up once here; all six link columns exist in both query shapes.
			linkColumns = new int[] {
				c.getColumnIndexOrThrow("Link1"),
				c.getColumnIndexOrThrow("Link2"),
				c.getColumnIndexOrThrow("Link3"),
				c.getColumnIndexOrThrow("Link4"),
				c.getColumnIndexOrThrow("Link5"),
				c.getColumnIndexOrThrow("Link6")
			};
		}

		@Override
		public int getCountForHeader(int header)
		{
			// Number of cells under the given header, as counted when the sections were built.
			return sections.get(header).count;
		}

		@Override
		public int getNumHeaders()
		{
			return sections.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			View root = convertView;
			// A recycled header view already carries its holder.
			if(root == null) {
                root = createHeaderView(parent);
            }

			HeaderHolder holder = (HeaderHolder)root.getTag();
			
			Section section = sections.get(position);
			// A header with no date is the placeholder or the single Before/After header, shown as
			// the design image named by headerTitle. Dated sections show their date as text in the
			// EEEdMMMM format.
			if(section.date == null)
			{
				holder.image.setImageDrawable(GOImageManager.from(parent.getContext()).getDesignDrawable(section.headerTitle));
				holder.image.setVisibility(View.VISIBLE);
				holder.text.setVisibility(View.GONE);
			}
			else
			{
				holder.image.setVisibility(View.GONE);
				String title = GCDateUtils.formatDate(parent.getContext(), GCDateUtils.DateFormat.EEEdMMMM, section.date);
				holder.text.setText(title);
				holder.text.setVisibility(View.VISIBLE);
			}
			
			return root;
		}

		private View createHeaderView(ViewGroup parent){
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_header, parent, false);
			HeaderHolder holder = new HeaderHolder();
			holder.image = (ImageView)root.findViewById(R.id.image);
			holder.text = (TextView)root.findViewById(R.id.text);
			// Header colors are set once when the view is created, since they do not vary by
			// section.
			holder.text.setTextColor(GOColorManager.from(DiscoverFragment.this.getContext()).getColor("discover_sectionHeader_text"));
			holder.text.setBackgroundColor(GOColorManager.from(DiscoverFragment.this.getContext()).getColor("discover_sectionHeader_background"));

			root.setTag(holder);
			return root;
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View root = LayoutInflater.from(context).inflate(R.layout.discover_cell, parent, false);
			CellHolder holder = new CellHolder();
			
			FrameLayout foreground = (FrameLayout)root.findViewById(R.id.foreground);
			// Pressed-state tint drawn over the whole cell.
			Drawable stateForegroundColor = GOColorManager.from(DiscoverFragment.this.getContext()).getStateListColorDrawable("transparent", "autocolor_pressed");
			foreground.setForeground(stateForegroundColor);

			holder.image = (ImageView)root.findViewById(R.id.image);
			
			holder.onAirImage = (ImageView)root.findViewById(R.id.image_on_air);
			
			holder.playerButton = (DiscoverPlayerButton)root.findViewById(R.id.player_button);
			holder.playerButton.setContentDescription(GOTextManager.from(context).getString(GOTextManager.StringKey.discover_featuredItem_button_play_accessibility));
			// The holder is attached to the button so playerClickListener can recover its cell
			// from the tapped view.
			holder.playerButton.setTag(holder);
			holder.playerButton.setOnClickListener(playerClickListener);
			((ImageView)root.findViewById(R.id.image_overlay)).setImageBitmap(background);

			holder.title = (TextView)root.findViewById(R.id.title);
			holder.title.setTextColor(GOColorManager.from(DiscoverFragment.this.getContext()).getColor("overlay_text"));

			holder.subtitle = (TextView)root.findViewById(R.id.subtitle);
			holder.subtitle.setTextColor(GOColorManager.from(DiscoverFragment.this.getContext()).getColor("overlay_text"));

			// The subtitle holds time and venue, which only the During query provides.
			if(schedulePeriod != GOSchedulePeriod.During) {
				holder.subtitle.setVisibility(View.GONE);
			}

			holder.tagView = root.findViewById(R.id.tag);
			// The tag strip is shown whenever a tag formatter exists; bindView colors it for each
			// row.
			if(tagFormatter != null){
				holder.tagView.setVisibility(View.VISIBLE);
			}

			root.setTag(holder);

			ViewGroup.LayoutParams params = root.getLayoutParams();
			// Forces a square cell of the computed size onto the inflated root's layout params.
			params.width = params.height = cellSize;
			
			return root;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			CellHolder holder = (CellHolder)view.getTag();
			// These values feed image loading here and the detail screen opened by onItemClick.
			holder.objectId = GCCursor.getInt(cursor, "ObjectId");
			holder.objectType = GCCursor.getInt(cursor, "ObjectType");
			holder.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
			
			// Set the image
			GOImageManager.from(context).setDiscoverImage(holder.image, holder.objectType, holder.objectId, holder.photoSuffix);
			
			// Set the title
			holder.title.setText(titleFormatter.set(context, holder.titleBuffer, cursor));

			// The color is chosen from the cursor's current row.
			holder.tagView.setBackgroundColor(tagFormatter.getTagColorForCurrentItem(context, cursor));

			if(schedulePeriod == GOSchedulePeriod.During)
			{
				holder.subtitle.setText(timeFormatter.set(context, holder.subtitleBuffer, cursor));
				
				// Compared with the period values the query assigns: During's value shows the
				// on-air badge. Before's value, an ended show, dims the image with 0x88000000, a
				// half-transparent black drawn over it.
				int onAir = cursor.getInt(onAirColumn);
				if(onAir == GOSchedulePeriod.During.getValue())
				{
					holder.onAirImage.setVisibility(View.VISIBLE);
					// The badge bitmap is set once per recycled view, while its visibility is
					// reset on every bind.
					if(holder.onAirImage.getDrawable() == null && onAirBitmap != null)
					{
						holder.onAirImage.setImageBitmap(onAirBitmap);
					}
				}
				else
				{
					holder.onAirImage.setVisibility(View.GONE);
				}
				
				if(onAir == GOSchedulePeriod.Before.getValue())
				{
					holder.image.setColorFilter(0x88000000, Mode.SRC_ATOP);
				}
				else
				{
					// Clears a dimming left by a previous row on a recycled view.
					holder.image.setColorFilter(null);
				}
			}

			bindPlayerLinks(holder, cursor);
		}
		
		private void bindPlayerLinks(CellHolder holder, Cursor c)
		{
			String link;
			// Hidden first, since a recycled cell may still show the button for a previous row.
			holder.playerButton.setVisibility(View.GONE);
			for(int index : linkColumns)
			{
				link = c.getString(index);
				if(link != null && link.contains("|"))
				{
					// A value containing a pipe uses its second part: a|b|c becomes b. A value
					// such as a| has nothing after the pipe, so it keeps the whole string.
					String[] split = link.split("\\|");
					if(split.length >= 2)
					{
						link = split[1];
					}
				}
				
				// The first link that maps to a playable type wins, and later columns are not
				// read. Spotify counts only for artist, album, track or playlist URLs, and any
				// SoundCloud link counts. A Deezer link is treated as radio, artist radio, or
				// otherwise as a playlist.
				LinkType linkType = linkRecognizer.getFastAudioLinkType(link);
				AudioType audioType = null;
				switch(linkType){
				case SPOTIFY: {
					if (GOSpotify.isArtistUrl(link) || GOSpotify.isAlbumUrl(link) || GOSpotify.isTrackUrl(link) || GOSpotify.isPlaylistUrl(link)) {
						audioType = AudioType.AudioTypeSpotify;
					}
				} break;
				
				case SOUNDCLOUD:
					audioType = AudioType.AudioTypeSoundcloud;
					break;
					
				case DEEZER:
					if(DeezerUtils.isRadioUrl(link))
					{
						audioType = AudioType.AudioTypeDeezerLive;
					}
					else if(DeezerUtils.isRadioArtistUrl(link))
					{
						audioType = AudioType.AudioTypeDeezerArtistLive;
					}
					else
					{
						audioType = AudioType.AudioTypeDeezerPlaylist;
					}
					break;
				}
				
				if(audioType != null)
				{
					bindPlayerButton(holder, link, audioType);
					break;
				}

				// A Spotify link ends the search, even an unsupported one
				if(linkType == LinkType.SPOTIFY)
				{
					break;
				}
			}
		}
		
		/**
		 * Stores the URL and type on the holder. If the player's current track has the same
		 * session ID as this URL, the cell becomes playingCell and shows the player's status, so a
		 * playing cell keeps its state after scrolling and view recycling. Other cells show
		 * stopped.
		 */
		private void bindPlayerButton(CellHolder holder, String url, AudioType type)
		{
			holder.playerButton.setVisibility(View.VISIBLE);
			holder.audioUrl = url;
			holder.audioType = type;

			GOAudioTrackItem trackItem = mAudioManager.getCurrentTrack();
            int sessionId = GOAudioUtils.getSessionID(url);

            if(trackItem != null && trackItem.getSessionId() == sessionId){
                playingCell = holder;
                updatePlayerState(holder,mAudioManager.getPlayerStatus());
            } else {
                holder.playerButton.setStopped();
            }
		}
	}

    /**
     * Starts, toggles or opens playback for the tapped cell and moves playingCell to it.
     */
    private OnClickListener playerClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // oldCell stays the previous playing cell only while the player's current track still
            // belongs to it; otherwise it counts as none and oldSessionId stays -1.
            CellHolder oldCell = playingCell;
            GOAudioTrackItem currentTrack = mAudioManager.getCurrentTrack();
            if(currentTrack != null){
                if(oldCell != null && currentTrack.getSessionId() != GOAudioUtils.getSessionID(oldCell.audioUrl)){
                    oldCell = null;
                }
            } else {
                oldCell = null;
            }

            playingCell = (CellHolder)v.getTag();
            CellHolder cell = playingCell;

            int oldSessionId = -1;
            if(oldCell != null){
                oldCell.playerButton.setStopped();
                oldSessionId = GOAudioUtils.getSessionID(oldCell.audioUrl);
            }

            // Called after the new cell has been recorded and the old button stopped.
            resetState();

            // Radio types play in place: tapping the same session again toggles play and stop,
            // while a new session starts a track item built from the URL, which also serves as its
            // share URL. The button shows loading until a state broadcast arrives.
            if(playingCell.audioType.isRadio()){
                int sessionId = GOAudioUtils.getSessionID(playingCell.audioUrl);
                if(sessionId == oldSessionId){
                    mAudioManager.togglePlayStop();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("com.allevan.android.goevent.args.AUDIO_URL", cell.audioUrl);
                    extras.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", cell.audioType);

                    GOAudioTrackItem newTrackItem = new GOAudioTrackItem(cell.audioType, cell.audioUrl);
                    newTrackItem.setShareURL(cell.audioUrl);

                    mAudioManager.playItem(newTrackItem, extras);
                }

                cell.playerButton.setLoading();
            } else {
                // Open the fullpage playlist if Spotify playlist
                if(GOSpotify.isPlaylistUrl(playingCell.audioUrl)){
                    // A Spotify playlist opens the full player in a blurred modal instead of
                    // playing inside the cell.
                    Bundle params = new Bundle();
                    params.putString("com.allevan.android.goevent.args.AUDIO_URL", cell.audioUrl);
                    params.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSpotify);
                    Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, params);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    startActivity(intent);
                } else {
                    // Other types toggle when the same session is tapped again. Otherwise the
                    // player is released and reloadData runs with playingCell already set, which
                    // is the field getSyncingIntent reads.
                    int sessionId = GOAudioUtils.getSessionID(playingCell.audioUrl);
                    if(sessionId == oldSessionId){
                        mAudioManager.togglePlayStop();
                    } else {
                        mAudioManager.release(getActivity());

                        reloadData();
                    }
                }
            }

            getActivity().invalidateOptionsMenu();
        }
    };

    /**
     * Restarts loader 268, which builds its query anew each time.
     */
    private Runnable reloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Dropping queued copies first keeps at most one run pending.
            handler.removeCallbacks(this);
            // Skipped while the user scrolls or when detached. In During the one-minute repost
            // retries it; in other periods only a later reload request does.
            if(getActivity() != null && !scrolling) {
                getActivity().getLoaderManager().restartLoader(268, null, DiscoverFragment.this);
            }

            if(schedulePeriod == GOSchedulePeriod.During){
                // In During the grid refreshes every 60 seconds so on-air states follow the clock;
                // the loop stops in onPause or once the period changes.
                handler.postDelayed(this,60000);
            }
        }
    };

	/**
	 * View references and row data for one cell view, rebound as the view is recycled.
	 */
	private static class CellHolder
	{
		ImageView image;
		ImageView onAirImage;
		TextView title;
		TextView subtitle;
		DiscoverPlayerButton playerButton;
		View tagView;
		int objectId;
		int objectType;
		String photoSuffix;

		/**
		 * Set only when the row has a playable link; read by the click listener, the broadcast
		 * receiver and getSyncingIntent.
		 */
		AudioType audioType;
		String audioUrl;

		/**
		 * Buffers handed to the title and subtitle formatters on each bind.
		 */
		StringBuilder titleBuffer = new StringBuilder();
		StringBuilder subtitleBuffer = new StringBuilder();
	}
	
	private static class HeaderHolder
	{
		/**
		 * Views of one header: the design image or the date text, with one of them hidden.
		 */
		ImageView image;
		TextView text;
	}

	/**
	 * One header section. date is set for date headers, headerTitle names the design image for
	 * image headers, and count is the number of cells beneath.
	 */
	private static class Section
	{
		Date date = null;
		String headerTitle = null;
		int count;
	}

}
