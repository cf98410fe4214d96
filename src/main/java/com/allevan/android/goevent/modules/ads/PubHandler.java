/*
 * Turns an ad XML document into a PubSet. The root element supplies displayTime and
 * timeBetweenDisplays, every pub element supplies id and weight, and each element child of a pub
 * supplies one language's image attributes. The screen density is read once up front and decides
 * for each image whether the mdpi or hdpi URL is kept, while only the hdpi value yields the local
 * file name. Any parsing or conversion failure surfaces as a ParsingException, so no partial set
 * is returned.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PubHandler
{
    private final String pubTag = "pub";
    private final String displayTimeAttr = "displayTime";
    private final String timeBetweenDisplaysAttr = "timeBetweenDisplays";
    private final String idAttr = "id";
    private final String weightAttr = "weight";
    private final String langAttr = "lang";
    private final String imageMdpiAttr = "image_mdpi";
    private final String imageHdpiAttr = "image_hdpi";

    public PubSet parse( InputStream in, Context ctx) throws ParsingException {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int screenDpi = displayMetrics.densityDpi;

        Document doc;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // Any parser failure, including malformed XML, is rethrown as a ParsingException
            // carrying only the message.
            doc = dBuilder.parse(in);
        } catch (Exception e) {
            throw new ParsingException(e.getMessage());
        }

        Element rootElement = doc.getDocumentElement();

        try {

            // A missing root attribute reads as an empty string, which makes Integer.valueOf
            // throw, and the catch below reports a ParsingException.
            PubSet pubSet = new PubSet(
                    Integer.valueOf(rootElement.getAttribute(displayTimeAttr)),
                    Integer.valueOf(rootElement.getAttribute(timeBetweenDisplaysAttr)));

            // Matches pub elements anywhere in the document, in document order, not only direct
            // children of the root.
            NodeList pubNodes = doc.getElementsByTagName(pubTag);
            for (int i = 0; i < pubNodes.getLength(); i++ ) {
                Node pubNode = pubNodes.item(i);
                NamedNodeMap pubAttr = pubNode.getAttributes();
                Pub pub = new Pub(
                        Integer.valueOf(pubAttr.getNamedItem(idAttr).getNodeValue()),
                        Integer.valueOf(pubAttr.getNamedItem(weightAttr).getNodeValue()));
                pubSet.addPub(pub);
                NodeList images = pubNode.getChildNodes();
                for(int j=0; j < images.getLength(); j++ ) {
                    Node image = images.item(j);
                    // Text and comment nodes such as indentation are skipped; every element child
                    // counts as an image, whatever its tag name.
                    if(image.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap imageAttr = image.getAttributes();
                        int lang = Integer.valueOf(imageAttr.getNamedItem(langAttr).getNodeValue());
                        String file =  null;
                        String url = null;
                        // The mdpi URL applies only at a densityDpi of 160 or less: a 160 dpi
                        // screen takes image_mdpi when present, while a 240 dpi screen falls
                        // through to image_hdpi.
                        if(	DisplayMetrics.DENSITY_DEFAULT >= screenDpi ){
                            Node mdpiNode = imageAttr.getNamedItem(imageMdpiAttr);
                            if(mdpiNode != null) {
                                url = mdpiNode.getNodeValue();
                            }
                        }
                        Node hdpiNode = imageAttr.getNamedItem(imageHdpiAttr);
                        if(hdpiNode != null) {
                            file = hdpiNode.getNodeValue();
                            if(url == null){
                                url = hdpiNode.getNodeValue();
                            }
                        }
                        // Full URLs are cut to their last path segment, so a value ending in
                        // /img/a.png becomes a.png; other values are kept as given.
                        if( file != null && (file.startsWith("http://") || file.startsWith("https://"))){
                            file = file.substring(file.lastIndexOf("/") + 1);
                        }
                        // With neither image attribute, both stored values are null; the language
                        // still gets a key, but PubSet skips it because its URL is null.
                        pub.setFileName(lang, file);
                        pub.setImageUrl(url, lang);
                    }
                }
            }

            return pubSet;
        } catch (Exception e) {
            throw new ParsingException(e.getMessage());
        }
    }



    /**
     * Extends IOException, so callers handling IOException also catch parse failures.
     */
    public static class ParsingException extends IOException {

        private static final long serialVersionUID = 1057298898993317938L;

        public ParsingException( final String detailMessage ) {
            super(detailMessage);
        }

        public ParsingException( final String detailMessage, final Throwable throwable )  {
            super(detailMessage);
            initCause(throwable);
        }

        @Override
        /**
         * Returns the detail message and cause of this throwable.
         * @return the detail message and cause of this throwable.
         */
        public String toString() {
            if (getCause() == null)
                return getLocalizedMessage();
            return getLocalizedMessage() + ": " + getCause();
        }
    }

}
