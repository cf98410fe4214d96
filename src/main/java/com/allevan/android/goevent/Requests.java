/*
 * Holds the SQLite query text used by the app, written as positional Formatter templates (%1$d,
 * %2$s and so on) over the Shows, ShowsExtended, Venues, Artists, Events, Performances and tag
 * tables. Small fragments such as filters, sort orders and limits are formatted first and then
 * passed as arguments into the larger templates. The tokens ##TAG_FILTER## and ##SORT_ORDER## are
 * not Formatter specifiers, so String.format leaves them as they are and they have to be replaced
 * by separate text substitution. The class holds no mutable state; every member is a constant
 * string.
 */
package com.allevan.android.goevent;

/**
 * Final and made only of static final strings, so each member is a fixed template shared by all
 * callers.
 */
@SuppressWarnings("nls")
public final class Requests {
	
	/**
	 * %1$d is matched with the id list %3$s and %2$d with %4$s. The lists are pasted in as raw
	 * text, so each must be comma-separated ids: formatting with 0, 2, "3,7", "12" gives
	 * (object_type = 0 AND object_id IN (3,7)) OR (object_type = 2 AND object_id IN (12)). FavId
	 * is the ShowsExtended row id, while Id is the id of the matched object.
	 */
	public static final String FAVORITE_REMINDER_REFRESH = 
			"SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, " +
			"ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart " +
			"FROM ShowsExtended " +
			"WHERE " +
			"(ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) " +
			"OR " +
			"(ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))";

	/**
	 * The first branch maps performance ids in %2$s to their artist, puts the constant type %1$d
	 * on every such row and uses the performance id as FavId. The second branch takes show ids in
	 * %3$s directly from ShowsExtended. UNION ALL keeps duplicates, and the outer SELECT returns
	 * the same six column names, in the same order, as FAVORITE_REMINDER_REFRESH.
	 */
	public static final String FAVORITE_REMINDER_RETROCOMPATIBLE_REFRESH =
			"SELECT FavType, FavId, Id, Title, DateStart, TimeStart FROM ( " +
			"SELECT %1$d AS FavType, Performances._id AS FavId, Artists._id AS Id, Artists.title AS Title, " +
			"Performances.date_start AS DateStart, Performances.time_start AS TimeStart " +
			"FROM Performances, Artists " +
			"WHERE Performances._id IN (%2$s) AND Artists._id = Performances.artist_id " +
			"UNION ALL " +
			"SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, " +
			"ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart " +
			"FROM ShowsExtended " +
			"WHERE ShowsExtended._id IN (%3$s) " +
			")";
	
	/**
	 * %1$d needs an integral argument such as Integer or Long; a String argument makes
	 * String.format throw IllegalFormatConversionException.
	 */
	public static final String REMINDER_REQUEST = 
			"SELECT ShowsExtended.object_type          AS ObjectType, " +
				   "ShowsExtended.object_id            AS Id, " + 
				   "ShowsExtended.object_title                AS Title, " +
				   "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
				   "ShowsExtended.date_start           AS DateStart, " +
				   "ShowsExtended.time_start           AS TimeStart " +
			"FROM ShowsExtended " +
			"WHERE ShowsExtended._id = %1$d";
	
	/**
	 * Lists the shows of one reference day, passed as %1$s inside date(), together with their
	 * venue. When time_end is null, both end columns are derived as the start plus 75 minutes. A
	 * 23:30 start gives ShowTimeEnd 00:45, and ShowDateEnd becomes the day after date_start
	 * because DATE(DATETIME(...)) carries the rollover, which time() alone would lose. In the
	 * sort, sort_order IS NULL is 0 for venues that have an order and 1 for those that do not, so
	 * unordered venues come last. ##TAG_FILTER## follows the date test, so its replacement must
	 * continue the WHERE clause or be empty.
	 */
	public static final String TIMELINE = 
		    "SELECT ShowsExtended.object_id     AS Id, " +
	           "ShowsExtended.object_type   AS ObjectType, " +
		       "ShowsExtended.object_title         AS Title, " +
		       "ShowsExtended.ref_date      AS RefDate, " +
		       "Venues._id                  AS VenueId, " +
		       "Venues.title                AS VenueTitle, " +
		       "ShowsExtended.date_start    AS ShowDateStart, " +
		       "ShowsExtended.time_start    AS ShowTimeStart, " +
		       "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS ShowDateEnd, " +
		       "CASE WHEN ShowsExtended.time_end IS NULL THEN time(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, " +
		       "ShowsExtended.tags          AS Tags, " +
		       "1                           AS TagType " +
		    "FROM ShowsExtended, Venues " +
		    "WHERE ShowsExtended.venue_id = Venues._id " +
		       "AND ShowsExtended.ref_date = date('%1$s') ##TAG_FILTER## " +
		    "ORDER BY Venues.sort_order IS NULL ASC, Venues.sort_order ASC, Venues.title COLLATE LOCALIZED ASC, " +
		       "ShowsExtended.date_start, ShowsExtended.time_start, Title COLLATE LOCALIZED ASC";
	
	/**
	 * Has no placeholders, so it can run without formatting. It keeps only venues that have both
	 * coordinates.
	 */
	public static final String USER_METRICS_VENUES_LIST = 
			"SELECT Venues._id              AS Id, " +
			   "Venues.title            AS Title, " +
			   "Venues.gps_latitude     AS Latitude, " +
			   "Venues.gps_longitude    AS Longitude " +
			"FROM Venues " +
			"WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";
	
