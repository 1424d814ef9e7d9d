package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 007's setting and property maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value).
 */
public class Entry extends XmlEntry {

    /**
     * Exceptions from XmlEntry.fromNode pass through unchanged.
     */
    public static Entry fromNode(Node node) throws Exception {
        // The node is parsed as a plain XmlEntry; only key and value are carried into the new
        // Entry.
        XmlEntry read = XmlEntry.fromNode(node);
        Entry entry = new Entry();
        entry.setKey(read.getKey());
        entry.setValue(read.getValue());
        return entry;
    }

    public static Entry parse(Node node) throws Exception {
        return fromNode(node);
    }
}
