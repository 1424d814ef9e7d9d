package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 005's property and option maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value).
 */
public class Pair extends XmlEntry {

    /**
     * Only the key and value are copied into a new Pair, and any exception from XmlEntry.fromNode
     * propagates. parse makes the same call.
     */
    public static Pair fromNode(Node node) throws Exception {
        XmlEntry entry = XmlEntry.fromNode(node);
        Pair pair = new Pair();
        pair.setKey(entry.getKey());
        pair.setValue(entry.getValue());
        return pair;
    }

    public static Pair parse(Node node) throws Exception {
        return fromNode(node);
    }
}