	/**
	 * The derived table collects the distinct tagged venue ids, with Venues left-joined so that
	 * %1$s (a WHERE clause or empty) can filter on venue columns. The derived table is aliased
	 * Venues and hides the real table in the outer query, so %2$s can reference only VenuesTags
	 * columns and Venues._id.
	 */
	public static final String VENUES_TAGS_LIST =
			"SELECT DISTINCT VenuesTags.tag_id " +
			"FROM VenuesTags,( " +
				"SELECT DISTINCT VenuesTags.object_id AS _id " +
				"FROM VenuesTags " +
				"LEFT JOIN Venues ON "+
					" Venues._id = VenuesTags.object_id " +
				"%1$s ) AS Venues " +
			"WHERE VenuesTags.object_id = Venues._id " +
				"%2$s"; 
	
	/**
	 * Only %3$s is used, yet String.format still needs at least three arguments or it throws
	 * MissingFormatArgumentException. %3$s directly follows FROM Venues, so it must be a whole
	 * WHERE clause such as VENUES_LIST_WHERE_COORDINATES_NOT_NULL, or NO_EXPRESSION. NbObjects
	 * counts the venue's Shows rows through a correlated subquery. DetailViewType is 0 when any of
	 * link1, link2, description or photo_suffix is set, and 1 otherwise. Nothing follows
	 * ##SORT_ORDER##, so its replacement must be a complete ORDER BY list.
	 */
	public static final String VENUES_LIST = 
			"SELECT Venues._id                 AS Id, " +
			   "Venues.title             AS Title, " +
			   "Venues.subtitle         AS Subtitle, " +
			   "Venues.photo_suffix AS PhotoSuffix, " +
			   "Venues.gps_latitude     AS Latitude, " +
			   "Venues.gps_longitude    AS Longitude, " +
			   "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
			   "0    AS VenueDistance, " +
			   "Venues.tags AS Tags, " +
			   "CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType " +
			"FROM Venues %3$s ##TAG_FILTER## " +
			"ORDER BY ##SORT_ORDER##";
	
	/**
	 * Carries its own WHERE keyword, as the %3$s slot of VENUES_LIST requires.
	 */
	public static final String VENUES_LIST_WHERE_COORDINATES_NOT_NULL = "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";
	/**
	 * Resolves to the VenueDistance alias, which VENUES_LIST fills with the constant 0.
	 */
	public static final String VENUES_LIST_SORT_ORDER_DISTANCE = "VenueDistance";
	
	/**
	 * Fills any optional slot (a WHERE clause, an extra AND filter or a limit) with nothing, so
	 * the text around the slot stays valid SQL.
	 */
	public final static String NO_EXPRESSION = "";
	
	/**
	 * Starts with AND so it can extend an existing WHERE, as in %1$s of SHOWS_LIST. It is itself a
	 * template: format it with the venue id first, so that 5 gives "AND Venues._id = 5", and then
	 * insert it.
	 */
	public final static String SHOWS_VENUE_FILTER = "AND Venues._id = %1$d";
	/**
	 * Same pattern as the venue filter, but the day string is wrapped in date() and compared with
	 * ref_date.
	 */
	public final static String SHOWS_DATE_FILTER = "AND ShowsExtended.ref_date = date('%1$s')";
	
	
	/**
	 * Ends with a comma because SHOWS_LIST appends object_title after ##SORT_ORDER##; without the
	 * comma the ORDER BY list would not parse.
	 */
	public static final String SHOWS_LIST_SORT_ORDER_BY_HOUR = "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";
	/**
	 * Also ends with a comma for the same reason. It groups rows by venue order and localized
	 * title before sorting by time.
	 */
	public static final String SHOWS_LIST_SORT_ORDER_BY_VENUE = "Venues.sort_order, Venues.title COLLATE LOCALIZED, ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";
	
	/**
	 * Joins each ShowsExtended row to its venue. %1$s takes an already formatted
	 * SHOWS_VENUE_FILTER or SHOWS_DATE_FILTER, or NO_EXPRESSION. The localized object title is
	 * always the last sort key, so rows that tie on the chosen order fall back to alphabetical
	 * order.
	 */
	public static final String SHOWS_LIST = 
			"SELECT ShowsExtended._id               AS Id, " +
			   "ShowsExtended.object_type       AS ObjectType, " +
			   "ShowsExtended.object_id         AS ObjectId, " +
			   "ShowsExtended.object_title             AS Title, " +
			   "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
			   "Venues._id                      AS VenueId, " +
			   "Venues.title                    AS VenueTitle, " +
			   "ShowsExtended.date_start        AS ShowDateStart, " +
			   "ShowsExtended.time_start        AS ShowTimeStart, " +
			   "ShowsExtended.date_end          AS ShowDateEnd, " +
			   "ShowsExtended.time_end          AS ShowTimeEnd, " +
			   "ShowsExtended.ref_date          AS RefDate, " +
			   "ShowsExtended.tags              AS Tags " +
			"FROM Venues, ShowsExtended " +
			"WHERE ShowsExtended.venue_id = Venues._id %1$s ##TAG_FILTER## " +
			"ORDER BY ##SORT_ORDER## " +
			   "ShowsExtended.object_title COLLATE LOCALIZED ASC";
	
