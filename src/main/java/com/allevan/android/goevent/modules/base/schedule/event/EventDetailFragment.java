/*
 * Builds the detail screen for one event, object type 0, from the local database. getGlobalRequest
 * supplies a query with a %1$d slot for the event id; its aliased columns are read back through
 * getGeneralValue. getComponents gives the configured sections in order, and getComponentItems
 * maps each section to its list of items. The performer and show sections run their own queries
 * against Shows, matching this event's id and object type 0. Every section list finishes with
 * addTopPadding, and most also call addSeparators.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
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

public class EventDetailFragment extends DetailFragment {
    
    public EventDetailFragment() {
        // 0 is the object type this class uses for events, as in the Shows.object_type = %2$d
        // queries filled with 0.
        super(0, true);
    }

    /*
     * Pre-loading methods
     */

    @Override
    protected String getGlobalRequest() {
        // The aliases are the keys getGeneralValue reads elsewhere in this class, such as "Tags",
        // "Subtitle", "Description" and "Title".
        return "SELECT Events._id             AS Id, Events.title            AS Title, Events.subtitle        AS Subtitle, Events.photo_credit    AS PhotoCredit, Events.photo_credit2    AS PhotoCredit2, Events.photo_suffix   AS PhotoSuffix, Events.photo_suffix2  AS PhotoSuffix2, Events.description        AS Description, Events.link1            AS Link1, Events.link2            AS Link2, Events.link3            AS Link3, Events.link4            AS Link4, Events.link5            AS Link5, Events.link6            AS Link6, Events.generic1        AS Generic1, Events.generic2        AS Generic2, Events.generic3        AS Generic3, Events.generic4        AS Generic4, Events.generic5        AS Generic5, Events.generic6        AS Generic6, Events.tags         AS Tags FROM Events WHERE Events._id = %1$d";
    }

    /*
     * Components methods
     */
    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents() {
        // Which sections appear, and in what order, comes from EVENT_COMPONENTS.
        return DetailViewConfiguration.EVENT_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component) {
        ArrayList<Item> items = null;

        // A component without a case leaves items null, so the method returns null for it. LISTEN
        // maps to createHeaderItems.
        switch (component) {
        case DESCRIPTION:
            items = loadGeneralValues();
            break;

        case LISTEN:
            items = createHeaderItems();
            break;

        case LINKS:
            items = createLinkComponentItems();
            break;

        case SPEAKERS:
            items = createSpeakerItems();
            break;

        case SHARE:
            items = createShareItems();
            break;

        case SHOWS:
            items = createShowItems();
            break;

        case FRIENDS_FAVORITES:
            items = createFriendsFavorites();
            break;
        }

        return items;
    }

    @Override
    protected ArrayList<Item> createGlobalInfos() {
        ArrayList<Item> items = new ArrayList<>();

        // Photo credit
        createPhotoCredit(items);
        // Credit items are added first, so the list size right after createPhotoCredit shows
        // whether a credit exists.
        boolean hasPhotoCredit = items.size() > 0;

        // Tags
        ArrayList<GOTagManager.Tag> tags = new DetailViewFilteredFormatter(0, null)
                .getTags(getActivity(), getGeneralValue("Tags"));
        // Tags are parsed from the event's Tags column by a filtered formatter built with 0 and
        // null.
        for (GOTagManager.Tag tag : tags) {
            GOTagItem item = new GOTagItem(tag.name, tag.color);

            items.add(item);
        }

        // Subtitle
        String subtitle = getGeneralValue("Subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            // Padding goes before the subtitle only when tag items precede it. For example, a
            // credit plus 2 tags gives size 3 > 1, so padding is added; a credit alone gives size
            // 1, so none is added.
            if ((hasPhotoCredit && items.size() > 1) || (!hasPhotoCredit && items.size() > 0)) {
                //Padding
                items.add(new GOPaddingItem());
            }

            GOGlobalInfosItem item = new GOGlobalInfosItem(subtitle);

            items.add(item);
        }

        // Top padding is added only when there is no photo credit.
        if (!hasPhotoCredit) {
            addTopPadding(items);
        }

        return items;
    }

    /*
     * General
     */

    private ArrayList<Item> loadGeneralValues() {
    	ArrayList<Item> items = new ArrayList<>();

        // General description
        String description = getGeneralValue("Description");
        if (!TextUtils.isEmpty(description)) {
            // Only &amp; is unescaped; for example "Rock &amp; Roll" becomes "Rock & Roll", while
            // other entities are left as they are.
            description = description.replaceAll("&amp;", "&");
            GODescriptionItem item = new GODescriptionItem(description);
            items.add(item);
        }

        // Top padding is added even when there is no description.
        addTopPadding(items);

        return items;
    }

    /*
     * Header view methods : Links part
     */

    private ArrayList<Item> createHeaderItems() {
        // Fills the list with generic listen links through createListenItems, then adds separators
        // and top padding.
        ArrayList<Item> items = new ArrayList<>();
        
        // Generic listen links
        createListenItems(items);
        
        addSeparators(items, true);
        addTopPadding(items);
        
        return items;
    }

    private ArrayList<Item> createLinkComponentItems() {
        // Fills the list with event and generic links through createLinkItems.
        ArrayList<Item> items = new ArrayList<>();

        // Event and Generic links
        createLinkItems(items);

        // Link items list
        addSeparators(items, true);
        addTopPadding(items);
        
        return items;
    }

    /*
     * Speakers and shows sections
     */

    private ArrayList<Item> createSpeakerItems() {
        // Joins Shows to Performances to Artists for every show of this event. DISTINCT keeps an
        // artist who plays several shows to a single row. Rows are ordered by artist sort_order,
        // then title and subtitle.
        String queryPerformers = String
        .format(Locale.US, "SELECT DISTINCT Artists._id        AS Id, Artists.title       AS Title, Artists.subtitle   AS Subtitle, Artists.photo_suffix   AS PhotoSuffix, Artists.tags       AS Tags, 2                   AS TagType FROM Shows, Performances, Artists WHERE Shows.object_id = %1$d AND Shows.object_type = %2$d AND Performances.show_id = Shows._id AND Artists._id = Performances.artist_id ORDER BY Artists.sort_order, Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                getGoEventId(), 0);
        ArrayList<Item> itemsToAdd = new ArrayList<>();
        ListCellTagFormatter tagFormatter = new ListCellBasicTagFormatter();
        
        Cursor cursorPerformers = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(),
                queryPerformers);
        if (cursorPerformers != null) {
            while (cursorPerformers.moveToNext()) {
                GOItem item = new GOItem();
                // Each row's tag holds a fragment intent for that artist's detail, type 2 with the
                // artist id.
                FeatureHelper.FragmentIntent extras = GODetailsIntent.createFragmentIntent(getContext(), 2, GCCursor.getInt(cursorPerformers,
                        "Id"));
                item.setTag(extras);
                item.title = GCCursor.getString(cursorPerformers, "Title");
                item.objectId = GCCursor.getInt(cursorPerformers, "Id");
                item.objectType = 2;
                item.photoSuffix = GCCursor
                .getString(cursorPerformers, "PhotoSuffix");
                item.tagColor = tagFormatter.getTagColorForCurrentItem(getActivity(), cursorPerformers);
                item.setSubtitle(GCCursor.getString(cursorPerformers, "Subtitle"));

                itemsToAdd.add(item);
            }
            
            // A null cursor leaves the list empty.
            cursorPerformers.close();
        }

        // The heading is inserted at index 0 only when there are performers, so an empty section
        // gets no title.
        if (itemsToAdd.size() > 0) {
            itemsToAdd.add(0, new GOTitleItem(GOTextManager.from(getActivity())
                    .getString(GOTextManager.StringKey.details_performers_title)));
        }
        
        addSeparators(itemsToAdd, true);
        addTopPadding(itemsToAdd);
        
        return itemsToAdd;
    }

    private ArrayList<Item> createShowItems() {
        // Returns one row per show of this event whose venue has a title and whose date_start is
        // set, ordered by show sort_order, then start date and time.
        String querySchedules = String
                .format(Locale.US, "SELECT DISTINCT Shows._id            AS ShowId, Shows.ref_date       AS RefDate, Shows.date_start     AS ShowDateStart, Shows.time_start     AS ShowTimeStart, Shows.date_end       AS ShowDateEnd, Shows.time_end       AS ShowTimeEnd, Venues.title          AS VenueTitle, Shows.link_ticket    AS ShowLinkTicket, Shows.price          AS ShowPrice, Venues._id           AS VenueId, Venues.subtitle      AS VenueSubtitle, Venues.gps_latitude  AS Latitude, Venues.gps_longitude AS Longitude, Shows.tags           AS Tags FROM Shows, Venues WHERE Shows.object_id = %1$d AND Shows.object_type = %2$d AND Shows.venue_id = Venues._id AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start ASC",
                        getGoEventId(), 0);

        // Time & Location
        ArrayList<Item> itemsToAdd = new ArrayList<>();
        DetailViewTagFormatter tagFormatter = new DetailViewFilteredFormatter(1, null);
        Cursor cursorSchedules = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(),
                querySchedules);

        if (cursorSchedules != null) {
            while (cursorSchedules.moveToNext()) {
                Date refDate = GCCursor.getDate(cursorSchedules, "RefDate");
                int showId = GCCursor.getInt(cursorSchedules, "ShowId");
                // Rows with show id 0 or no RefDate are skipped; the item's start date comes from
                // RefDate, not from date_start.
                if (showId != 0 && refDate != null) {
                    GOShowItem item = new GOShowItem();
                    item.startDate = refDate;
                    // Every show item carries the event's title from the general values.
                    item.title = getGeneralValue("Title");
                    item.startTime = GCCursor.getTime(cursorSchedules, "ShowTimeStart");
                    item.endTime = GCCursor.getTime(cursorSchedules, "ShowTimeEnd");
                    item.venueTitle = GCCursor.getString(cursorSchedules, "VenueTitle");
                    item.price = GCCursor.getString(cursorSchedules, "ShowPrice");
                    item.showId = showId;
                    item.tags = tagFormatter
                    .getTags(getActivity(), GCCursor.getString(cursorSchedules, "Tags"))
                    .toArray(new GOTagManager.Tag[0]);
                    item.ticketsUrl = GCCursor.getString(cursorSchedules, "ShowLinkTicket");

                    int venueId = GCCursor.getInt(cursorSchedules, "VenueId");
                    Bundle args = new Bundle();
                    // A venue map is preferred: its id and the focused venue id go into args.
                    // Otherwise, if both coordinates are present, the venue's position and names
                    // go in as VenueInfos. If neither applies, args stays empty.
                    Map map = GOMapManager.from(getContext()).getMapForVenueId(venueId);
                    if (map != null) {
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
                    } else if (!GCCursor.isNull(cursorSchedules, "Latitude")
                            && !GCCursor.isNull(cursorSchedules, "Longitude")) {
                        double latitude = GCCursor.getDouble(cursorSchedules, "Latitude");
                        double longitude = GCCursor.getDouble(cursorSchedules, "Longitude");
                        String venueTitle = GCCursor.getString(cursorSchedules, "VenueTitle");
                        String venueSubtitle = GCCursor.getString(cursorSchedules, "VenueSubtitle");

                        args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS",
                                new GOMarker.VenueInfos(Double
                                .valueOf(latitude), Double.valueOf(longitude), Integer.valueOf(venueId),
                                venueTitle, venueSubtitle, null));
                    }
                    
                    // A locate intent is set only when one of the branches above filled args.
                    if (args.size() > 0) {
                        item.locateIntent = FeatureHelper.createModalFragmentActivity(getContext(),
                                GoogleMapFragment.class, args);
                    }

                    itemsToAdd.add(item);
                }
            }

            cursorSchedules.close();
        }

        // Runs while the list holds only show items, before separators and top padding are
        // inserted.
        prepareShowForRightPadding(itemsToAdd);
        addSeparators(itemsToAdd, false);
        addTopPadding(itemsToAdd);
        
        return itemsToAdd;
    }

    private ArrayList<Item> createShareItems() {
    	ArrayList<Item> items = new ArrayList<>();

        // The share button uses the localized share label, the "detail_button_share_android"
        // string and mShareClickListener from the base class.
        GOButtonItem shareItem = new GOButtonItem(
                GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.generic_share),
                "detail_button_share_android", mShareClickListener);
        items.add(shareItem);
        addTopPadding(items);
        
        return items;
    }
}
