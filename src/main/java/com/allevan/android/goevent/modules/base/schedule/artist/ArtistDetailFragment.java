/*
 * Builds the detail screen of one artist as lists of items, one list per detail component, chosen
 * through getComponentItems from DetailViewConfiguration.ARTIST_COMPONENTS. getGlobalRequest
 * supplies the query for the artist's own row, and the keys read with getGeneralValue match that
 * query's column aliases. Performances and shows are loaded with their own queries keyed by
 * getGoEventId(), each cursor closed after its rows are turned into items. Nearly every list ends
 * with addTopPadding, and the lists of several rows pass through addSeparators before it.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArtistDetailFragment extends DetailFragment {

    public ArtistDetailFragment() {
        // 2 is the same object type code that artists carry in the search queries and in the
        // object_type filter of getShowsItems.
        super(2, true);
    }

    @Override
    protected String getGlobalRequest() {
        // Query template for the artist's own row; %1$d takes the artist id, and the aliases here
        // are the names read later through getGeneralValue.
        return "SELECT Artists._id            AS Id, " +
                "Artists.title           AS Title, " +
                "Artists.subtitle       AS Subtitle, " +
                "Artists.photo_credit   AS PhotoCredit, " +
                "Artists.photo_credit2  AS PhotoCredit2, " +
                "Artists.photo_suffix   AS PhotoSuffix, " +
                "Artists.photo_suffix2  AS PhotoSuffix2, " +
                "Artists.description     AS Description, " +
                "Artists.country         AS ArtistCountry, " +
                "Artists.style           AS ArtistStyle, " +
                "Artists.link1             AS Link1, " +
                "Artists.link2             AS Link2, " +
                "Artists.link3             AS Link3, " +
                "Artists.link4             AS Link4, " +
                "Artists.link5             AS Link5, " +
                "Artists.link6             AS Link6, " +
                "Artists.generic1       AS Generic1, " +
                "Artists.generic2       AS Generic2, " +
                "Artists.generic3       AS Generic3, " +
                "Artists.generic4       AS Generic4, " +
                "Artists.generic5       AS Generic5, " +
                "Artists.generic6       AS Generic6, " +
                "Artists.tags         AS Tags " +
                "FROM Artists " +
                "WHERE Artists._id = %1$d";
    }

    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents() {
        return DetailViewConfiguration.ARTIST_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component) {
        final ArrayList<Item> items;
        switch (component) {
            case DESCRIPTION:
                items = loadGeneralValues();
                break;
            case FRIENDS_FAVORITES:
                items = createFriendsFavorites();
                break;
            case LISTEN:
                items = createHeaderItems();
                break;
            case LINKS:
                items = getLinksItems();
                break;
            case PERFORMANCES:
                items = getPerformancesItems();
                break;
            case SHARE:
                items = getShareItems();
                break;
            case SHOWS:
                items = getShowsItems();
                break;
            default:
                items = null;
                break;
        }
        return items;
    }

    @Override
    protected ArrayList<Item> createGlobalInfos() {
        // Items are ordered photo credit, then tags, then an optional padding, then the
        // subtitle/style/country block.
        final ArrayList<Item> result = new ArrayList<>();
        createPhotoCredit(result);
        // Measured right after createPhotoCredit, so it tells only whether a credit was added.
        final boolean hasPhotoCredit = result.size() > 0;
        final DetailViewTagFormatter tagFormatter = new DetailViewFilteredFormatter(2, null);
        for (GOTagManager.Tag tag : tagFormatter.getTags(getActivity(), getGeneralValue("Tags"))) {
            result.add(new GOTagItem(tag.name, tag.color));
        }
        final String subtitle = getGeneralValue("Subtitle");
        final String style = getGeneralValue("ArtistStyle");
        final String country = getGeneralValue("ArtistCountry");
        if (!TextUtils.isEmpty(subtitle) || !TextUtils.isEmpty(style) || !TextUtils.isEmpty(country)) {
            // Padding goes in only when something precedes the info block other than the first
            // credit item. Credit plus two tags gives size 3, so padding is added; a credit alone
            // gives size 1 and no tags without a credit gives 0, so neither gets padding.
            if (hasPhotoCredit && result.size() > 1 || !hasPhotoCredit && result.size() > 0) {
                result.add(new GOPaddingItem());
            }
            result.add(new GOGlobalInfosItem(subtitle, style, country));
        }
        // Top padding is added only when no photo credit leads the list.
        if (!hasPhotoCredit) {
            addTopPadding(result);
        }
        return result;
    }

    private ArrayList<Item> loadGeneralValues() {
        final ArrayList<Item> result = new ArrayList<>();
        final String artistDescription = getGeneralValue("Description");
        if (!TextUtils.isEmpty(artistDescription)) {
            // Only the "&amp;" entity is turned back into "&"; other entities are left as stored.
            result.add(new GODescriptionItem(artistDescription.replaceAll("&amp;", "&")));
        }
        // Padding is added even when the description is empty, so the list is never empty.
        addTopPadding(result);
        return result;
    }

    private ArrayList<Item> createHeaderItems() {
        final ArrayList<Item> items = new ArrayList<>();
        createListenItems(items);
        addSeparators(items, true);
        addTopPadding(items);
        return items;
    }

    private ArrayList<Item> getLinksItems() {
        final ArrayList<Item> items = new ArrayList<>();
        createLinkItems(items);
        addSeparators(items, true);
        addTopPadding(items);
        return items;
    }

    private ArrayList<Item> getPerformancesItems() {
        // Finds the events the artist plays in through the Performances link table; object_type 0
        // keeps only shows that belong to events, and DISTINCT drops repeated rows from the join.
        final String request = String.format(Locale.US, "SELECT DISTINCT Shows.object_id       AS Id, " +
                "Shows.ref_date AS ShowDateStart, " +
                "Shows.time_start     AS ShowTimeStart, " +
                "Shows.date_end       AS ShowDateEnd, " +
                "Shows.time_end       AS ShowTimeEnd, " +
                "Events.title          AS Title, " +
                "Venues.title          AS VenueTitle, " +
                "Events.photo_suffix   AS PhotoSuffix, " +
                "Shows.tags         AS Tags, " +
                "1                          AS TagType " +
                "FROM Performances, Shows, Events, Venues " +
                "WHERE Performances.artist_id = %1$d " +
                "AND Performances.show_id = Shows._id " +
                "AND Shows.object_id = Events._id " +
                "AND Shows.object_type = 0 " +
                "AND Shows.venue_id = Venues._id " +
                "ORDER BY Shows.date_start, Shows.time_start, Events.title COLLATE LOCALIZED ASC", getGoEventId());
        final ArrayList<Item> result = new ArrayList<>();
        ListCellTagFormatter tagFormatter = new ListCellBasicTagFormatter();
        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), request);
        if (c != null) {
            while (c.moveToNext()) {
                // Rows with an Id of 0 are skipped.
                if (GCCursor.getInt(c, "Id") != 0) {
                    final Date showDateStart = GCCursor.getDate(c, "ShowDateStart");
                    final Date showTimeStart = GCCursor.getTime(c, "ShowTimeStart");
                    final Date showTimeEnd = GCCursor.getTime(c, "ShowTimeEnd");
                    // The start date is paired with both the start and end times, so ShowDateEnd
                    // does not enter the formatted range.
                    final String rangeFormatted = GCDateUtils.formatWith(getContext(), showDateStart, showTimeStart, showDateStart, showTimeEnd);
                    final GOItem item = new GOItem();
                    // Tapping opens the event detail fragment, with object type 0 and the event
                    // id.
                    item.setTag(GODetailsIntent.createFragmentIntent(getContext(), 0, GCCursor.getInt(c, "Id")));
                    item.title = GCCursor.getString(c, "Title");
                    item.setSubtitle(rangeFormatted);
                    item.setSubtitleIcon(1);
                    item.setSubtitle2(GCCursor.getString(c, "VenueTitle"));
                    item.setSubtitle2Icon(2);
                    item.objectId = GCCursor.getInt(c, "Id");
                    item.objectType = 0;
                    item.photoSuffix = GCCursor.getString(c, "PhotoSuffix");
                    item.tagColor = tagFormatter.getTagColorForCurrentItem(getActivity(), c);
                    result.add(item);
                }
            }
            // Closed here since this cursor is not managed by the activity.
            c.close();
        }
        if (result.size() > 0) {
            // The heading goes at index 0 only when at least one performance was found, so an
            // empty result gets no title.
            result.add(0, new GOTitleItem(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.details_events_title)));
        }
        addSeparators(result, true);
        addTopPadding(result);
        return result;
    }

    private ArrayList<Item> getShowsItems() {
        // Unlike getPerformancesItems, these are shows whose own object is the artist: %1$d is the
        // artist id and %2$d is 2, the artist object type. Shows without a venue title or start
        // date are excluded in SQL.
        final String request = String.format(Locale.US, "SELECT DISTINCT Shows._id            AS ShowId, " +
                "Venues.title         AS VenueTitle, " +
                "Shows.price          AS ShowPrice, " +
                "Shows.link_ticket    AS ShowLinkTicket, " +
                "Shows.ref_date       AS RefDate, " +
                "Shows.date_start     AS ShowDateStart, " +
                "Shows.time_start     AS ShowTimeStart, " +
                "Shows.date_end       AS ShowDateEnd, " +
                "Shows.time_end       AS ShowTimeEnd, " +
                "Venues.subtitle      AS VenueSubtitle, " +
                "Venues.gps_latitude  AS Latitude, " +
                "Venues.gps_longitude AS Longitude, " +
                "Venues._id           AS VenueId, " +
                "Shows.tags           AS Tags " +
                "FROM Shows, Venues, Artists " +
                "WHERE Shows.object_type = %2$d " +
                "AND Shows.object_id = %1$d " +
                "AND Artists._id = Shows.object_id " +
                "AND Shows.venue_id = Venues._id " +
                "AND Venues.title IS NOT NULL " +
                "AND Shows.date_start IS NOT NULL " +
                "ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start", getGoEventId(), 2);
        final ArrayList<Item> result = new ArrayList<>();
        final DetailViewTagFormatter tagFormatter = new DetailViewFilteredFormatter(1, null);
        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), request);
        if (c != null) {
            while (c.moveToNext()) {
                final int showId = GCCursor.getInt(c, "ShowId");
                final Date dateRef = GCCursor.getDate(c, "RefDate");
                // Rows without a show id or reference date are skipped.
                if (showId != 0 && dateRef != null) {
                    final GOShowItem item = new GOShowItem();
                    item.startDate = dateRef;
                    // Every show item takes the artist's title from the general values.
                    item.title = getGeneralValue("Title");
                    item.startTime = GCCursor.getTime(c, "ShowTimeStart");
                    item.endTime = GCCursor.getTime(c, "ShowTimeEnd");
                    item.venueTitle = GCCursor.getString(c, "VenueTitle");
                    item.price = GCCursor.getString(c, "ShowPrice");
                    item.showId = showId;
                    item.tags = tagFormatter.getTags(getActivity(), GCCursor.getString(c, "Tags")).toArray(new GOTagManager.Tag[0]);
                    item.ticketsUrl = GCCursor.getString(c, "ShowLinkTicket");
                    final int venueId = GCCursor.getInt(c, "VenueId");
                    final Bundle bundle = new Bundle();
                    // Location is chosen in order: a known map for the venue gives a map id and
                    // focused venue; otherwise stored coordinates give venue infos; otherwise the
                    // bundle stays empty.
                    final Map map = GOMapManager.from(getContext()).getMapForVenueId(venueId);
                    if (map != null) {
                        bundle.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                        bundle.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
                    } else if (!GCCursor.isNull(c, "Latitude") && !GCCursor.isNull(c, "Longitude")) {
                        final double latitude = GCCursor.getDouble(c, "Latitude");
                        final double longitude = GCCursor.getDouble(c, "Longitude");
                        final String title = GCCursor.getString(c, "VenueTitle");
                        final String subTitle = GCCursor.getString(c, "VenueSubtitle");
                        final GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(latitude, longitude, venueId, title, subTitle, null);
                        bundle.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);
                    }
                    // No locate intent is set when neither a map nor coordinates were found.
                    if (bundle.size() > 0) {
                        item.locateIntent = FeatureHelper.createModalFragmentActivity(getContext(), GoogleMapFragment.class, bundle);
                    }
                    result.add(item);
                }
            }
            c.close();
        }
        // Called before addSeparators, which here gets false where the other lists pass true.
        prepareShowForRightPadding(result);
        addSeparators(result, false);
        addTopPadding(result);
        return result;
    }

    private ArrayList<Item> getShareItems() {
        final ArrayList<Item> result = new ArrayList<>();
        // The button uses mShareClickListener, supplied outside this class.
        result.add(new GOButtonItem(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.generic_share), "detail_button_share_android", mShareClickListener));
        addTopPadding(result);
        return result;
    }
}