	/**
	 * Rows with a SortOrder come first and nulls go last, because IS NULL is 0 or 1. This relies
	 * on the SortOrder alias that ARTISTS_LIST and EVENTS_LIST output.
	 */
	public static final String OBJECTS_LIST_SORT_ORDER_HEADLINERS = "SortOrder IS NULL ASC, SortOrder ASC";
	/**
	 * Uses the Title and Subtitle aliases, so it fits only templates that output both, such as
	 * ARTISTS_LIST and EVENTS_LIST.
	 */
	public static final String OBJECTS_LIST_SORT_ORDER_ALPHABETICAL = "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC";
	
	/**
	 * Because %% is written as a literal %, the search term "jazz" becomes LIKE '%jazz%', which is
	 * a substring match on title or subtitle. The term appears twice but is indexed %1$s, so one
	 * argument is enough. The constant ObjectType 2 marks artists, the same value used for artists
	 * in DISCOVER_OFF and ARTISTS_LIST.
	 */
	public static final String SEARCH_ARTISTS =
			"SELECT Artists._id      AS Id, " +
			   "Artists.title     AS Title, " +
			   "Artists.subtitle AS Subtitle, " +
			   "Artists.photo_suffix AS PhotoSuffix, " +
			   "2 AS ObjectType " +
			"FROM Artists " +
			"WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' " +
			"ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	/**
	 * Same substring search over events; the constant ObjectType 0 marks events here and in
	 * EVENTS_LIST.
	 */
	public static final String SEARCH_EVENTS =
			"SELECT Events._id      AS Id, " +
			   "Events.title     AS Title, " +
			   "Events.subtitle AS Subtitle, " +
			   "Events.photo_suffix AS PhotoSuffix, " +
			   "0 AS ObjectType " +
			"FROM Events " +
			"WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' " +
			"ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
	
	/**
	 * Combines both searches with UNION ALL. The outer ORDER BY sorts the merged rows, so artists
	 * and events are interleaved by title, and an artist and an event that share a title stay as
	 * separate rows.
	 */
	public static final String SEARCH_SHOWS =
			"SELECT Id, Title, Subtitle, PhotoSuffix, ObjectType " +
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
	
	/**
	 * %1$s takes an already formatted WHATSON_WHERE_DURING or WHATSON_WHERE_NEXT, and its
	 * parentheses keep that fragment's ORs from escaping the AND conditions. %2$s comes after the
	 * ORDER BY and takes WHATSON_LIMIT_NEXT or NO_EXPRESSION. Rows without a start date or time
	 * are dropped, so the DATETIME start value is never built from nulls. When time_end is
	 * missing, the end is estimated as the start plus 75 minutes and ShowHasTimeEnd is set to 0.
	 * DATETIME yields text in the form YYYY-MM-DD HH:MM:SS, so the where fragments compare text,
	 * and their time argument must use that same format.
	 */
	public static final String	WHATSON = 
			"SELECT ShowsExtended.object_type                        AS ObjectType, " +
			   "ShowsExtended.object_id                          AS ObjectId, " +
			   "ShowsExtended.object_title                              AS Title, " +
			   "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
			   "Venues.gps_latitude                              AS Latitude, " +
			   "Venues.gps_longitude                             AS Longitude, " +
			   "Venues.title                                     AS VenueTitle, " +
			   "Venues._id                                       AS VenueId, " +
			   "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, " +
			   "ShowsExtended.time_start                         AS ShowTimeStart, " +
			   "CASE " +
			   		" WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') " +
			   		"ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) " +
			   " END AS ShowDateTimeEnd, " +
			   "CASE " +
			   		" WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') " +
			   		" ELSE ShowsExtended.time_end " +
			   " END AS ShowTimeEnd, " +
			   "CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, " +
			   "ShowsExtended.tags                               AS Tags, " +
			   "1                               AS TagType " +
			"FROM ShowsExtended, Venues " +
			"WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id " +
			   "AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## " +
			"ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s";

	/**
	 * With T = '%1$s', this matches shows that start within three hours after T, shows that end
	 * within that window, and shows that span the whole window. For T at 20:00 the window ends at
	 * 23:00: 18:00–21:00 matches the second test, 19:00–23:30 matches the third, and 17:00–19:00
	 * matches none.
	 */
	public static final String WHATSON_WHERE_DURING = "(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+3 hour'))";
	/**
	 * Matches every show starting at or after T. Combined with WHATSON's start-time order and
	 * WHATSON_LIMIT_NEXT, it yields the single next show.
	 */
	public static final String WHATSON_WHERE_NEXT = "ShowDateTimeStart >= '%1$s'";
	/**
	 * Goes into WHATSON's %2$s, after the ORDER BY, where SQL requires LIMIT to appear.
	 */
	public static final String WHATSON_LIMIT_NEXT = "LIMIT 1";
	
