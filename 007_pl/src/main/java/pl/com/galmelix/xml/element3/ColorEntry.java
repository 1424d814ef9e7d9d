package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 007's element3 files read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value; 007's own {@code xml.XmlEntry} is its
 * twin). The same name carries the obfuscator's switches those files test ({@code getFlags},
 * {@code getGuard}, {@code getMarkers}, {@code getNames}); every caller takes its ordinary path
 * when they are set, so they are set, not null.
 */
public class ColorEntry extends XmlEntry {

    /**
     * All four getters return this same zero-length array; being empty, it has no element a caller
     * could change.
     */
    private static final String[] switches = new String[0];

    public static String[] getFlags() {
        return switches;
    }

    public static String[] getGuard() {
        return switches;
    }

    public static String[] getMarkers() {
        return switches;
    }

    public static String[] getNames() {
        return switches;
    }

    /**
     * Exceptions from XmlEntry.fromNode pass through unchanged.
     */
    public static ColorEntry fromNode(Node node) throws Exception {
        // The node is parsed as a plain XmlEntry. Key and value are then copied so callers receive
        // this type.
        XmlEntry entry = XmlEntry.fromNode(node);
        ColorEntry parsed = new ColorEntry();
        parsed.setKey(entry.getKey());
        parsed.setValue(entry.getValue());
        return parsed;
    }

    public static ColorEntry parse(Node node) throws Exception {
        return fromNode(node);
    }
}
