package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 009's model maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value). The same name carries the obfuscator's
 * switch those maps test ({@code isFlagSet}); every caller takes its ordinary path when it is
 * clear, so it is false.
 */
public class Attribute extends XmlEntry {

    /**
     * No shown code assigns this field, so isFlagSet answers false.
     */
    private static boolean flagSet = false;

    public static boolean isFlagSet() {
        return flagSet;
    }

    public String getName() {
        return getKey();
    }

    /**
     * Copies the key and value of the XmlEntry read from the node; getName returns that key. parse
     * and parseAttribute both delegate here.
     */
    public static Attribute fromNode(Node node) throws Exception {
        XmlEntry read = XmlEntry.fromNode(node);
        Attribute attribute = new Attribute();
        attribute.setKey(read.getKey());
        attribute.setValue(read.getValue());
        return attribute;
    }

    public static Attribute parse(Node node) throws Exception {
        return fromNode(node);
    }

    public static Attribute parseAttribute(Node node) throws Exception {
        return fromNode(node);
    }
}
