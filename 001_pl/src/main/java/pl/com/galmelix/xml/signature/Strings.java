package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

/**
 * Text of the settings' text nodes.
 */
public class Strings {

    public static String getNodeText(Node node) {
        return node == null ? null : node.getNodeValue();
    }
}
