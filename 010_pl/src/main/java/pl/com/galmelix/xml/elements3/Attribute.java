package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 010's {@code AttributeMap} reads under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value).
 */
public class Attribute extends XmlEntry {

    /**
     * Copies only the key and value from the XmlEntry just read; nothing else of that entry
     * carries over.
     */
    public static Attribute parse(Node node) throws Exception {
        XmlEntry read = XmlEntry.fromNode(node);
        Attribute attribute = new Attribute();
        attribute.setKey(read.getKey());
        attribute.setValue(read.getValue());
        return attribute;
    }
}
