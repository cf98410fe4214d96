/*
 * Parses an album list XML stream with the DOM parser and turns each album element into one row of
 * album values, then bulk-inserts all the rows into the multimedia albums content URI in a single
 * call. Attributes are read by name through GCXMLUtils as text, boolean or integer values. The
 * count returned by the resolver's bulk insert is handed back to the caller.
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
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Album list xml parser & database writer
 */
public class AlbumsHandler extends GCXmlToDBHandler {

    @Override
    public int parseAndApply(InputStream xmlInputStream, ContentResolver resolver) throws GCHandlerException {

        // parse the xml
        Document doc;
        // Any failure in parser setup or parsing, such as malformed XML or an I/O error on the
        // stream, is rethrown as GCHandlerException carrying only the original message.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(xmlInputStream);
        } catch (Exception e) {
            throw new GCHandlerException(e.getMessage());
        }

        // build the list of albums to write in database
        List<ContentValues> albums = new LinkedList<>();
        // getElementsByTagName searches the whole tree, so album elements are found at any depth,
        // in document order.
        final NodeList albumNodeList = doc.getElementsByTagName("album");
        final int numberOfAlbums = albumNodeList.getLength();
        String goeventId;
        for (int i = 0; i < numberOfAlbums; ++i) {
            final NamedNodeMap attributes = albumNodeList.item(i).getAttributes();
            final ContentValues album = new ContentValues();

            // Albums whose id attribute is empty are skipped; the assignment keeps the id for the
            // put on the next line.
            if (!(goeventId = GCXMLUtils.getAttrValue(attributes, "id")).equals("")) {
                album.put("goevent_id", goeventId);
                album.put("title", GCXMLUtils.getAttrValue(attributes, "title"));
                album.put("subtitle", GCXMLUtils.getAttrValue(attributes, "subtitle"));
                album.put("image_url", GCXMLUtils.getAttrValue(attributes, "image"));
                album.put("can_upload", GCXMLUtils.getAttrBoolValue(attributes, "canUpload"));
                album.put("can_comment", GCXMLUtils.getAttrBoolValue(attributes, "canComment"));
                album.put("nb_photos", GCXMLUtils.getAttrIntValue(attributes, "nbPhotos"));
                // sort_order is the index in the full node list, not among kept rows, so skipped
                // albums leave gaps: with three albums where the second has no id, the rows get 0
                // and 2. The list screen orders by this column.
                album.put("sort_order", i);
                albums.add(album);
            }
        }

        // write the albums in db
        return resolver.bulkInsert(MultimediaContract.Albums.CONTENT_URI, albums.toArray(new ContentValues[0]));
    }
}
