/*
 * Builds the detail screen for one venue. The venue's fields are read by the column aliases that
 * getGlobalRequest defines, and getComponentItems turns each configured component into a list of
 * display items. The header combines the photo credit, tags and subtitle. The other components
 * hold the description, links, a share button, a locate-on-map button and the list of shows at the
 * venue. The locate button opens a map screen that is either focused on the venue inside a map
 * linked to it or placed at its GPS coordinates. Shows come from a second, tag-filtered and sorted
 * query, and each row becomes a tappable item.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VenueDetailFragment extends DetailFragment {

    public VenueDetailFragment() {
        // The 4 passed here matches the TagType constant in the global query and the tag type
        // given to the header's tag formatter, so these values should be kept in step.
        super(4, false);
    }

    @Override
    protected String getGlobalRequest() {
        // Title and subtitle are each selected twice so that both the Title/Subtitle and the
        // VenueTitle/VenueSubtitle keys exist for later lookups. The %1$d placeholder takes the
        // venue id as an integer.
        return "SELECT" + " Venues._id" + "             AS Id" + ", Venues.title" + "            AS Title" + ", Venues.subtitle" + "        AS Subtitle" + ", Venues.photo_credit" + "    AS PhotoCredit" + ", Venues.photo_credit2" + "    AS PhotoCredit2" + ", Venues.photo_suffix" + "   AS PhotoSuffix" + ", Venues.photo_suffix2" + "  AS PhotoSuffix2" + ", Venues.gps_latitude" + "    AS Latitude" + ", Venues.gps_longitude" + "   AS Longitude" + ", Venues.title" + "            AS VenueTitle" + ", Venues.subtitle" + "        AS VenueSubtitle" + ", Venues.description" + "        AS Description" + ", Venues.link1" + "            AS Link1" + ", Venues.link2" + "            AS Link2" + ", Venues.link3" + "            AS Link3" + ", Venues.link4" + "            AS Link4" + ", Venues.link5" + "            AS Link5" + ", Venues.link6" + "            AS Link6" + ", Venues.generic1" + "       AS Generic1" + ", Venues.generic2" + "       AS Generic2" + ", Venues.generic3" + "       AS Generic3" + ", Venues.generic4" + "       AS Generic4" + ", Venues.generic5" + "       AS Generic5" + ", Venues.generic6" + "       AS Generic6" + ", Venues.tags" + "         AS Tags" + ", " + "4" + "                   AS TagType" + " FROM Venues" + " WHERE Venues._id = %1$d";
    }

    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents() {
        return DetailViewConfiguration.VENUE_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component) {
        // Components with no case here produce null instead of an item list.
        switch (component) {
            case DESCRIPTION:
                return this.loadGeneralValues();

            case LINKS:
                return this.createHeaderItems();

            case SHARE:
                return createShareItems();

            case LOCATE:
                return createLocateItems();

            case SHOWS:
                return createShowsItems();

            default:
                return null;
        }
    }

    @Override
    protected ArrayList<Item> createGlobalInfos() {

        final ArrayList<Item> infos = new ArrayList<>();

        //  Photo credits
        createPhotoCredit(infos);
        // The list is empty before createPhotoCredit runs, so any entry now present means a credit
        // was added.
        final boolean hasPhotoCredit = infos.size() > 0;

        //  Tags
        final DetailViewFilteredFormatter tagFormatter = new DetailViewFilteredFormatter(4, null);
        for(final GOTagManager.Tag tag : tagFormatter.getTags(this.getActivity(), this.getGeneralValue("Tags"))) {
            infos.add(new GOTagItem(tag.name, tag.color));
        }

        //  Infos
        final String text = this.getGeneralValue("Subtitle");
        if(!TextUtils.isEmpty(text)) {
            // Padding goes before the subtitle only when tags were added, that is, when something
            // besides the credit is already in the list. Credit plus two tags gives size 3 > 1, so
            // padding is added. A credit alone gives size 1, so there is none. No credit and no
            // tags gives size 0, so there is none.
            if(((hasPhotoCredit == true) && (infos.size() > 1)) || ((hasPhotoCredit == false) && (infos.size() > 0))) {
                infos.add(new GOPaddingItem());
            }
            infos.add(new GOGlobalInfosItem(text));
        }

        //  Top padding
        if(hasPhotoCredit == false) {
            this.addTopPadding(infos);
        }

        return infos;
    }

    private ArrayList<Item> loadGeneralValues() {
        final ArrayList<Item> items = new ArrayList<Item>();

        final String description = this.getGeneralValue("Description");
        // Only the &amp; entity is turned back into a plain ampersand. Other entities are left as
        // they are.
        if(!TextUtils.isEmpty(description) == true) {
            items.add(new GODescriptionItem(description.replaceAll("&amp;", "&")));
        }

        // Padding is added even when there is no description, so this component always returns a
        // list, never null.
        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createHeaderItems() {
        final ArrayList<Item> items = new ArrayList<Item>();

        //  Infos
        this.createLinkItems(items);

        //  Separators
        this.addSeparators(items, true);

        //  Top padding
        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createShareItems() {

        final ArrayList<Item> items = new ArrayList<>();

        items.add(new GOButtonItem(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.generic_share), "detail_button_share_android", this.mShareClickListener));

        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createLocateItems() {

        final ArrayList<Item> items;
        final String text;
        Intent launchIntent;
        Bundle bundle;

        //  Check if we should hide it
        final Bundle argBundle = this.getArguments();
        // The fragment arguments must be set, because getBoolean is called on them directly. When
        // the hide flag is true, the whole component is dropped by returning null.
        if(argBundle.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false) != true) {
            items = new ArrayList<>();
        } else {
            return null;
        }

        launchIntent = null;

        //  First we check if this venue is in a map
        final int venueId = Integer.parseInt(this.getGeneralValue("Id"));

        final GOMapManager mapManager = GOMapManager.from(this.getContext());
        final Map map = mapManager.getMapForVenueId(venueId);

        bundle = new Bundle();

        // Two ways to open the map. If a map is linked to the venue, the map id and the focused
        // venue id go into the bundle. Otherwise the coordinates are used, but only if both
        // latitude and longitude are non-empty. With neither, the bundle stays empty and no button
        // is built.
        if(map == null) {
            if((!TextUtils.isEmpty(this.getGeneralValue("Latitude")) == true) && (!TextUtils.isEmpty(this.getGeneralValue("Longitude")) == true)) {

                final double latitude = Double.parseDouble(this.getGeneralValue("Latitude"));
                final double longitude = Double.parseDouble(this.getGeneralValue("Longitude"));

                final String venueTitle = this.getGeneralValue("VenueTitle");
                final String venueSubtitle = this.getGeneralValue("VenueSubtitle");
                final String photoSuffix = this.getGeneralValue("PhotoSuffix");
                final GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(latitude, longitude, venueId, venueTitle, venueSubtitle, photoSuffix);

                bundle.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);
            }
        } else {
            //  It is - we focus the venue on that map
            bundle.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
            bundle.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
        }

        // A non-empty bundle means one of the branches above stored arguments for the map screen.
        if(bundle.size() > 0) {
            launchIntent = FeatureHelper.createModalFragmentActivity(getContext(), GoogleMapFragment.class, bundle);
        }

        if(launchIntent != null) {

            //  Locate on map
            final Intent locateIntent = launchIntent;
            text = GOTextManager.from(this.getActivity()).getString(GOTextManager.StringKey.details_locate);
            items.add(new GOButtonItem(text, "detail_button_locate", new View.OnClickListener() {
                final Intent intent = locateIntent;

                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(this.intent);
                }
            }));
        }

        //  Top padding
        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createShowsItems() {
        final ArrayList<Item> items = new ArrayList<Item>();

        final ListFilteredTagFormatter tagFormatter = new ListFilteredTagFormatter(this.getActivity(), null, null, null, 1, GOTextManager.StringKey.filterPicker_tagNotSelectedText, false);
        // Joins ShowsExtended with Venues for this venue's shows. NbObjects counts the venue's
        // rows in Shows. The ##TAG_FILTER## marker is replaced by sqliteRequestsFormat using the
        // tag formatter. Rows are ordered by reference date, then by start date and times, then by
        // title with localized collation. Locale.US keeps the formatted id in ASCII digits.
        String request = String.format(Locale.US, "SELECT" + " ShowsExtended.object_type" + "                       AS ObjectType" + ", ShowsExtended.object_id" + "                         AS ObjectId" + ", ShowsExtended.object_title" + "                             AS Title" + ", ShowsExtended.object_subtitle" + "                          AS Subtitle" + ", ShowsExtended.object_photo_suffix" + " AS PhotoSuffix" + ", Venues.title" + "                            AS VenueTitle" + ", Venues.subtitle" + "                         AS VenueSubtitle" + ", Venues.gps_latitude" + "                     AS Latitude" + ", Venues.gps_longitude" + "                    AS Longitude" + ", ShowsExtended._id" + "                               AS Id" + ", ShowsExtended.ref_date" + "                          AS ShowDateStart" + ", ShowsExtended.time_start" + "                        AS ShowTimeStart" + ", ShowsExtended.date_end" + "                          AS ShowDateEnd" + ", ShowsExtended.time_end" + "                          AS ShowTimeEnd" + ", ShowsExtended.tags" + "                              AS Tags" + ", " + "1" + "                                               AS TagType" + ", (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id)" + " AS NbObjects" + " FROM Venues" + ", ShowsExtended" + " WHERE Venues._id = %1$d" + " AND ShowsExtended.venue_id = Venues._id" + " ##TAG_FILTER##" + " ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, ShowsExtended.object_title" + " COLLATE LOCALIZED ASC", this.getGoEventId());
        // The tag-filter marker must be substituted before the query runs, or the raw marker would
        // be left in the SQL.
        request = GCSQLiteUtils.sqliteRequestsFormat(request, tagFormatter, null);

        final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.getActivity()).getDatabase(), request);
        // A null cursor leaves the list empty, so only separators and padding are applied below.
        if(cursor != null) {
            while(cursor.moveToNext() == true) {

                final int objectId = GCCursor.getInt(cursor, "ObjectId");
                final Date showDate = GCCursor.getDate(cursor, "ShowDateStart");

                // Rows with no start date or an object id of 0 are skipped.
                if((showDate != null) && (objectId != 0)) {

                    final Date showTimeStart = GCCursor.getTime(cursor, "ShowTimeStart");
                    final Date showTimeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");

                    // The reference date is passed as both start and end day, so the subtitle
                    // covers only the times on that day. ShowDateEnd is selected but not read
                    // here.
                    final String date = GCDateUtils.formatWith(this.getContext(), showDate, showTimeStart, showDate, showTimeEnd);

                    final int objectType = GCCursor.getInt(cursor, "ObjectType");
                    final GOItem showItem = new GOItem();

                    // The item's tag holds the intent that opens this show's own detail screen.
                    showItem.setTag(GODetailsIntent.createFragmentIntent(this.getContext(), objectType, objectId));
                    showItem.title = GCCursor.getString(cursor, "Title");
                    showItem.setSubtitle(date);
                    showItem.setSubtitleIcon(1);
                    showItem.objectId = objectId;
                    showItem.objectType = objectType;
                    showItem.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                    // The color is read from the cursor's current row, so this call has to happen
                    // before the next moveToNext.
                    showItem.tagColor = tagFormatter.getTagColorForCurrentItem(this.getActivity(), cursor);

                    items.add(showItem);
                }
            }

            // The cursor is closed after the loop, once every row has been read.
            cursor.close();
        }

        if(items.size() > 0) {
            // The section title is inserted at index 0 only when at least one show row passed the
            // checks.
            items.add(0, new GOTitleItem(GOTextManager.from(this.getActivity()).getString(GOTextManager.StringKey.details_shows_title)));
        }

        // Separators are added after the title insert, so the title is counted among the items.
        this.addSeparators(items, true);
        this.addTopPadding(items);

        return items;
    }
}
