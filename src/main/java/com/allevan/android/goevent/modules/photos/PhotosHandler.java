/*
 * Turns a photos XML document for one album into rows of the multimedia photos provider.
 * parseAndApply parses the whole stream with DOM and visits the photo elements in document order.
 * Each element's attributes are mapped to provider columns, and the row also gets the album id and
 * its own index as sort_order. All rows go to the album's photos URI in one bulkInsert, and the
 * count the resolver returns is passed back. A parse failure is rethrown as GCHandlerException
 * before anything is inserted.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PhotosHandler extends GCXmlToDBHandler {
	
	private final String TAG_PHOTO = "photo";

	private final String ATTR_ID = "id";
	private final String ATTR_TITLE = "title";
	private final String ATTR_COPYRIGHT = "copyright";
	private final String ATTR_PHOTO_URL = "photoURL";
	private final String ATTR_THUMBNAIL_URL = "thumbnailURL";
	private final String ATTR_DATETIME = "datetime";

	/**
	 * Fixed at construction; it is written into every row and selects the insert URI.
	 */
	private int albumId;
	
	public PhotosHandler(final int albumId) {
		super();
		this.albumId = albumId;
	}

	@Override
	public int parseAndApply(InputStream inputStream, ContentResolver contentResolver) throws GCHandlerException {
		Document document;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded while the document is parsed.
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document  = documentBuilder.parse(inputStream);
		} catch (Exception e) {
			// Only the exception message is carried into GCHandlerException, so nothing is
			// inserted when parsing fails.
			throw new GCHandlerException(e.getMessage());
		}
		
		LinkedList<ContentValues> photos = new LinkedList<ContentValues>();
		// parse photos
		NodeList photGroups = document.getElementsByTagName(TAG_PHOTO);
		final int N = photGroups.getLength();

		for (int i = 0; i < N; i++) {
			Node node = photGroups.item(i);
			NamedNodeMap attributes = node.getAttributes();
			ContentValues contentValues = new ContentValues();
			contentValues.put("goevent_id", GCXMLUtils.getAttrValue(attributes, ATTR_ID));
			contentValues.put("title", GCXMLUtils.getAttrValue(attributes, ATTR_TITLE));
			contentValues.put("author", GCXMLUtils.getAttrValue(attributes, ATTR_COPYRIGHT));
			contentValues.put("image_url", GCXMLUtils.getAttrValue(attributes, ATTR_PHOTO_URL));
			contentValues.put("thumbnail_url", GCXMLUtils.getAttrValue(attributes, ATTR_THUMBNAIL_URL));
			contentValues.put("datetime", GCXMLUtils.getAttrValue(attributes, ATTR_DATETIME));
			contentValues.put("album_id", albumId);
			// The feed position becomes the display order: the first photo gets 0, the second gets
			// 1, and so on.
			contentValues.put("sort_order", i);
			photos.add(contentValues);
		}
		
		// A document with no photo elements passes an empty array, so no rows are added.
		return contentResolver.bulkInsert(MultimediaContract.Photos.buildPhotosForAlbumUri(albumId), photos.toArray(new ContentValues[0]));
	}

}
