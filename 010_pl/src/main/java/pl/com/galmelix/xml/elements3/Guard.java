package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 010's elements3 files read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value; 010's own {@code xml.element3.Property}
 * waits on its unbuilt {@code EntryWriter}). The same name carries the obfuscator's
 * switch those files test ({@code getFlags}, {@code checkEnabled}, {@code controlFlags},
 * {@code getState}); every caller takes its ordinary path when it is unset, so it is null.
 */
public class Guard extends XmlEntry {

    /**
     * Private and never assigned, so all four accessors always return null.
     */
    private static int[] flags = null;

    public static int[] getFlags() {
        return flags;
    }

    public static int[] checkEnabled() {
        return flags;
    }

    public static int[] controlFlags() {
        return flags;
    }

    public static int[] getState() {
        return flags;
    }

    /**
     * Copies only the key and value from the XmlEntry just read into a new Guard.
     */
    public static Guard fromNode(Node node) throws Exception {
        XmlEntry property = XmlEntry.fromNode(node);
        Guard entry = new Guard();
        entry.setKey(property.getKey());
        entry.setValue(property.getValue());
        return entry;
    }

    /**
     * Same as fromNode, for callers that use this name.
     */
    public static Guard parseNode(Node node) throws Exception {
        return fromNode(node);
    }
}
