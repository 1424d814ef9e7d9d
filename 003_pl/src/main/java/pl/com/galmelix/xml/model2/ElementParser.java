package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * The key/value entry that 003's model2 maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value, the same entry in 002, 007 and 024).
 * The same name carries the obfuscator's switch those files test ({@code getHolders},
 * {@code getParsers}, {@code loadHolders}); every caller takes its ordinary path when it is
 * unset, so it is null.
 */
public class ElementParser extends XmlEntry {

    /**
     * Private, null and never assigned in this class, so all three getters return null.
     */
    private static XmlNodeHolder[] holders = null;

    public static XmlNodeHolder[] getHolders() {
        return holders;
    }

    public static XmlNodeHolder[] getParsers() {
        return holders;
    }

    public static XmlNodeHolder[] loadHolders() {
        return holders;
    }

    /**
     * Copies key and value into a new ElementParser; exceptions from XmlEntry.fromNode reach the
     * caller.
     */
    public static ElementParser fromNode(Node node) throws Exception {
        XmlEntry entry = XmlEntry.fromNode(node);
        ElementParser parsed = new ElementParser();
        parsed.setKey(entry.getKey());
        parsed.setValue(entry.getValue());
        return parsed;
    }

    /**
     * Same as fromNode.
     */
    public static ElementParser parse(Node node) throws Exception {
        return fromNode(node);
    }
}
