-- Schedule database shipped with the app (language 0), built at each build into assets/schedule_0.sqlite:
--     sqlite3 -bail schedule_0.sqlite < schedule_0.sql
-- GOSQLiteProvider copies that asset to databases/goevent_0_6.db at first start; the app then reads it with raw SQL.
-- All content is MADE UP for this project: "Samplefest", a three-day festival on four stages.
-- Dates are TEXT yyyy-MM-dd, times HH:mm:ss; tag lists are ",1,2," (matched with LIKE '%,<id>,%').

-- Dates. The festival days are relative to the day the database is built (yesterday, today, tomorrow), not fixed:
-- the "During" period (What's On button, beacons, colocator, friends finder) and What's On compare the festival dates
-- and show times with the current date, so fixed dates would leave those parts dead on any other day than the ones
-- written here. The asset is rebuilt by every build, so the tests and a run on the build day always fall in the
-- festival, on its second day, with shows before, during and after the current hour.
CREATE TEMP TABLE Festival AS SELECT date('now', 'localtime', '-1 day') AS first_day;

-- A database created by Android holds this table; queries use COLLATE LOCALIZED, which needs its locale.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE AppConfiguration (config_key TEXT PRIMARY KEY, value TEXT);

CREATE TABLE Texts (foreign_id INTEGER NOT NULL, type INTEGER NOT NULL DEFAULT 0, value TEXT, PRIMARY KEY (foreign_id, type));

CREATE TABLE MobileHomeScreen (date_start TEXT, feature_url TEXT);

CREATE TABLE Artists (
    _id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, country TEXT, style TEXT,
    photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
    sort_order INTEGER, tags TEXT, discoverable INTEGER NOT NULL DEFAULT 0);

CREATE TABLE Events (
    _id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT,
    photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
    sort_order INTEGER, tags TEXT, discoverable INTEGER NOT NULL DEFAULT 0);

CREATE TABLE Venues (
    _id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT,
    photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT,
    gps_latitude REAL, gps_longitude REAL,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
    sort_order INTEGER, tags TEXT, can_associate_shows INTEGER NOT NULL DEFAULT 1);

-- object_type: 0 event, 2 artist. A show without time_end lasts 75 minutes for the app.
CREATE TABLE Shows (
    _id INTEGER PRIMARY KEY, object_type INTEGER NOT NULL, object_id INTEGER NOT NULL, venue_id INTEGER,
    ref_date TEXT, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT,
    price TEXT, link_ticket TEXT, sort_order INTEGER, tags TEXT);

-- The artists that play within an event's show.
CREATE TABLE Performances (_id INTEGER PRIMARY KEY, show_id INTEGER NOT NULL, artist_id INTEGER NOT NULL, date_start TEXT, time_start TEXT);

-- Tags.object_type: 0 event tags, 1 show tags, 2 artist tags. Venue tags are in VenueTags.
CREATE TABLE Tags (_id INTEGER PRIMARY KEY, external_id TEXT, object_type INTEGER NOT NULL, title TEXT, color TEXT);
CREATE TABLE VenueTags (_id INTEGER PRIMARY KEY, external_id TEXT, title TEXT, color TEXT, can_associate_shows INTEGER, image_suffix TEXT);

CREATE TABLE ArtistsTags (object_id INTEGER NOT NULL, tag_id INTEGER NOT NULL);
CREATE TABLE EventsTags (object_id INTEGER NOT NULL, tag_id INTEGER NOT NULL);
CREATE TABLE ShowsTags (object_id INTEGER NOT NULL, tag_id INTEGER NOT NULL);
CREATE TABLE VenuesTags (object_id INTEGER NOT NULL, tag_id INTEGER NOT NULL);

CREATE TABLE Maps (
    _id INTEGER PRIMARY KEY, name TEXT, show_google_map INTEGER, center_latitude REAL, center_longitude REAL,
    center_radius INTEGER, friends_finder_activated INTEGER, sort_order INTEGER, has_overlay INTEGER);
CREATE TABLE VenuesLocations (map_id INTEGER NOT NULL REFERENCES Maps (_id), venue_id INTEGER NOT NULL, latitude REAL, longitude REAL);

-- Each show with the title, photo and links of the artist or event it is for.
CREATE VIEW ShowsExtended AS
SELECT Shows._id AS _id, Shows.object_type AS object_type, Shows.object_id AS object_id, Shows.venue_id AS venue_id,
       Shows.ref_date AS ref_date, Shows.date_start AS date_start, Shows.time_start AS time_start,
       Shows.date_end AS date_end, Shows.time_end AS time_end, Shows.sort_order AS sort_order, Shows.tags AS tags,
       COALESCE(Artists.title, Events.title) AS object_title,
       COALESCE(Artists.subtitle, Events.subtitle) AS object_subtitle,
       COALESCE(Artists.photo_suffix, Events.photo_suffix) AS object_photo_suffix,
       COALESCE(Artists.link1, Events.link1) AS object_link1, COALESCE(Artists.link2, Events.link2) AS object_link2,
       COALESCE(Artists.link3, Events.link3) AS object_link3, COALESCE(Artists.link4, Events.link4) AS object_link4,
       COALESCE(Artists.link5, Events.link5) AS object_link5, COALESCE(Artists.link6, Events.link6) AS object_link6,
       COALESCE(Artists.discoverable, Events.discoverable) AS object_discoverable
FROM Shows
LEFT JOIN Artists ON Shows.object_type = 2 AND Artists._id = Shows.object_id
LEFT JOIN Events ON Shows.object_type = 0 AND Events._id = Shows.object_id;

-- ---------------------------------------------------------------------------------------------------------------
-- Configuration (GOConfigManager). URLs of outside services point at the app's own hosts of GOWebServiceUtils,
-- except where the app recognises a service by its URL (the playlist, radio and quiz links).
-- ---------------------------------------------------------------------------------------------------------------
INSERT INTO AppConfiguration (config_key, value) SELECT 'general_date_start', first_day FROM Festival;
INSERT INTO AppConfiguration (config_key, value) SELECT 'general_date_end', date(first_day, '+2 days') FROM Festival;
INSERT INTO AppConfiguration (config_key, value) VALUES
    ('schedule_mode', 'daily_listing'),
    ('schedule_shows_on_more_than_one_venue', 'true'),
    ('schedule_artist_with_sort_orders', 'true'),
    ('schedule_event_with_sort_orders', 'true'),
    ('schedule_venue_with_coordinates', 'true'),
    -- Constants.DiscoverSortMode: 0 random, 1 alphabetical, 2 headliners
    ('discover_sortorder', '2'),
    ('left_menu_open', 'false'),
    ('map_is_advanced', 'true'),
    ('feature_fav_sync', 'true'),
    ('feature_fav_share', 'true'),
    ('web_deployed', 'true'),
    ('facebook_url', 'https://storage.example/demoevent_0a1b2c3d/social/facebook.html'),
    ('instagram_url', 'https://storage.example/demoevent_0a1b2c3d/social/instagram.html'),
    ('twitter_search', 'samplefest'),
    ('twitter_hashtag_added', '#samplefest'),
    ('facebook_attachment_href', 'https://storage.example/demoevent_0a1b2c3d/'),
    ('facebook_attachment_image', 'https://storage.example/demoevent_0a1b2c3d/share.png'),
    ('playlist_url', 'https://soundcloud.com/samplefest/sets/samplefest-playlist'),
    ('radio_url', 'https://www.deezer.com/radio/radio-1000'),
    ('music_quiz_url', 'https://soundcloud.com/samplefest/sets/samplefest-quiz'),
    ('rss_url', 'https://storage.example/demoevent_0a1b2c3d/rss.xml'),
    ('rss_items', 'item'),
    ('rss_item_title', 'title'),
    ('rss_item_subtitle', 'description'),
    ('rss_item_content', 'content:encoded'),
    ('rss_item_content_url', 'link'),
    ('rss_item_date', 'pubDate'),
    ('rss_item_date_format', 'EEE, dd MMM yyyy HH:mm:ss Z'),
    ('rss_item_image_url', 'image'),
    ('ticketing_provider_info', '{"url": "https://storage.example/demoevent_0a1b2c3d/tickets.html"}'),
    ('cashless_provider_info', '{"url": "https://storage.example/demoevent_0a1b2c3d/cashless.html"}'),
    ('beacons_enabled', 'true'),
    ('beacons_config', '[{"id": "main-stage", "uuid": "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major": 1, "minor": 1, "triggers": [{"id": "main-stage-welcome", "type": "always", "mode": "onEnter", "range_time": 60, "actions": [{"type": "notify", "title": "Main Stage", "message": "Welcome to the Main Stage!", "url": "internal://venue/1"}]}]}]'),
    ('pelvevik_appkey', 'samplefest');

-- The home screen: the default feature (no date).
INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (NULL, 'discover');

-- ---------------------------------------------------------------------------------------------------------------
-- Line-up
-- ---------------------------------------------------------------------------------------------------------------
INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES
    (1, 'rock', 2, 'Rock', '#E53935'),
    (2, 'electronic', 2, 'Electronic', '#8E24AA'),
    (3, 'folk', 2, 'Folk', '#43A047'),
    (4, 'hiphop', 2, 'Hip-hop', '#FB8C00'),
    (5, 'jazz', 2, 'Jazz & Funk', '#1E88E5'),
    (6, 'family', 0, 'Family', '#FDD835'),
    (7, 'workshop', 0, 'Workshop', '#6D4C41'),
    (8, 'acoustic', 1, 'Acoustic', '#00897B'),
    (9, 'latenight', 1, 'Late night', '#3949AB');

INSERT INTO VenueTags (_id, external_id, title, color, can_associate_shows, image_suffix) VALUES
    (1, 'stages', 'Stages', '#E53935', 1, NULL),
    (2, 'tents', 'Tents', '#1E88E5', 1, NULL);

INSERT INTO Artists (_id, title, subtitle, description, country, style, link1, link2, sort_order, tags, discoverable) VALUES
    (1, 'The Paper Lanterns', 'Indie rock', 'Four friends from a seaside town who write big choruses about small things.', 'United Kingdom', 'Indie rock',
        'https://storage.example/demoevent_0a1b2c3d/artists/the-paper-lanterns.html', 'https://soundcloud.com/samplefest/sets/the-paper-lanterns', 1, ',1,', 1),
    (2, 'Nova Kinetic', 'Electro live set', 'Modular synthesizers, drum machines and a light show built for the night.', 'France', 'Electro',
        'https://storage.example/demoevent_0a1b2c3d/artists/nova-kinetic.html', NULL, 2, ',2,', 1),
    (3, 'Maren Holt', 'Folk singer-songwriter', 'Songs of fjords and city lights, for voice and twelve-string guitar.', 'Norway', 'Folk',
        NULL, NULL, 3, ',3,', 1),
    (4, 'Brass Atlas', 'Brass band', 'Ten horns and two drums, from New Orleans second lines to pop covers.', 'United States', 'Brass',
        NULL, NULL, 4, ',5,', 0),
    (5, 'Kito & The Tide', 'Afrobeat', 'A twelve-piece band with long grooves and a horn section.', 'Nigeria', 'Afrobeat',
        NULL, NULL, NULL, ',5,', 1),
    (6, 'Static Bloom', 'Shoegaze', 'Walls of guitars and whispered vocals.', 'Canada', 'Shoegaze',
        NULL, NULL, NULL, ',1,', 0),
    (7, 'DJ Orbital', 'Techno', 'Long sets that end at sunrise.', 'Germany', 'Techno',
        NULL, NULL, NULL, ',2,', 0),
    (8, 'Lyra Vance', 'Hip-hop', 'Sharp rhymes over jazz samples.', 'United Kingdom', 'Hip-hop',
        NULL, NULL, NULL, ',4,', 1),
    (9, 'The Quiet Hours', 'Folk duo', 'Two voices and a banjo.', 'Ireland', 'Folk',
        NULL, NULL, NULL, ',3,', 0),
    (10, 'Sunset Cartel', 'Disco house', 'Warm disco edits for the last hours of the night.', 'Spain', 'House',
        NULL, NULL, NULL, ',2,', 0);

INSERT INTO ArtistsTags (object_id, tag_id) VALUES (1, 1), (2, 2), (3, 3), (4, 5), (5, 5), (6, 1), (7, 2), (8, 4), (9, 3), (10, 2);

INSERT INTO Events (_id, title, subtitle, description, sort_order, tags, discoverable) VALUES
    (1, 'Opening Parade', 'Through the festival grounds', 'The festival opens with a parade led by Brass Atlas and Kito & The Tide.', 1, ',6,', 1),
    (2, 'Kids'' Songwriting Workshop', 'For ages 6 to 12', 'Write and sing a song with Maren Holt.', 2, ',6,7,', 0),
    (3, 'Closing Fireworks', 'Over the lake', 'Fireworks to the music of Sunset Cartel.', 3, ',6,', 1);

INSERT INTO EventsTags (object_id, tag_id) VALUES (1, 6), (2, 6), (2, 7), (3, 6);

INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude, sort_order, tags, can_associate_shows) VALUES
    (1, 'Main Stage', 'North meadow', 'The big stage, facing the meadow.', 46.20510, 6.14290, 1, ',1,', 1),
    (2, 'Lake Stage', 'On the shore', 'A wooden stage by the water.', 46.20380, 6.14560, 2, ',1,', 1),
    (3, 'Forest Tent', 'Under the trees', NULL, 46.20460, 6.14010, 3, ',2,', 1),
    (4, 'Club Dome', 'South gate', 'The late-night dome.', 46.20290, 6.14180, 4, ',2,', 1);