	/**
	 * Unions discoverable events (ObjectType and TagType 0) with discoverable artists (ObjectType
	 * and TagType 2); ObjectId and Id both hold the row id. %1$s follows the derived table, so it
	 * can only be a WHERE clause over the output columns, or NO_EXPRESSION. ##SORT_ORDER## takes
	 * one of the DISCOVER_SORT_ORDER constants.
	 */
	public static final String DISCOVER_OFF = 
			"SELECT ObjectType, ObjectId, Id, Title, Subtitle, PhotoSuffix, Link1, Link2, Link3, Link4, Link5, Link6, SortOrder, Tags, TagType " +
			"FROM ( " +
				"SELECT 0                   AS ObjectType, " +
				    "Events._id          AS ObjectId, " +
				    "Events._id          AS Id, " +
				    "Events.title        AS Title, " + 
				    "Events.subtitle     AS Subtitle, " + 
				    "Events.photo_suffix AS PhotoSuffix, " +
				    "Events.link1        AS Link1, " +
				    "Events.link2        AS Link2, " +
				    "Events.link3        AS Link3, " +
				    "Events.link4        AS Link4, " +
				    "Events.link5        AS Link5, " +
				    "Events.link6        AS Link6, " +
				    "Events.sort_order   AS SortOrder, " +
				    "Events.tags         AS Tags, " +
				    "0                   AS TagType " +
				"FROM Events " +
				"WHERE Events.discoverable = 1 " +
				"UNION ALL " +
				"SELECT 2                    AS ObjectType, " +
					"Artists._id          AS ObjectId, " +
					"Artists._id          AS Id, " +
					"Artists.title        AS Title, " + 
					"Artists.subtitle     AS Subtitle, " + 
					"Artists.photo_suffix AS PhotoSuffix, " +
					"Artists.link1        AS Link1, " +
					"Artists.link2        AS Link2, " +
					"Artists.link3        AS Link3, " +
					"Artists.link4        AS Link4, " +
					"Artists.link5        AS Link5, " +
					"Artists.link6        AS Link6, " +
					"Artists.sort_order   AS SortOrder, " +
					"Artists.tags         AS Tags, " +
					"2                    AS TagType " +
				"FROM Artists " +
				"WHERE Artists.discoverable = 1 " +
			") " +
			"%1$s " +
			"ORDER BY ##SORT_ORDER##";
	
	/**
	 * OnAir compares '%4$s', a datetime in the DATETIME text format, with each show's times. A
	 * show that has not started gets %3$d. A show that has ended gets %1$d: either its explicit
	 * end has passed, or it has no time_end and more than 75 minutes have gone by since its start.
	 * Every other show gets %2$d. Rows sort by OnAir first, so the codes decide the group order:
	 * passing 2, 0, 1 puts running shows first, then upcoming ones, then ended ones. A row with
	 * time_end but no date_end matches neither ended test. DateStart here holds ref_date.
	 */
	public static final String DISCOVER_DURING = 
			"SELECT ShowsExtended._id           AS Id, " +
				"ShowsExtended.object_type   AS ObjectType, " +
				"ShowsExtended.object_id     AS ObjectId, " +
				"ShowsExtended.object_title        AS Title, " +
				"ShowsExtended.object_subtitle     AS Subtitle, " +
				"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
				"ShowsExtended.object_link1        AS Link1, " +
				"ShowsExtended.object_link2        AS Link2, " +
				"ShowsExtended.object_link3        AS Link3, " +
				"ShowsExtended.object_link4        AS Link4, " +
				"ShowsExtended.object_link5        AS Link5, " +
				"ShowsExtended.object_link6        AS Link6, " +
				"ShowsExtended.ref_date     AS DateStart, " +
				"ShowsExtended.time_start   AS TimeStart, " +
				"Venues.title        AS VenueTitle, " +
				"ShowsExtended.tags         AS Tags, " +
				"1                          AS TagType, " +
				"( CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3$d " +
					  "WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1$d " +
					  "WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d " +
					  "ELSE %2$d END ) " +
					"                  AS OnAir " +
			"FROM ShowsExtended, Venues " +
			"WHERE ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL " +
				"AND Venues._id = ShowsExtended.venue_id AND ShowsExtended.object_discoverable = 1 " +
			"ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.object_title COLLATE LOCALIZED ASC";
			
	/**
	 * Gives a different order on each run.
	 */
	public static final String DISCOVER_SORT_ORDER_RANDOM = "RANDOM()";
	public static final String DISCOVER_SORT_ORDER_ALPHABETICAL = "Title COLLATE LOCALIZED ASC";
	/**
	 * Headliners come first, rows without a SortOrder come after them, and ties are broken by
	 * title.
	 */
	public static final String DISCOVER_SORT_ORDER_HEADLINERS = "SortOrder IS NULL ASC, SortOrder ASC, Title COLLATE LOCALIZED ASC";
	
	/**
	 * Selects show rows by a raw list of ShowsExtended ids in %1$s. ShowDateStart is ref_date and
	 * DateStart is the real start date; when DateStart is null, the second sort key falls back to
	 * ref_date. The end columns use the same 75-minute estimate as TIMELINE.
	 */
	public static final String RIGHT_MENU_RETROCOMPATIBLE =
			"SELECT ShowsExtended._id AS Id, " + 
				"ShowsExtended.object_type AS ObjectType, " +
				"ShowsExtended.object_id AS ObjectId, " +
				"ShowsExtended.ref_date AS ShowDateStart, " + 
				"ShowsExtended.date_start AS DateStart, " +
				"ShowsExtended.time_start AS TimeStart, " +
				"CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, " +
				"CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, " +
				"ShowsExtended.object_title AS Title, " +
				"Venues.title AS Subtitle, " + 
				"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
				"ShowsExtended.tags AS Tags, " +
				"1 AS TagType " +
			"FROM ShowsExtended, Venues " +
			"WHERE ShowsExtended._id IN (%1$s) AND ShowsExtended.venue_id = Venues._id " +
			"ORDER BY ShowDateStart ASC, CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, TimeStart ASC, Title ASC"; 
	
