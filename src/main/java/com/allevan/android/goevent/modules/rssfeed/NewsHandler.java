/*
 * Parses a news XML feed into rows of FeedContract.Rss, one row per "item" element. Fixed child
 * tag names are mapped to columns, with title, description and content defaulting to "", and
 * pubDate is converted to a sortable string. Every row is tagged with rss_type derived from
 * feedUrl, so several feeds can share one table. All rows are written in one bulkInsert, and its
 * count is returned.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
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

public class NewsHandler extends FeedHandler {
	
	/**
	 * Source URL, hashed into each row's rss_type and returned by getUrl.
	 */
	private final String feedUrl;
	
	public NewsHandler(String feedUrl) {
		
		this.feedUrl = feedUrl;
	}

	@Override
	public int parseAndApply(InputStream inputStream, ContentResolver contentResolver) throws GCHandlerException {

		Document dom;
		try {
			// Any parser failure is rethrown as GCHandlerException carrying only the original
			// message.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				// Disables resolving external general and parameter entities.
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
		
		// Input pattern for RFC 822 style dates. Locale.US makes English day and month names parse
		// regardless of device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
		
		Node mainRSSNode;
		List<ContentValues> itemContentValues = new LinkedList<ContentValues>();
		ContentValues contentValues;
		
		// getElementsByTagName searches the whole document in order, so nested "item" elements
		// also become rows.
		NodeList items = dom.getElementsByTagName("item");
		for (int i = 0 ; i < items.getLength(); ++i) {
			
			contentValues = new ContentValues();
			
			mainRSSNode = items.item(i);
			
			NodeList elements = mainRSSNode.getChildNodes();
            for (int j = 0; j < elements.getLength(); ++j) {
                Node elem = elements.item(j);

                String tag = elem.getNodeName();
                
                // Tags match case-insensitively. Children matching no tag, such as text nodes, are
                // skipped. A repeated tag overwrites the earlier value because put replaces.
                if (tag.equalsIgnoreCase("title")) {
                	
                	String title = GCXMLUtils.getTextContent(elem);
                	if (title == null) {
                		
                		title = "";
                	}
                	contentValues.put("title", title);
                } else if (tag.equalsIgnoreCase("description")) {
                	
                	String subtitle = GCXMLUtils.getTextContent(elem);
                	if (subtitle == null) {
                		
                		subtitle = "";
                	} else {
                		
                		// Html.fromHtml reduces the description to plain text with markup removed.
                		subtitle = Html.fromHtml(subtitle).toString();
                	}
                	contentValues.put("subtitle", subtitle);
                } else if (tag.equalsIgnoreCase("content")) {
                	
                	String content = GCXMLUtils.getTextContent(elem);
                	if (content == null) {
                		
                		content = "";
                	} 
                	contentValues.put("content", content);
                } else if (tag.equalsIgnoreCase("priority")) {
                	
                	// Unlike title, description and content, these values are stored without a
                	// null default.
                	contentValues.put("priority", GCXMLUtils.getTextContent(elem));
                } else if (tag.equalsIgnoreCase("guid")) {
                	
                	contentValues.put("content_url", GCXMLUtils.getTextContent(elem));
                } else if (tag.equalsIgnoreCase("pubDate")) {
                	
                	// The same formatter is switched to the output pattern below, so the input
                	// pattern must be reapplied before each parse.
                	simpleDateFormat.applyPattern("E, dd MMM yyyy HH:mm:ss ZZZ");
                	String dateStr = GCXMLUtils.getTextContent(elem);
                	Date date = null;
             
                	try {
						date = simpleDateFormat.parse(dateStr);
					} catch (ParseException e) {
						
						date = null;
					}
                	
                	// Output uses the default time zone. For example, a parsed pubDate is stored
                	// as "yyyy-MM-dd HH:mm:ss", which sorts correctly as text.
                	simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                	if (date != null) {
                		contentValues.put("date", simpleDateFormat.format(date));
                	}
                } else if (tag.equalsIgnoreCase("image")) { 

                	contentValues.put("image_url", GCXMLUtils.getTextContent(elem));
                } else if (tag.equalsIgnoreCase("thumbnail")) {

                	contentValues.put("thumbnail_url", GCXMLUtils.getTextContent(elem));
                }
            }
            
            // The row id is the hash of guid when present, otherwise of title. Two items with the
            // same guid therefore get the same _id.
            contentValues.put("_id", contentValues.get("content_url") == null ? contentValues.get("title").hashCode() : contentValues.get("content_url").hashCode());
            // Every item from the same URL gets the same rss_type, which separates feeds in the
            // shared table.
            contentValues.put("rss_type", Math.abs(feedUrl.hashCode()));
            
            itemContentValues.add(contentValues);
		}

		// Returns the number of rows reported by the provider.
		return contentResolver.bulkInsert(FeedContract.Rss.CONTENT_URI, itemContentValues.toArray(new ContentValues[0]));
	}

	@Override
	public String getUrl() {
		return feedUrl;
	}
}
