/*
 * Parses a podcast playlist XML feed into track items: each "music" element becomes one item read
 * from its attributes. Any failure while building the parser or parsing is rethrown as
 * GCHandlerException carrying the original message.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import android.content.ContentResolver;

import com.allevan.android.goevent.gcframework.util.GCAudioHandler;
import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PodcastsHandler extends GCAudioHandler {

    /**
     * Element and attribute names read from the feed.
     */
    private final String trackTag = "music";
    private final String titleAttr = "title";
    private final String subtitleAttr = "subtitle";
    private final String urlAttr = "url";
    private final String thumbnailAttr = "thumbnail";
    private final String durationAttr = "duration";

    @Override
    public ArrayList<GOAudioTrackItem> parseAndGet(String apiURL, InputStream resultStream, ContentResolver resolver) throws GCHandlerException {

        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the downloaded feed
            try {
                // If the parser rejects these features the error is ignored and parsing goes on;
                // entity expansion is still turned off below either way.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // Parser does not support these features
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(resultStream);
        } catch (Exception e) {
            throw new GCHandlerException(e.getMessage());
        }

        ArrayList<GOAudioTrackItem> tracks = new ArrayList<GOAudioTrackItem>();

        // getElementsByTagName matches at any depth in document order, so nested "music" elements
        // count too; a feed with none yields an empty list.
        NodeList tracksList = doc.getElementsByTagName(trackTag);
        int tracksCount = tracksList.getLength();
        for (int i = 0; i < tracksCount; i++) {
            NamedNodeMap trackAttr = tracksList.item(i).getAttributes();

            // Every item gets the unknown audio type and keeps the feed URL it came from.
            GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeUnknown, apiURL);
            // The title attribute becomes the artist name and the subtitle the album name, and the
            // url attribute serves as both the playable and the share URL.
            item.setArtistName(GCXMLUtils.getAttrValue(trackAttr, titleAttr));
            item.setAlbumName(GCXMLUtils.getAttrValue(trackAttr, subtitleAttr));
            item.setTrackUrl(GCXMLUtils.getAttrValue(trackAttr, urlAttr));
            item.setShareURL(GCXMLUtils.getAttrValue(trackAttr, urlAttr));
            item.setAlbumImageURL(GCXMLUtils.getAttrValue(trackAttr, thumbnailAttr));
            item.setTrackDuration(GCXMLUtils.getAttrIntValue(trackAttr, durationAttr));

            tracks.add(item);
        }

        return tracks;
    }
}
