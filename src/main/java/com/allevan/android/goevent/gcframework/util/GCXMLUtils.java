/*
 * Reads typed values from DOM attribute maps, and text from a node's children. The typed getters
 * return 0, 0f or false when the attribute is missing or fails to parse, because getAttrValue then
 * throws and the catch swallows it.
 */
package com.allevan.android.goevent.gcframework.util;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GCXMLUtils {

    private GCXMLUtils() {

    }

    public static String getAttrValue(NamedNodeMap attributes, String attr) {
        // getNamedItem returns null for an absent attribute, so this throws NullPointerException.
        return attributes.getNamedItem(attr).getNodeValue();
    }

    public static int getAttrIntValue(NamedNodeMap attributes, String attr) {
        int value = 0;

        try {
            value = Integer.parseInt(GCXMLUtils.getAttrValue(attributes, attr));
        } catch (Exception e) {

        }

        return value;
    }

    public static float getAttrFloatValue(NamedNodeMap attributes, String attr) {
        float value = 0;

        try {
            Float e = Float.parseFloat(GCXMLUtils.getAttrValue(attributes,
                    attr));
            value = e.floatValue();
        } catch (Exception e) {

        }

        return value;
    }

    public static boolean getAttrBoolValue(NamedNodeMap attributes, String attr) {
        boolean value = false;

        try {
            // Boolean.parseBoolean does not throw on bad text; anything other than true, ignoring
            // case, gives false.
            value = Boolean
                    .parseBoolean(GCXMLUtils.getAttrValue(attributes, attr));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Retrives the content node. It should either be a CDATA or a text value,
     * such as "blah blah blah".
     */
    public static String getTextContent(Node nd) {
        // Joins the node values of the direct children; a text child "a" followed by a CDATA child
        // "b" gives "ab". An element child adds the text null, because its node value is null.
        NodeList childNodes = nd.getChildNodes();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < childNodes.getLength(); j++) {
            sb.append(childNodes.item(j).getNodeValue());
        }
        return sb.toString();
    }

}
