package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 024's model maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value; 024's {@code xml.XmlProperty} is the same
 * entry). The same name carries the obfuscator's switch those files test ({@code getMode},
 * {@code getMarker}, {@code marker}); every caller takes its ordinary path when it is set, so it is
 * set, not null.
 */
public class AttrEntry extends XmlEntry {

    /**
     * This is final, so getMode, getMarker and marker always return the same constant.
     */
    private static final String marker = "";

    public static String getMode() {
        return marker;
    }

    public static String getMarker() {
        return marker;
    }

    public static String marker() {
        return marker;
    }

    /**
     * Only the key and value of the read XmlEntry are copied, so that the result is an AttrEntry.
     * Read failures propagate as the thrown Exception.
     */
    public static AttrEntry parse(Node node) throws Exception {
        XmlEntry entry = XmlEntry.fromNode(node);
        AttrEntry parsed = new AttrEntry();
        parsed.setKey(entry.getKey());
        parsed.setValue(entry.getValue());
        return parsed;
    }
}
