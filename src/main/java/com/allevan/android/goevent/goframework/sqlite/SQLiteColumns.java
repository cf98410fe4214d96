/*
 * Holds SQLite column names as String constants in nested interfaces, grouped by the kind of
 * record they belong to; interface fields are implicitly public static final. The Show,
 * Performance, Venue and Artist groups prefix their names, so their columns differ from the
 * unprefixed Base columns.
 */
package com.allevan.android.goevent.goframework.sqlite;

/**
 * Contains the SQLite's structure for all the data used in this application.
 */
public interface SQLiteColumns {
    interface Favorite {
        String ID = "FavId";
        String TYPE = "FavType";
    }
    
    /**
     * Shared column set. Base.ID is "Id", while other groups have their own prefixed id names, so
     * code must use the group that matches the query's columns.
     */
    interface Base {
        String ID = "Id";
        String TITLE = "Title";
        String DESCRIPTION = "Description";
        String SUBTITLE = "Subtitle";
        String LINK1 = "Link1";
        String PHOTO_SUFFIX = "PhotoSuffix";
        String PHOTO_CREDIT = "PhotoCredit";
        String LINK2 = "Link2";
        String PHOTO_SUFFIX2 = "PhotoSuffix2";
        String PHOTO_CREDIT2 = "PhotoCredit2";
        String SUBTITLE2 = "Subtitle2";
        String LINK3 = "Link3";
        String LINK4 = "Link4";
        String LINK5 = "Link5";
        String DATE_START = "DateStart";
        String TIME_START = "TimeStart";
        String DATE_END = "DateEnd";
        String TIME_END = "TimeEnd";
        String LINK6 = "Link6";
        String GENERIC1 = "Generic1";
        String GENERIC2 = "Generic2";
        String GENERIC3 = "Generic3";
        String GENERIC4 = "Generic4";
        String GENERIC5 = "Generic5";
        String GENERIC6 = "Generic6";
        String OBJECT_ID = "ObjectId";
        String OBJECT_TYPE = "ObjectType";
        String SORT_ORDER = "SortOrder";
        String TAGS = "Tags";
        String TAG_TYPE = "TagType";
        String NB_OBJECTS = "NbObjects";
        String MAX_DATE_TIME = "MaxDatetime";
        String MIN_DATE_TIME = "MinDatetime";
    }

    interface Show {
        String ID = "ShowId";
        String DATE_START = "ShowDateStart";
        String DATE_TIME_START = "ShowDateTimeStart";
        String TIME_START = "ShowTimeStart";
        String PRICE = "ShowPrice";
        String LINK_TICKET = "ShowLinkTicket";
        String DATE_END = "ShowDateEnd";
        String DATE_TIME_END = "ShowDateTimeEnd";
        String TIME_END = "ShowTimeEnd";
        String HAS_TIME_END = "ShowHasTimeEnd";
        String REF_DATE = "RefDate";
    }

    interface Performance {
        String ID = "PerformanceId";
        String TIME_START = "PerformanceTimeStart";
        String TIME_END = "PerformanceTimeEnd";
    }

    interface Custom {
        String CUSTOM = "";
    }

    interface Artist {
        String COUNTRY = "ArtistCountry";
        String STYLE = "ArtistStyle";
    }

    interface Venue {
        /**
         * Gives each detail kind an int code: DETAIL is 0, SCHEDULE is 1 and NONE is -1. getType
         * returns that code.
         */
        enum DetailType {
            DETAIL(0),
            SCHEDULE(1),
            NONE(-1);

            private final int type;

            DetailType(final int type) {
                this.type = type;
            }

            public int getType() {
                return this.type;
            }
        }

        String ID = "VenueId";
        String TITLE = "VenueTitle";
        String SUBTITLE = "VenueSubtitle";
        String LATITUDE = "Latitude";
        String LONGITUDE = "Longitude";
        String VENUE_DETAIL_TYPE = "DetailViewType";
    }

    interface Discover {
        String ON_AIR = "OnAir";
    }

    interface Maps {
        String LANDMARK = "Landmark";
    }

    interface MusicRecommender {
        /**
         * Uses the "_id" name that Android's CursorAdapter expects, unlike "Id" and the prefixed
         * ids in other groups.
         */
        String ID = "_id";
        String TYPE = "Type";
        /**
         * Same column name as Base.PHOTO_SUFFIX, so both constants refer to one column name.
         */
        String PHOTO_SUFFIX = "PhotoSuffix";
    }
}