INSERT INTO VenuesTags (object_id, tag_id) VALUES (1, 1), (2, 1), (3, 2), (4, 2);

-- Shows, by festival day (0, 1, 2). A show that ends after midnight ends on the next day.
CREATE TEMP TABLE ShowDays (_id INTEGER, object_type INTEGER, object_id INTEGER, venue_id INTEGER, day INTEGER,
    time_start TEXT, time_end TEXT, price TEXT, link_ticket TEXT, tags TEXT);
INSERT INTO ShowDays VALUES
    (101, 0, 1, 1, 0, '14:00:00', '15:00:00', NULL, NULL, NULL),
    (102, 2, 3, 2, 0, '16:00:00', '17:00:00', NULL, NULL, ',8,'),
    (103, 2, 6, 3, 0, '18:00:00', '19:00:00', NULL, NULL, NULL),
    (104, 2, 1, 1, 0, '21:00:00', '22:30:00', '35 EUR', 'https://storage.example/demoevent_0a1b2c3d/tickets.html', NULL),
    (105, 2, 7, 4, 0, '23:00:00', '01:00:00', NULL, NULL, ',9,'),
    (106, 0, 2, 3, 1, '11:00:00', '12:30:00', NULL, NULL, NULL),
    (107, 2, 9, 2, 1, '15:00:00', '16:00:00', NULL, NULL, ',8,'),
    (108, 2, 5, 1, 1, '17:30:00', '18:45:00', NULL, NULL, NULL),
    (109, 2, 8, 3, 1, '19:00:00', '20:00:00', NULL, NULL, NULL),
    (110, 2, 4, 2, 1, '20:00:00', NULL, NULL, NULL, NULL),
    (111, 2, 2, 1, 1, '21:30:00', '23:00:00', '35 EUR', 'https://storage.example/demoevent_0a1b2c3d/tickets.html', NULL),
    (112, 2, 10, 4, 1, '23:30:00', '02:00:00', NULL, NULL, ',9,'),
    (113, 2, 3, 3, 2, '16:00:00', '17:00:00', NULL, NULL, ',8,'),
    (114, 2, 4, 1, 2, '17:00:00', '18:00:00', NULL, NULL, NULL),
    (115, 2, 8, 2, 2, '18:30:00', '19:30:00', NULL, NULL, NULL),
    (116, 2, 5, 4, 2, '20:00:00', '21:00:00', NULL, NULL, NULL),
    (117, 2, 1, 1, 2, '21:00:00', '22:30:00', '35 EUR', 'https://storage.example/demoevent_0a1b2c3d/tickets.html', NULL),
    (118, 0, 3, 2, 2, '23:00:00', '23:30:00', NULL, NULL, NULL),
    (119, 2, 7, 4, 2, '23:45:00', '03:00:00', NULL, NULL, ',9,');

INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, sort_order, tags)
SELECT _id, object_type, object_id, venue_id,
       date(first_day, '+' || day || ' days'), date(first_day, '+' || day || ' days'), time_start,
       CASE WHEN time_end IS NULL THEN NULL
            WHEN time_end < time_start THEN date(first_day, '+' || (day + 1) || ' days')
            ELSE date(first_day, '+' || day || ' days') END,
       time_end, price, link_ticket, NULL, tags
FROM ShowDays, Festival;

INSERT INTO ShowsTags (object_id, tag_id) VALUES (102, 8), (105, 9), (107, 8), (112, 9), (113, 8), (119, 9);

-- The artists of the events' shows: the parade (101), the workshop (106) and the fireworks (118).
INSERT INTO Performances (_id, show_id, artist_id, date_start, time_start)
SELECT p._id, p.show_id, p.artist_id, Shows.date_start, p.time_start
FROM (SELECT 201 AS _id, 101 AS show_id, 4 AS artist_id, '14:00:00' AS time_start
      UNION ALL SELECT 202, 101, 5, '14:30:00'
      UNION ALL SELECT 203, 106, 3, '11:00:00'
      UNION ALL SELECT 204, 118, 10, '23:00:00') AS p
JOIN Shows ON Shows._id = p.show_id;

