/*
 * Parses a configurable RSS feed into rows of FeedContract.Rss. The item tag, each child tag and
 * the date format are all read from GOConfigManager keys, so one parser can serve different feed
 * layouts. Each item becomes one row, with subtitle stripped of HTML and content rewritten by
 * regex for embedding, and a missing content defaults to "". Rows get a hash-based _id and an
 * rss_type from feedUrl, and are written in one bulkInsert whose count is returned.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RssHandler extends FeedHandler {
	
	private final String feedUrl;
	/**
	 * Used at parse time to look up the tag and date-format configuration.
	 */
	private Context context;

	public RssHandler(Context context, String feedUrl) {
		
		this.context = context;
		this.feedUrl = feedUrl;
	}

	@Override
	public int parseAndApply(InputStream inputStream, ContentResolver contentResolver) throws GCHandlerException {

		Document dom;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			dom = docBuilder.parse(inputStream);
		} catch (Exception e) {

			throw new GCHandlerException(e.getMessage());
		}
		
		final GOConfigManager configManager = GOConfigManager.from(context);
		// The input date pattern comes from "rss_item_date_format". Locale.US keeps English day
		// and month names parseable.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(configManager.getString("rss_item_date_format"), Locale.US);
		
		Node mainRSSNode;
		List<ContentValues> itemContentValues = new LinkedList<ContentValues>();
		ContentValues contentValues;
		
		// The item element name is configured by "rss_items", and nested matches are included.
		NodeList items = dom.getElementsByTagName(configManager.getString("rss_items"));
		for (int i = 0 ; i < items.getLength(); ++i) {
			
			contentValues = new ContentValues();
			
			mainRSSNode = items.item(i);
			
			NodeList elements = mainRSSNode.getChildNodes();
            for (int j = 0; j < elements.getLength(); ++j) {
                Node elem = elements.item(j);

                String tag = elem.getNodeName();
                
                // These are separate ifs, not else-if, so one child fills every column whose
                // configured tag name matches it. Configuration is read again for each child.
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_title"))) {
                	
                	// Stored as-is, possibly null.
                	contentValues.put("title", GCXMLUtils.getTextContent(elem));
                }
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_subtitle"))) {
                	
                	// Html.fromHtml reduces the subtitle to plain text.
                	contentValues.put("subtitle", Html.fromHtml(GCXMLUtils.getTextContent(elem)).toString());
                }
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_content"))) {
                	
                	// First rule: when width precedes height in an iframe tag, it sets width to
                	// 240 and removes the height. For example, iframe src="x" width="640"
                	// height="360" becomes iframe src="x" width="240". Second rule: it removes one
                	// width declaration from an inline style, so style="color:red;width:
                	// 300px;margin:0" becomes style="color:red;margin:0". Third rule: it greedily
                	// deletes from the first <object to the last </object>, and since . does not
                	// cross line breaks, only within one line.
                	contentValues.put("content", GCXMLUtils.getTextContent(elem)
                			.replaceAll("iframe([^>]*)width=\"\\d+\"([^>]*)height=\"\\d+\"", "iframe$1width=\"240\"")
                			.replaceAll("style=\"([^\">]*)width\\:\\s*[^;>\"]+;?([^\">]*)\"", "style=\"$1$2\"")
                			.replaceAll("<object.*</object>", ""));
                }
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_content_url"))) {
                	
                	contentValues.put("content_url", GCXMLUtils.getTextContent(elem));
                }
                // The formatter is switched to the output pattern below, so the configured input
                // pattern is reapplied before each parse.
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_date"))) {
                	
                	simpleDateFormat.applyPattern(configManager.getString("rss_item_date_format"));
                	String dateStr = GCXMLUtils.getTextContent(elem);
                	Date date = null;
             
                	try {
						date = simpleDateFormat.parse(dateStr);
					} catch (ParseException e) {
						
						date = null;
					}
                	
                	// Output is "yyyy-MM-dd HH:mm:ss" in the default time zone, so dates sort
                	// correctly as text. Unparseable dates leave the column unset.
                	simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                	if (date != null) {
                		contentValues.put("date", simpleDateFormat.format(date));
                	}
                }
                if (tag.equalsIgnoreCase(configManager.getString("rss_item_image_url"))) {

                	// The configured image element fills thumbnail_url, and this handler never
                	// sets image_url.
                	contentValues.put("thumbnail_url", GCXMLUtils.getTextContent(elem));
                }
            }
            
            // Items without a content element still get an empty content column.
            if (!contentValues.containsKey("content")) {
            	
            	contentValues.put("content", "");
            }
            
            // The row id is the hash of content_url when present, otherwise of title. Duplicate
            // links therefore share an _id.
            contentValues.put("_id", contentValues.get("content_url") == null ? contentValues.get("title").hashCode() : contentValues.get("content_url").hashCode());
            // Every item from the same URL gets the same rss_type, which separates feeds in the
            // shared table.
            contentValues.put("rss_type", Math.abs(feedUrl.hashCode()));
            
            itemContentValues.add(contentValues);
		}

		return contentResolver.bulkInsert(FeedContract.Rss.CONTENT_URI, itemContentValues.toArray(new ContentValues[0]));
	}

	@Override
	public String getUrl() {
		return feedUrl;
	}
}