	/**
	 * The first branch returns scheduled shows (IsSchedule 1) for the events in %3$s of type %1$d
	 * and the artists in %4$s of type %2$d, using the same argument layout as
	 * FAVORITE_REMINDER_REFRESH. The other two branches add the listed artists and events that
	 * have no Shows row of their type: the left join leaves the joined _id null for them. Their
	 * date and time columns are NULL. Every branch lists the same 13 columns in the same order,
	 * which UNION ALL needs, and IsSchedule DESC places the scheduled rows first.
	 */
	public static final String RIGHT_MENU = 
				"SELECT " +
					" IsSchedule, ObjectType, ObjectId, ShowDateStart, DateStart, TimeStart, DateEnd, TimeEnd, Title, Subtitle, PhotoSuffix, Tags, TagType " +
				"FROM ( " +
				"SELECT 1 AS IsSchedule, ShowsExtended.object_type AS ObjectType, ShowsExtended.object_id AS ObjectId, " +
					"ShowsExtended.ref_date AS ShowDateStart, " + 
					"ShowsExtended.date_start AS DateStart, " +
					"ShowsExtended.time_start AS TimeStart, " +
					"CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, " + 
					"CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, " + 
					"ShowsExtended.object_title AS Title, " + 
					"Venues.title AS Subtitle, " + 
					"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
					"ShowsExtended.tags AS Tags, " + 
					"1 AS TagType " + 
				"FROM ShowsExtended, Venues " + 
				"WHERE ((ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) " +
					"OR " +
					"(ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))) " +
				"AND " +
					"ShowsExtended.venue_id = Venues._id " +
				"UNION ALL " +
				"SELECT 0 AS IsSchedule, %2$d AS ObjectType, Artists._id AS ObjectId, " +
					"NULL AS ShowDateStart, NULL AS DateStart, NULL AS TimeStart, NULL AS DateEnd, NULL AS TimeEnd, " +
	   				"Artists.title AS Title, Artists.subtitle AS Subtitle, Artists.photo_suffix AS PhotoSuffix, " +
	   				"Artists.tags AS Tags, " +
	   				"2 AS TagType " +
	   			"FROM Artists " +
	   			"LEFT OUTER JOIN Shows AS ArtistShow ON " +
	   				"ArtistShow.object_type = %2$d AND ArtistShow.object_id = Artists._id " +
	   				"WHERE Artists._id IN (%4$s) " +
	   					"AND ArtistShow._id IS NULL " +
	   				"UNION ALL " +
	   			"SELECT 0 AS IsSchedule, %1$d AS ObjectType, Events._id AS ObjectId, " +
					"NULL AS ShowDateStart, NULL AS DateStart, NULL AS TimeStart, NULL AS DateEnd, NULL AS TimeEnd, " +
	   				"Events.title AS Title, Events.subtitle AS Subtitle, Events.photo_suffix AS PhotoSuffix, " +
	   				"Events.tags AS Tags, " +
	   				"0 AS TagType " +
	   			"FROM Events " +
	   			"LEFT OUTER JOIN Shows AS EventShow ON " +
	   				"EventShow.object_type = %1$d AND EventShow.object_id = Events._id " +
	   				"WHERE Events._id IN (%3$s) " +
	   					"AND EventShow._id IS NULL " +
			") " +
			" ORDER BY IsSchedule DESC, ShowDateStart ASC, CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, TimeStart ASC, Title ASC, Subtitle ASC";

	/**
	 * The show conditions sit in the LEFT JOIN's ON clause rather than in WHERE, so every venue
	 * with coordinates appears at least once, with null show columns when no show matches. A show
	 * matches when its date_end is the day %1$s and its time_end is at or after %2$s or missing.
	 * It also matches when its ref_date is %1$s and its date_end equals date('%1$s', '+3 hour') or
	 * is null. VenueDistance is the constant 0, so in SQL the rows are effectively ordered by
	 * VenueId.
	 */
	public static final String AUGMENTED_REALITY =
			"SELECT Venues._id                                                      AS VenueId, " +
				"Venues.title                                                    AS VenueTitle, " +
				"Venues.gps_latitude                                             AS Latitude, " +
				"Venues.gps_longitude                                            AS Longitude, " +
				"0    AS VenueDistance, " +
				"ShowsExtended.date_start                                        AS DateStart, " +
				"ShowsExtended.time_start                                        AS TimeStart, " +
				"ShowsExtended.date_end                                          AS DateEnd, " +
				"ShowsExtended.time_end                                          AS TimeEnd, " +
				"ShowsExtended.object_id                                         AS ObjectId, " +
				"ShowsExtended.object_title                                      AS Title, " +
				"ShowsExtended.object_type                                       AS ObjectType, " +
				"ShowsExtended.object_photo_suffix AS PhotoSuffix " +
			"FROM Venues " +
			"LEFT OUTER JOIN ShowsExtended ON ShowsExtended.venue_id = Venues._id " +
			"AND ( "+
				"(ShowsExtended.date_end = '%1$s' AND (ShowsExtended.time_end >= '%2$s' OR ShowsExtended.time_end IS NULL)) " +
				"OR (ShowsExtended.ref_date = '%1$s' AND (ShowsExtended.date_end = date('%1$s', '+3 hour') OR ShowsExtended.date_end IS NULL)) " +
			") " +
			"WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL " +
			"ORDER BY VenueDistance, VenueId, DateStart, TimeStart";
	
