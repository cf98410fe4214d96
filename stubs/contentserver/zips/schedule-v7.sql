-- Version 7 of the schedule, served by the content server in latest/schedule.zip (as schedule_0.sqlite): the shipped
-- database (src/main/assets-src/schedule_0.sql, version 6) with the changes below applied on top. MADE-UP data.
-- The build runs both files through sqlite3 into one database and zips it:
--     sqlite3 -bail schedule_0.sqlite < src/main/assets-src/schedule_0.sql
--     sqlite3 -bail schedule_0.sqlite < stubs/contentserver/zips/schedule-v7.sql

-- A new headliner joins the line-up, with a photo that the images update (data-v7.zip) brings:
-- Images/ds_artist_11_ota7.jpg is her cell, the first one, on the Discover home screen.
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, sort_order, tags, discoverable) VALUES
    (11, 'Aurora Drift', 'Dream pop', 'Late addition to the line-up: shimmering guitars and a drum machine.', 'Iceland', 'Dream pop',
        'ota7', 1, ',1,', 1);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (11, 1);

-- She opens the Lake Stage on the first day and plays the Forest Tent on the last one.
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, sort_order, tags)
SELECT 120, 2, 11, 2, value, value, '12:00:00', value, '13:00:00', NULL, NULL, NULL, NULL
FROM AppConfiguration WHERE config_key = 'general_date_start';
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, sort_order, tags)
SELECT 121, 2, 11, 3, value, value, '14:00:00', value, '15:00:00', NULL, NULL, NULL, NULL
FROM AppConfiguration WHERE config_key = 'general_date_end';

-- The festival map gets its overlay (the tiles of the maps update, maps-v2.zip).
UPDATE Maps SET has_overlay = 1 WHERE _id = 1;
