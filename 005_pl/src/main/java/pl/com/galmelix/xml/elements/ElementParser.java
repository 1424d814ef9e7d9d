package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 005's element maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value). The same name carries the obfuscator's
 * switch those files test ({@code flags}, {@code getFlags}, {@code getControlFlags}); every caller
 * takes its ordinary path when it is unset, so it is null.
 */
public class ElementParser extends XmlEntry {

    /**
     * This field is never assigned here, so flags(), getFlags() and getControlFlags() always
     * return null.
     */
    private static String[] flags = null;

    public static String[] flags() {
        return flags;
    }

    public static String[] getFlags() {
        return flags;
    }

    public static String[] getControlFlags() {
        return flags;
    }

    /**
     * Only the key and value are copied into a new ElementParser. Any exception from
     * XmlEntry.fromNode propagates.
     */
    public static ElementParser parse(Node node) throws Exception {
        XmlEntry entry = XmlEntry.fromNode(node);
        ElementParser parsed = new ElementParser();
        parsed.setKey(entry.getKey());
        parsed.setValue(entry.getValue());
        return parsed;
    }

    /**
     * This is the same as parse.
     */
    public static ElementParser parseElement(Node node) throws Exception {
        return parse(node);
    }
}