	/**
	 * %1$s filters ShowsTags inside the derived table (a WHERE clause or empty), and %2$s adds an
	 * outer condition. In the outer query, Shows is the derived id set, not the real table.
	 */
	public static final String SHOWS_TAGS_LIST =
			"SELECT DISTINCT ShowsTags.tag_id " +
			"FROM ShowsTags, (" +
			"SELECT DISTINCT ShowsTags.object_id AS _id " +
			"FROM ShowsTags %1$s) AS Shows " +
			"WHERE ShowsTags.object_id = Shows._id %2$s";
			
	/**
	 * Same two-slot pattern as SHOWS_TAGS_LIST, applied to artist tags.
	 */
	public static final String ARTISTS_TAGS_LIST =
			"SELECT DISTINCT ArtistsTags.tag_id " +
			"FROM ArtistsTags, (SELECT DISTINCT ArtistsTags.object_id AS _id FROM ArtistsTags %1$s) AS Artists " +
			"WHERE ArtistsTags.object_id = Artists._id %2$s";
	
	/**
	 * Same pattern applied to event tags.
	 */
	public static final String EVENTS_TAGS_LIST =
			"SELECT DISTINCT EventsTags.tag_id " +
			"FROM EventsTags, (SELECT DISTINCT EventsTags.object_id AS _id FROM EventsTags %1$s) AS Events " +
			"WHERE EventsTags.object_id = Events._id %2$s";
	
	/**
	 * Carries no WHERE or AND keyword of its own, so the keyword has to come from wherever this
	 * condition is inserted.
	 */
	public static final String MAPS_LIST_VENUES_WHERE_CAN_ASSOCIATE_SHOWS = "Venues.can_associate_shows = 1";
	
	/**
	 * Only %3$s is used, as a raw list of venue ids, but three format arguments are still
	 * required. Landmark exposes can_associate_shows. DetailViewType is 0 when the venue has a
	 * photo, description, link1 or link2. Otherwise it is 1 when the venue can associate shows and
	 * -1 when it cannot, so a bare venue with can_associate_shows = 0 gives -1.
	 */
	public static final String MAPS_LIST_VENUES = 
			"SELECT Venues._id              AS Id, " +
				"Venues.title            AS Title, " +
				"Venues.subtitle         AS Subtitle, " +
				"Venues.description      AS Description, " +
				"Venues.photo_suffix     AS PhotoSuffix, " +
				"Venues.gps_latitude     AS Latitude, " +
				"Venues.gps_longitude    AS Longitude, " +
				"0            AS VenueDistance, " +
				"Venues.tags AS Tags, " +
				"Venues.can_associate_shows AS Landmark, " +
				"CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL THEN 0 ELSE CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType " +
			"FROM Venues " +
			"WHERE Venues._id IN (%3$s) ##TAG_FILTER##";
	
	/**
	 * There are three slots: %1$s filters the left-joined Venues inside the derived table, %2$s is
	 * a raw id list that limits the result to those venues, and %3$s adds an outer condition.
	 */
	public static final String MAPS_TAGS_LIST = 
			"SELECT DISTINCT VenuesTags.tag_id " +
			"FROM VenuesTags, (SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s) AS Venues " +
			"WHERE VenuesTags.object_id IN (%2$s) AND VenuesTags.object_id = Venues._id %3$s";
	
	/**
	 * Returns a single artist by integer id, including the second photo and credit, the links and
	 * the generic fields.
	 */
	public static final String ARTIST_COMPLEX_GENERAL = 	
			"SELECT Artists._id            AS Id, " +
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
	
	/**
	 * %1$d is the artist id and %2$d is the object type that Shows uses for artists. The join to
	 * Artists only requires that the artist row exists. Shows without a venue title or start date
	 * are excluded.
	 */
	public static final String ARTIST_COMPLEX_SCHEDULE = 
			"SELECT DISTINCT Shows._id            AS ShowId, " +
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
			"WHERE Shows.object_type = %2$d AND Shows.object_id = %1$d " +
				"AND Artists._id = Shows.object_id " +
				"AND Shows.venue_id = Venues._id " +
				"AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL " +
			"ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start";

	/**
	 * Reaches events through Performances: artist %1$d leads to its performances, then to their
	 * shows, then to the shows' events, so Id is the event id. DISTINCT collapses identical rows
	 * from repeated performance links. ShowDateStart holds ref_date.
	 */
	public static final String ARTIST_COMPLEX_EVENTS = 
			"SELECT DISTINCT " +
				"Shows.object_id       AS Id, " +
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
			"AND Shows.venue_id = Venues._id " +
			"ORDER BY Shows.date_start, Shows.time_start, Events.title COLLATE LOCALIZED ASC";
			
