/*
 * Parses a JSON tweet feed and bulk-inserts it into the tweets table of the feed content provider.
 * parseAndApply reads the whole stream into a string and walks the "results" array. It skips
 * entries whose text is empty, maps the remaining fields into ContentValues and inserts all rows
 * with one bulkInsert call, returning its count. Any JSON error, such as a missing key, a wrong
 * type or a malformed stream, aborts the batch as a GCHandlerException before anything is
 * inserted.
 */
package com.allevan.android.goevent.modules.base.social.twitter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.goframework.provider.FeedContract;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterHandler extends GCXmlToDBHandler {

    /**
     * JSON key names read from each entry of the results array.
     */
    private final String resultsKey = "results";
    private final String userIdKey = "user_id";
    private final String textKey = "text";
    private final String createdAtKey = "created_at";
    private final String userKey = "user";
    private final String idKey = "id";
    private final String userImageUrlKey = "user_image_url";

    /**
     * Parses timestamps such as "Wed Aug 27 13:08:45 +0000 2008". Locale.US keeps English day and
     * month names parseable on devices set to other languages.
     */
    private static final SimpleDateFormat twitterDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
            Locale.US);
    private final String logTag = TwitterHandler.class.getSimpleName();

    @Override
    public int parseAndApply(InputStream inputStream, ContentResolver contentResolver) throws GCHandlerException {

        // Rows are collected first, so nothing is inserted unless the whole array parses.
        List<ContentValues> values = new LinkedList<ContentValues>();

        try {
            String web = GCStringUtils.fromInputStream(inputStream);
            // Throws JSONException when the body is not a JSON object.
            JSONObject json = new JSONObject(web);

            JSONArray results = json.getJSONArray(this.resultsKey);
            int totalItems = results.length();
            for (int i = 0; i < totalItems; i++) {
                JSONObject tweet = results.getJSONObject(i);
                // Filter tweets which doesn't have text.
                String text = tweet.getString(this.textKey);
                // getString above throws when "text" is absent, which fails the whole batch. Only
                // present but empty text is skipped here.
                if (!TextUtils.isEmpty(text)) {

                    ContentValues value = new ContentValues();
                    value.put("user_id", tweet.getLong(this.userIdKey));
                    value.put("user_name", tweet.getString(this.userKey));
                    value.put("_id", tweet.getLong(this.idKey));
                    // Html.fromHtml decodes entities and drops tags, so "&amp;" is stored as "&".
                    value.put("text", Html.fromHtml(text).toString());
                    value.put("profile_image_url", tweet.getString(this.userImageUrlKey));
                    try {
                        // A bad date only leaves out the created_at column; the row is still
                        // inserted without it.
                        Date date = TwitterHandler.twitterDateFormat.parse(tweet.getString(this.createdAtKey));
                        value.put("created_at", GCSQLiteUtils.sqliteDatetimeString(date));
                    } catch (ParseException e) {
                        Log.e(this.logTag, "Unable to parse twitter date! - Gomanager API changed?", e);
                    }

                    values.add(value);
                }
            }
        } catch (JSONException e) {
            throw new GCHandlerException("Unable to parse JSON stream", e);
        }

        // Returns the count reported by bulkInsert. An empty results array gives a zero-length
        // array.
        return contentResolver.bulkInsert(FeedContract.Tweets.CONTENT_URI, values.toArray(new ContentValues[0]));
    }
}