-- One map, with the four venues on it (no overlay tiles are shipped).
INSERT INTO Maps (_id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay)
VALUES (1, 'Festival map', 1, 46.20420, 6.14290, 400, 1, 1, 0);
INSERT INTO VenuesLocations (map_id, venue_id, latitude, longitude) SELECT 1, _id, gps_latitude, gps_longitude FROM Venues;

-- ---------------------------------------------------------------------------------------------------------------
-- Texts (GOTextManager): type 0 text, 1/2/3 plural for none/one/other, 4 HTML page body, 5 HTML page title.
-- ---------------------------------------------------------------------------------------------------------------
INSERT INTO Texts (foreign_id, type, value) VALUES
    (1, 0, 'Samplefest'),
    (2, 0, 'https://storage.example/demoevent_0a1b2c3d/'),
    (100, 0, 'OK'), (101, 0, 'Cancel'), (103, 0, 'Title'), (105, 0, 'Close'), (110, 0, 'Loading...'), (112, 0, 'Error'),
    (114, 0, 'Share'), (117, 0, 'No application can open this.'), (120, 0, 'See more'), (121, 0, 'Sending...'),
    (123, 0, 'Connect'), (125, 0, 'Yes'), (126, 0, 'No'), (132, 0, 'Facebook'), (133, 0, 'Twitter'), (134, 0, 'Instagram'),
    (139, 0, 'Settings'), (140, 0, 'About'), (143, 0, 'Next'), (146, 0, 'Your device has no compass.'),
    (147, 0, 'This feature needs the camera permission.'),

    -- date formats (GCDateUtils)
    (10001, 0, 'EEEE d MMMM yyyy'), (10002, 0, 'EEEE d MMMM'), (10003, 0, 'EEEE d'), (10004, 0, 'HH:mm'),
    (10005, 0, 'EEEE d MMMM yyyy HH:mm'), (10006, 0, 'EEEE d MMMM HH:mm'), (10010, 0, 'd MMMM yyyy'), (10011, 0, 'd MMM'),
    (10012, 0, 'HH''h'''), (10014, 0, 'EEE d MMM'), (10015, 0, 'MMM dd'), (10016, 0, 'EEE'),

    -- plurals
    (20000, 1, 'No photos'), (20000, 2, '%d photo'), (20000, 3, '%d photos'),
    (20004, 1, 'today'), (20004, 2, 'in %d day'), (20004, 3, 'in %d days'),
    (20005, 1, 'now'), (20005, 2, 'in %d hour'), (20005, 3, 'in %d hours'),
    (20006, 1, 'now'), (20006, 2, 'in %d minute'), (20006, 3, 'in %d minutes'),
    (20008, 1, 'at the start'), (20008, 2, '%d hour before'), (20008, 3, '%d hours before'),
    (20009, 1, 'at the start'), (20009, 2, '%d minute before'), (20009, 3, '%d minutes before'),
    (20010, 1, '%1$s starts now'), (20010, 2, '%1$s starts in %2$d hour'), (20010, 3, '%1$s starts in %2$d hours'),
    (20011, 1, '%1$s starts now'), (20011, 2, '%1$s starts in %2$d minute'), (20011, 3, '%1$s starts in %2$d minutes'),
    (20012, 1, 'just now'), (20012, 2, '%d second ago'), (20012, 3, '%d seconds ago'),
    (20013, 1, 'just now'), (20013, 2, '%d minute ago'), (20013, 3, '%d minutes ago'),
    (20014, 1, 'just now'), (20014, 2, '%d hour ago'), (20014, 3, '%d hours ago'),
    (20015, 1, 'No new tweets'), (20015, 2, '%d new tweet'), (20015, 3, '%d new tweets'),
    (20016, 1, 'No new items'), (20016, 2, '%d new item'), (20016, 3, '%d new items'),
    (20018, 1, '0 points'), (20018, 2, '%d point'), (20018, 3, '%d points'),
    (20021, 1, 'No perfect match'), (20021, 2, '%d perfect match'), (20021, 3, '%d perfect matches'),
    (20022, 1, 'No recommendations'), (20022, 2, '%d recommendation'), (20022, 3, '%d recommendations'),
    (100500, 1, 'No favorites'), (100500, 2, '%d favorite'), (100500, 3, '%d favorites'),
    (106530, 1, 'now'), (106530, 2, '%d min'), (106530, 3, '%d min'),

    -- Infos (HtmlListFragment): lists separated by ':', each "name,items"; sections by '$', "header|id-id"
    (20051, 0, 'Infos,Practical|5000-5001$News and media|5003$Games|5002$Festival fun|5004$The app|1656-165'),
    (5000, 5, 'Getting there'),
    (5000, 4, '<h1>Getting there</h1><p>Samplefest is in the park by the lake. Trams 12 and 15 stop at the north gate; the south gate has a bike park.</p>'),
    (5001, 5, 'Opening hours'),
    (5001, 4, '<h1>Opening hours</h1><p>The gates open at 11:00 and close one hour after the last show.</p><p><a href="internal://feature/venues">The stages</a> and their shows</p><p><a href="internal://feature/events">The events</a>: the parade, the workshop and the fireworks</p>'),
    (5002, 5, 'Games and more'),
    (5002, 4, '<h1>Games and more</h1><p><a href="internal://feature/quizaudio">Music quiz</a>: guess the artist of each song.</p><p><a href="internal://feature/taquin">Sliding puzzle</a>: put the festival poster back together.</p><p><a href="internal://feature/qrcode">Scan a QR code</a> on the posters around the festival.</p>'),
    (1656, 4, '<h1>About</h1><p>The Samplefest app: the line-up, the schedule and the map of the festival. Its data is made up.</p>'),

    -- What's On
    (50200, 0, 'Everyone is listening to'), (50201, 0, 'See timetable'), (50202, 0, 'Next show:'),
    (50203, 0, 'today at %1$s'), (50204, 0, 'tomorrow at %1$s'), (50205, 0, '%1$s, %2$s'),
    (50206, 0, 'The festival is over. Thanks for coming!'), (50207, 0, 'until %1$s'), (50208, 0, 'at %1$s'), (50209, 0, 'On air'),
    (50300, 0, 'Full player'), (50401, 0, 'Play or pause'),

    -- empty and error states
    (50700, 0, 'Coming soon'), (50701, 0, 'No Internet connection'), (50702, 0, 'Unable to load'), (50703, 0, 'No location service'),
    (50704, 0, 'No results'), (50705, 0, 'No pictures'), (50706, 0, 'No information available'),
    (50707, 0, '%1$s seems to be unavailable'), (50709, 0, 'Nothing matches these filters. Please try other filters.'),

    -- lists: sort orders, search, filters
    (50900, 0, 'Time'), (50901, 0, 'Venue'), (50902, 0, 'Distance'), (50903, 0, 'A-Z'), (50904, 0, 'Headliners'),
    (51100, 0, 'Search'),
    (51300, 0, 'All'), (51301, 0, 'All tags'), (51302, 0, 'Tags'), (51303, 0, 'All venues'), (51304, 0, 'Venues'),

    -- details
    (51504, 0, 'SoundCloud playlist'), (51505, 0, 'SoundCloud tracks'), (51506, 0, 'Deezer top tracks'), (51507, 0, 'Deezer radio'),
    (51508, 0, 'Deezer playlist'), (51509, 0, 'Deezer album'), (51510, 0, 'Spotify playlist'), (51511, 0, 'Spotify album'),
    (51512, 0, 'Spotify track'), (51513, 0, 'Spotify top tracks'), (51515, 0, 'Full concert'),
    (51521, 0, 'Listen'), (51522, 0, 'Links'), (51523, 0, 'Official website'), (51524, 0, 'Website'), (51526, 0, 'Facebook page'),
    (51527, 0, 'Twitter'), (51528, 0, 'Myspace'), (51530, 0, 'Video'), (51532, 0, 'Shows'), (51535, 0, 'Tickets'),
    (51536, 0, 'Performers'), (51539, 0, 'Events'), (51540, 0, 'Locate'),
    (51541, 0, '%1$s'), (51543, 0, '%1$s at %2$s: %3$s'), (51546, 0, 'Friends who want to go'),

    -- sharing, location, favourites
    (51602, 0, 'Sharing failed'), (51605, 0, 'My favorites: %1$s'), (51607, 0, 'My favorites at %1$s: %2$s %3$s'), (51608, 0, 'Shared!'),
    (51700, 0, 'Far away'), (51701, 0, '%.1f km'), (51702, 0, '%d m'),
    (51804, 0, 'No reminder'),

    -- menubar and menus
    (100100, 0, 'Menu'), (100101, 0, 'Back'), (100102, 0, 'What''s on'), (100103, 0, 'My favorites'), (100104, 0, 'Audio player'),
    (100400, 0, 'Discover,Shows,Artists,Maps,Tickets,Playlist,Social networks,Infos'),
    (100401, 0, 'https://storage.example/demoevent_0a1b2c3d/sponsor.html'), (100402, 0, 'Our sponsor'),
    (100501, 0, 'Favorites'), (100513, 0, 'Settings'), (100514, 0, 'Reminders come %1$s your favorite shows.'),
    (100515, 0, 'Tap the star of a show or an artist to add it here.'),
    (100516, 0, 'https://storage.example/demoevent_0a1b2c3d/sponsor.html'), (100517, 0, 'Sponsor'),
    (100518, 0, 'Log in with Facebook'), (100519, 0, 'Sync my favorites'), (100526, 0, 'Cashless'), (100527, 0, 'Friends'' favorites'),
    (100600, 0, 'Map'), (100602, 0, 'Itinerary'),

    -- audio
    (101101, 0, 'Share this track'), (101102, 0, 'Share this radio'), (101105, 0, 'Playback error'),
    (101106, 0, 'The playlist could not be loaded.'), (101107, 0, 'Listening to the %1$s radio'),
    (101108, 0, 'This radio is not available.'), (101112, 0, 'Radio'),
    (101300, 0, 'Locating...'), (101317, 0, 'You are connected'), (101700, 0, 'Play'),

    -- photos and videos
    (102000, 0, 'Photos'), (102001, 0, 'Videos'), (102100, 0, 'Your photos'), (102103, 0, 'Take a photo'),
    (102402, 0, 'Photo gallery'), (102404, 0, 'I just took a picture at %1$s'), (102406, 0, 'I just took a picture at %1$s. %2$s'),
    (102407, 0, 'Name the photo'), (102408, 0, 'Example: your name'), (102409, 0, 'Author'), (102410, 0, 'Date'), (102411, 0, 'Album'),
    (102412, 0, 'A title and an author are needed'), (102413, 0, 'The title or the author is too long (%1$d and %2$d characters at most)'),
    (102414, 0, 'Your photo is waiting for review.'), (102420, 0, 'An error occurred, please try again'),
    (105100, 0, '<p>By sending a photo you let Samplefest show it in the app and on its website.</p>'),
    (105800, 0, 'No videos yet'),

    -- maps
    (102709, 0, 'New maps are available'), (102710, 0, 'Tap to download the new maps'), (102711, 0, 'Installing the maps...'),
    (102714, 0, 'The maps could not be downloaded'), (102715, 0, 'Downloading the maps'), (102716, 0, 'No itinerary could be found'),

    -- news, social, forms
    (102900, 0, 'No news yet'), (105300, 0, 'These fields are not valid'), (105600, 0, 'No tweets yet'), (105601, 0, 'New tweet'),
    (103902, 0, 'See more'),

    -- games
    (103300, 0, 'Welcome to the %1$s music quiz!'), (103301, 0, 'Guess the artist of each song.'), (103302, 0, 'The quiz could not be loaded'),
    (103303, 0, 'Music quiz'),
    (104000, 0, 'Moves'), (104001, 0, 'Score'), (104002, 0, 'Time'), (104003, 0, 'Your best score'), (104004, 0, 'Play!'),
    (104005, 0, 'Restart'), (104006, 0, 'Result'), (104007, 0, 'I solved the %1$s puzzle: %2$s, %3$s moves'), (104008, 0, 'The %1$s puzzle'),
    (104009, 0, 'Solve the puzzle as fast as you can.'), (104010, 0, 'Continue the current game?'), (104011, 0, 'You won!'),
    (104013, 0, 'New game'),
    (104200, 0, 'Score'), (104201, 0, 'You scored'), (104202, 0, 'Best score: %1$s of %2$s'), (104203, 0, 'Share the score'),
    (104204, 0, 'Enter the contest'), (104205, 0, 'Play again'), (104206, 0, 'I scored %1$s points at the %2$s of %3$s!'),

    -- QR code, augmented reality
    (103700, 0, 'Scan a QR code'), (103701, 0, '<p>Questions about your wristband? Ask at the info point by the north gate.</p>'),
    (103702, 0, 'This QR code was not recognized'),
    (103600, 0, 'No venue around you'), (103601, 0, 'Turn on location to see the venues'), (103602, 0, 'No show at this venue now'),
    (103603, 0, 'Locating...'),

    -- music recommender
    (104400, 0, 'Music recommender'), (104401, 0, 'We look at your favorites and your Facebook likes to recommend acts of this year.'),
    (104402, 0, 'Start!'), (104403, 0, 'We will use:'), (104404, 0, 'My favorites'), (104405, 0, 'My Facebook likes'), (104406, 0, 'Begin'),
    (104500, 0, 'Analyzing your tastes...'), (104600, 0, 'Your perfect match'), (104601, 0, 'Similar to: '),
    (104602, 0, 'The recommendations could not be loaded'), (104603, 0, 'Retry'),

    -- photo booth, Spotify
    (106000, 0, 'Take a picture'), (106001, 0, 'Your gallery'), (106105, 0, 'The camera could not be opened'),
    (106106, 0, 'Please insert an SD card to use the photo booth'), (106107, 0, 'The photo was saved'),
    (106303, 0, 'Spotify login needed'), (106304, 0, 'Log in with Spotify to play this playlist.'),

    -- friends finder
    (106501, 0, 'Friends'), (106502, 0, 'Location needed'), (106503, 0, 'Log in with Facebook'), (106504, 0, 'Turn on location'),
    (106507, 0, 'Not now'), (106508, 0, 'Find your friends'), (106509, 0, 'Share my location'), (106513, 0, 'Facebook login needed'),
    (106514, 0, 'Only your friends who use the app can see you.'), (106515, 0, 'The Facebook login failed.'),
    (106516, 0, 'Log in to see your friends on the map.'), (106517, 0, 'Share your location?'),
    (106518, 0, 'Your friends will see you on the map during the festival.'), (106519, 0, 'Location is off.'),
    (106520, 0, 'Turn it on in the settings.'), (106521, 0, 'just now'), (106522, 0, '%d min ago'), (106523, 0, 'Nearby'),
    (106524, 0, 'Hide my friends'), (106525, 0, 'Share my location'), (106526, 0, 'Share your location to see your friends'),
    (106527, 0, 'None of your friends is visible'), (106529, 0, 'Your friends are shown during the festival'),
    (106536, 0, 'See where your friends are during the festival.'), (106537, 0, 'Show my friends'),

    -- beacons, notifications
    (106601, 0, 'Bluetooth'), (106602, 0, 'Turn on Bluetooth to get news near the stages.'),
    (106801, 0, 'Notifications'), (106802, 0, 'No notifications'), (106803, 0, 'The festival news will show up here.'),
    (106804, 0, 'Notifications are off'), (106805, 0, 'Turn them on in the settings.'),

    -- onboarding
    (106901, 0, 'Keep your favorites'), (106902, 0, 'Log in to keep your favorites on all your devices.'),
    (106903, 0, 'Log in with Facebook'), (106904, 0, 'Skip'), (106905, 0, 'Get more with Facebook'), (106906, 0, 'See your friends'' favorites'),
    (106907, 0, 'Get music recommendations'), (106908, 0, 'Find your friends on the map'), (106909, 0, 'Sync your favorites with the website'),
    (106911, 0, 'Your wristband'), (106912, 0, 'Register your wristband before you come.'), (106913, 0, 'Register'), (106914, 0, 'Later'),
    (106915, 0, 'https://storage.example/demoevent_0a1b2c3d/wristband.html'), (106925, 0, 'Continue'),
    (106931, 0, 'Where are you?'), (106932, 0, 'Location is off'), (106934, 0, 'Let the app locate you to find the stages and your friends.'),
    (106935, 0, 'Turn on location in the settings to find the stages.'), (106937, 0, 'Allow'), (106938, 0, 'Settings'), (106940, 0, 'Not now'),

    -- settings
    (104900, 0, 'Language'), (104901, 0, 'Account'), (104902, 0, 'Log out'), (104903, 0, 'Sounds'), (104904, 0, 'Notifications'),
    (104905, 0, 'Vibration'), (104906, 0, 'General'), (104907, 0, 'Play sounds in the app'), (104908, 0, 'You receive the festival news'),
    (104909, 0, 'You do not receive the festival news'), (104910, 0, 'Registering...'), (104911, 0, 'Unregistering...'),
    (104912, 0, 'The language of the app'), (104913, 0, 'Privacy'), (104914, 0, 'Statistics'),
    (104915, 0, 'Send anonymous usage statistics'), (104916, 0, 'Privacy policy'),
    (104917, 0, 'https://storage.example/demoevent_0a1b2c3d/privacy.html'), (104918, 0, 'Favorites'),
    (104919, 0, 'Remind me before my favorite shows'),
    (106701, 0, 'Turn off friends nearby'), (106702, 0, 'The app stops looking for friends near you with Bluetooth');

-- News and media (jobs News, RSS, Photos and videos, Form, web page): an Infos page whose links open them
INSERT INTO Texts (foreign_id, type, value) VALUES
    (5003, 5, 'News, photos and videos'),
    (5003, 4, '<h1>News, photos and videos</h1><p><a href="internal://feature/news">Festival news</a></p><p><a href="internal://feature/rss">The Samplefest blog</a></p><p><a href="internal://feature/medias">Photos and videos</a></p><p><a href="internal://feature/form">Win two passes for next year</a></p><p><a href="internal://feature/url/https%3A%2F%2Fstorage.example%2Fdemoevent_0a1b2c3d%2Fwebsite.html">Our website</a></p>');

-- Festival fun (jobs Music recommender, Photo frame, Augmented reality): an Infos page whose links open them
INSERT INTO Texts (foreign_id, type, value) VALUES
    (5004, 5, 'Festival fun'),
    (5004, 4, '<h1>Festival fun</h1><p><a href="internal://feature/musicrecommender">Music recommender</a></p><p><a href="internal://feature/photoframe">Photo frame</a></p><p><a href="internal://feature/augmentedreality">The stages around you</a></p>');