	/**
	 * ##TAG_FILTER## directly follows FROM Artists, so its replacement must be a whole WHERE
	 * clause or empty. ##SORT_ORDER## takes an OBJECTS_LIST_SORT_ORDER constant, which relies on
	 * the SortOrder, Title and Subtitle aliases output here.
	 */
	public static final String ARTISTS_LIST = 
			"SELECT Artists._id AS Id, " +
				"Artists.title AS Title, " +
				"Artists.subtitle AS Subtitle, " +
				"2 AS ObjectType, " +
				"Artists.photo_suffix AS PhotoSuffix, " +
				"Artists.sort_order AS SortOrder, " +
				"Artists.tags AS Tags " +
			"FROM Artists " +
			"##TAG_FILTER## " +
			"ORDER BY ##SORT_ORDER##";

	/**
	 * Returns up to 50 titles in random order, a different set on each run, or every title when
	 * the table holds fewer.
	 */
	public static final String ARTISTS_NAMES = "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50";

	/**
	 * Same structure and slot rules as ARTISTS_LIST, applied to events with ObjectType 0.
	 */
	public static final String EVENTS_LIST = 
			"SELECT Events._id AS Id, " +
				"Events.title AS Title, " +
				"Events.subtitle AS Subtitle, " +
				"0 AS ObjectType, " +
				"Events.photo_suffix AS PhotoSuffix, " +
				"Events.sort_order AS SortOrder, " +
				"Events.tags AS Tags " +
			"FROM Events " +
			"##TAG_FILTER## " +
			"ORDER BY ##SORT_ORDER##";
	
	/**
	 * Title and subtitle are each selected twice, under the Title/Subtitle and
	 * VenueTitle/VenueSubtitle alias pairs. TagType is the constant 4.
	 */
	public static final String VENUE_COMPLEX_GENERAL =
			"SELECT Venues._id             AS Id, " +
				"Venues.title            AS Title, " +
				"Venues.subtitle        AS Subtitle, " +
				"Venues.photo_credit    AS PhotoCredit, " +
				"Venues.photo_credit2    AS PhotoCredit2, " +
				"Venues.photo_suffix   AS PhotoSuffix, " +
				"Venues.photo_suffix2  AS PhotoSuffix2, " +
				"Venues.gps_latitude    AS Latitude, " +
				"Venues.gps_longitude   AS Longitude, " +
				"Venues.title            AS VenueTitle, " +
				"Venues.subtitle        AS VenueSubtitle, " +
				"Venues.description        AS Description, " +
				"Venues.link1            AS Link1, " +
				"Venues.link2            AS Link2, " +
				"Venues.link3            AS Link3, " +
				"Venues.link4            AS Link4, " +
				"Venues.link5            AS Link5, " +
				"Venues.link6            AS Link6, " +
				"Venues.generic1       AS Generic1, " +
				"Venues.generic2       AS Generic2, " +
				"Venues.generic3       AS Generic3, " +
				"Venues.generic4       AS Generic4, " +
				"Venues.generic5       AS Generic5, " +
				"Venues.generic6       AS Generic6, " +
				"Venues.tags         AS Tags, " +
				"4                   AS TagType " +
			"FROM Venues " +
			"WHERE Venues._id = %1$d";
	
	/**
	 * Lists every show at venue %1$d. It returns no rows for a venue without shows, because the
	 * join is inner. NbObjects is the same on every row: it counts all of the venue's Shows rows
	 * and is not affected by ##TAG_FILTER##.
	 */
	public static final String VENUE_SCHEDULE = 
			"SELECT ShowsExtended.object_type                       AS ObjectType, " +
				   "ShowsExtended.object_id                         AS ObjectId, " +
				   "ShowsExtended.object_title                             AS Title, " +
				   "ShowsExtended.object_subtitle                          AS Subtitle, " +
				   "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
				   "Venues.title                            AS VenueTitle, " +
				   "Venues.subtitle                         AS VenueSubtitle, " +
				   "Venues.gps_latitude                     AS Latitude, " +
				   "Venues.gps_longitude                    AS Longitude, " +
				   "ShowsExtended._id                               AS Id, " +
				   "ShowsExtended.ref_date                          AS ShowDateStart, " +
				   "ShowsExtended.time_start                        AS ShowTimeStart, " +
				   "ShowsExtended.date_end                          AS ShowDateEnd, " +
				   "ShowsExtended.time_end                          AS ShowTimeEnd, " +
				   "ShowsExtended.tags                              AS Tags, " +
				   "1                                               AS TagType, " +
				   "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects " +
			"FROM Venues, ShowsExtended " +
			"WHERE Venues._id = %1$d AND ShowsExtended.venue_id = Venues._id ##TAG_FILTER## " +
			"ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, ShowsExtended.object_title COLLATE LOCALIZED ASC";
	
	/**
	 * Returns a single event by integer id, with its photos, links and generic fields.
	 */
	public static final String EVENT_COMPLEX_GENERAL = 
			"SELECT Events._id             AS Id, " +
				"Events.title            AS Title, " +
				"Events.subtitle        AS Subtitle, " +
				"Events.photo_credit    AS PhotoCredit, " +
				"Events.photo_credit2    AS PhotoCredit2, " +
				"Events.photo_suffix   AS PhotoSuffix, " +
				"Events.photo_suffix2  AS PhotoSuffix2, " +
				"Events.description        AS Description, " +
				"Events.link1            AS Link1, " +
				"Events.link2            AS Link2, " +
				"Events.link3            AS Link3, " +
				"Events.link4            AS Link4, " +
				"Events.link5            AS Link5, " +
				"Events.link6            AS Link6, " +
				"Events.generic1        AS Generic1, " +
				"Events.generic2        AS Generic2, " +
				"Events.generic3        AS Generic3, " +
				"Events.generic4        AS Generic4, " +
				"Events.generic5        AS Generic5, " +
				"Events.generic6        AS Generic6, " +
				"Events.tags         AS Tags " +
			"FROM Events " +
			"WHERE Events._id = %1$d";
	
