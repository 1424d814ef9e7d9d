package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Key protection details read by {@link KeyProtectionSettings} (in no part; written from its caller,
 * see {@link ReadElement}).
 */
public class ProtectionDetails extends ReadElement {
    /**
     * Each call reads into a new element, so parsed nodes share nothing.
     */
    public static ProtectionDetails parse(Node node) {
        ProtectionDetails element = new ProtectionDetails();
        element.read(node, -1);
        return element;
    }
}
