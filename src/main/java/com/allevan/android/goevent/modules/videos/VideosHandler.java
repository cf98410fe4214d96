/*
 * Parses the videos XML feed into rows for the multimedia videos table and writes them in one bulk
 * insert. The whole stream is read into a DOM first, then every <video> element anywhere in the
 * document is visited in document order; elements without a videoURL attribute are dropped. The
 * attributes of each kept element become one ContentValues row, with the host type reduced to an
 * integer code. The return value is the count reported by the ContentResolver's bulkInsert.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideosHandler extends GCXmlToDBHandler {

    /**
     * Attribute names and host-type strings expected in the feed.
     */
    private interface XML {
        interface Type {
            String ARTE_LIVE_TYPE = "arteliveweb";
        }

        interface Attrs {
            String ID = "id";
            String TITLE = "title";
            String COPYRIGHT = "copyright";
            String DATE_TIME = "datetime";
            String VIDEO_URL = "videoURL";
            String VIDEO_THUMBNAIL = "videoThumbnail";
            String HOSTED_BY = "hostedBy";
        }
    }

    /**
     * Integer codes stored in the hosted_by column; VideosListFragment reads them back to choose a
     * thumbnail overlay.
     */
    public interface HostType {
        int GOMANAGER = 0;
        int ARTE_LIVE_WEB = 1;
    }

    @Override
    public int parseAndApply(InputStream inputStream, ContentResolver cr) throws GCHandlerException {
        Document doc;

        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities; parsers that lack these features keep their defaults
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputStream);
        } catch (Exception e) {
            // Any parse or I/O failure is rethrown as GCHandlerException carrying only the
            // original message.
            throw new GCHandlerException(e.getMessage());
        }

        List<ContentValues> videos = new LinkedList<ContentValues>();

        NodeList videoNodes = doc.getElementsByTagName("video");
        int videoNodesCount = videoNodes.getLength();

        Node videoNode;
        NamedNodeMap attrs;

        for(int i = 0; i < videoNodesCount; i++){
            videoNode = videoNodes.item(i);
            attrs = videoNode.getAttributes();

            String videoUrl = GCXMLUtils.getAttrValue(attrs, XML.Attrs.VIDEO_URL);
            // A row is only built when videoURL is non-null and non-empty.
            if (TextUtils.isEmpty(videoUrl)){
                continue;
            }

            ContentValues i_video = new ContentValues();
            i_video.put("goevent_id", GCXMLUtils.getAttrIntValue(attrs, XML.Attrs.ID));
            i_video.put("title", GCXMLUtils.getAttrValue(attrs, XML.Attrs.TITLE));
            i_video.put("copyright", GCXMLUtils.getAttrValue(attrs, XML.Attrs.COPYRIGHT));
            i_video.put("video_url", videoUrl);
            i_video.put("thumbnail_url", GCXMLUtils.getAttrValue(attrs, XML.Attrs.VIDEO_THUMBNAIL));
            i_video.put("datetime", GCXMLUtils.getAttrValue(attrs, XML.Attrs.DATE_TIME));
            // sort_order is the element's index among all <video> nodes, skipped ones included, so
            // gaps can occur: with three nodes where the second lacks a URL, the rows get 0 and 2.
            // Ascending order still matches the feed.
            i_video.put("sort_order", i);
            i_video.put("hosted_by", getHostType(GCXMLUtils.getAttrValue(attrs, XML.Attrs.HOSTED_BY)));

            videos.add(i_video);
        }

        return cr.bulkInsert(MultimediaContract.Videos.CONTENT_URI, videos.toArray(new ContentValues[videos.size()]));
    }


    private int getHostType(String hostType) {
        // Only the exact string "arteliveweb" maps to ARTE_LIVE_WEB; any other value, including a
        // missing attribute (null), maps to GOMANAGER.
        return TextUtils.equals(hostType, XML.Type.ARTE_LIVE_TYPE) ? HostType.ARTE_LIVE_WEB : HostType.GOMANAGER;
    }
}
