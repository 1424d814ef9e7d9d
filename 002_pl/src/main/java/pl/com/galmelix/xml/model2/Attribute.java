package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 002's model2 files read under this name: 002's built
 * {@code xml.XmlEntry} (a key attribute and a text value). The same name carries the obfuscator's
 * switch arrays those files test before they parse ({@code getChecks}, {@code getElements},
 * {@code getDefaults}, {@code getParts}); every caller takes its ordinary path when they are set,
 * so they are set, not null.
 */
public class Attribute extends XmlEntry {

    /**
     * One shared empty array backs all four getters, so callers always get a non-null array with
     * no entries.
     */
    private static final XmlElement[] switches = new XmlElement[0];

    public static XmlElement[] getChecks() {
        return switches;
    }

    public static XmlElement[] getElements() {
        return switches;
    }

    public static XmlElement[] getDefaults() {
        return switches;
    }

    public static XmlElement[] getParts() {
        return switches;
    }

    public String getName() {
        return getKey();
    }

    public static Attribute fromNode(Node node) throws Exception {
        // Only key and value are copied into a fresh Attribute, so the result is of this type.
        XmlEntry entry = XmlEntry.fromNode(node);
        Attribute attribute = new Attribute();
        attribute.setKey(entry.getKey());
        attribute.setValue(entry.getValue());
        return attribute;
    }

    /**
     * Same as fromNode; both names are kept for callers.
     */
    public static Attribute parse(Node node) throws Exception {
        return fromNode(node);
    }
}