	/**
	 * Finds artists linked through Performances to any show whose object_id is %1$d. DISTINCT
	 * lists an artist who performs in several shows only once. In SQLite an ascending sort puts a
	 * null sort_order first.
	 */
	public static final String EVENT_COMPLEX_PERFORMERS = 
			"SELECT DISTINCT Artists._id        AS Id, " +
				   "Artists.title       AS Title, " +
				   "Artists.subtitle   AS Subtitle, " +
				   "Artists.photo_suffix   AS PhotoSuffix, " +
				   "Artists.tags       AS Tags, " +
				   "2                   AS TagType " +
			"FROM Shows, Performances, Artists " +
			"WHERE Shows.object_id = %1$d AND Performances.show_id = Shows._id " +
				"AND Artists._id = Performances.artist_id " +
			"ORDER BY Artists.sort_order, Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
			
	/**
	 * Takes the id then the type, the same argument order as ARTIST_COMPLEX_SCHEDULE, and applies
	 * the same venue-title and start-date exclusions.
	 */
	public static final String EVENT_COMPLEX_SCHEDULE = 
			"SELECT DISTINCT Shows._id            AS ShowId, " +
				   "Shows.ref_date       AS RefDate, " +				   
				   "Shows.date_start     AS ShowDateStart, " +
				   "Shows.time_start     AS ShowTimeStart, " +
				   "Shows.date_end       AS ShowDateEnd, " +
				   "Shows.time_end       AS ShowTimeEnd, " +				   
				   "Venues.title          AS VenueTitle, " +
				   "Shows.link_ticket    AS ShowLinkTicket, " +
				   "Shows.price          AS ShowPrice, " +
				   "Venues._id           AS VenueId, " +
				   "Venues.subtitle      AS VenueSubtitle, " +
				   "Venues.gps_latitude  AS Latitude, " +
				   "Venues.gps_longitude AS Longitude, " +
				   "Shows.tags           AS Tags " +
			"FROM Shows, Venues " +
			"WHERE Shows.object_id = %1$d AND Shows.object_type = %2$d " +
				"AND Shows.venue_id = Venues._id " +
				"AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL " +
			"ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start ASC";
	
	/**
	 * Has no placeholders and no filter; it reads every tag with its type and color.
	 */
	public static final String TAG_REQUEST = "SELECT _id, external_id, object_type, title, color FROM Tags";
	
	public static final String VENUE_TAG_REQUEST = "SELECT _id, external_id, title, color, can_associate_shows, image_suffix FROM VenueTags";
	
	/**
	 * Reads every configuration row as a key/value pair.
	 */
	public static final String CONFIG_REQUEST = "SELECT config_key, value FROM AppConfiguration";
	
	public static final String HOME_SCREENS_REQUEST = "SELECT date_start, feature_url FROM MobileHomeScreen";
	
	/**
	 * Both bounds pass through DATE() and are inclusive. The query returns one row per ref_date,
	 * with the earliest start and the latest end. datetime() is null when date_end or time_end is
	 * null, and MAX skips nulls, so MaxDatetime is null only when no show that day has both.
	 * ##TAG_FILTER## continues the WHERE clause.
	 */
	public static final String DATE_MANAGER =
			"SELECT Shows.ref_date AS RefDate, " +
				"MIN(datetime(Shows.date_start, Shows.time_start)) AS MinDatetime, " + 
				"MAX(datetime(Shows.date_end, Shows.time_end)) AS MaxDatetime " +
			"FROM Shows " +
			"WHERE Shows.ref_date >= DATE('%1$s') AND Shows.ref_date <= DATE('%2$s') ##TAG_FILTER## " +
			"GROUP BY Shows.ref_date " +
	       	"ORDER BY Shows.ref_date ASC";
	
	/**
	 * Maps show ids in %2$s of type %1$d to their artists. DISTINCT lists an artist shared by
	 * several of those shows only once.
	 */
	public static final String MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES_RETROCOMPATIBLE =
			"SELECT DISTINCT Artists.title AS Title, Artists._id AS Id " +
			"FROM Shows, Artists " +
			"WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id " +
			"ORDER BY Artists.sort_order";
	
	/**
	 * Takes artist ids directly, as a raw comma-separated list.
	 */
	public static final String MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES =
			"SELECT Artists.title AS Title, Artists._id AS Id " +
			"FROM Artists " +
			"WHERE Artists._id IN (%1$s) " +
			"ORDER BY Artists.sort_order";
	
	/**
	 * Uses %1$s instead of %d, so the id may be passed as either a String or a number.
	 */
	public static final String MUSIC_RECOMMENDER_SUFFIX = "SELECT Artists.photo_suffix AS PhotoSuffix FROM Artists WHERE Artists._id = %1$s";
	
}
