package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 010's attribute maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value; 010's own {@code xml.element3.Property}
 * waits on its unbuilt {@code EntryWriter}), with the obfuscator's switch
 * {@code getFlags} those maps test; unset (null) is their ordinary path.
 */
public class Attribute2 extends XmlEntry {

    /**
     * Private and never assigned, so getFlags always returns null.
     */
    private static int[] flags = null;

    public static int[] getFlags() {
        return flags;
    }

    /**
     * The name is the entry's key.
     */
    public String getName() {
        return getKey();
    }

    /**
     * Copies only the key and value from the XmlEntry just read into a new Attribute2.
     */
    public static Attribute2 fromNode(Node node) throws Exception {
        XmlEntry property = XmlEntry.fromNode(node);
        Attribute2 entry = new Attribute2();
        entry.setKey(property.getKey());
        entry.setValue(property.getValue());
        return entry;
    }

    /**
     * Same as fromNode, for callers that use this name.
     */
    public static Attribute2 parse(Node node) throws Exception {
        return fromNode(node);
    }

    /**
     * Same as fromNode, for callers that use this name.
     */
    public static Attribute2 parseNode(Node node) throws Exception {
        return fromNode(node);
    }
}
