/*
 * Holds a named settings entry with an optional Profile, writes it as an XML fragment and reads it
 * back from a DOM node. encode opens an element named rootTag and writes the profile's own
 * encoding followed by the name. fromNode walks the node's children, taking the name from the
 * child whose local name is elementName and the profile from the child matching strings[1].
 * toProperties carries only the name into a LibraryProperties. Tag names come from the strings
 * table that the static block builds at class load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class SettingsEntry {
    public final static String rootTag;

    /**
     * Stays null unless set or read from XML; a null profile is left out of encode.
     */
    private Profile profile = null;

    private String name;

    private static final String[] strings;
    private static String elementName;

    static {
        // Holds four entries from two decodeStrings calls, the second starting at the count the
        // first returns.
        String[] es = new String[4];
        int count = decodeStrings("", 9, 42, es, 0);
        decodeStrings("", 9, 24, es, count);
        strings = es;
        rootTag = strings[2];
        // elementName is the child tag that fromNode compares against to find the name.
        elementName = strings[3];
    }

    // Decodes length-prefixed segments; each character is XOR-ed with the key and a mask that repeats every seven characters.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int offset) {
        int length = data.length();
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[offset++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return offset;
            }
            segmentLength = data.charAt(position);
            position++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 24;
            case 1:
                return 109;
            case 2:
                return 126;
            case 3:
                return 32;
            case 4:
                return 81;
            case 5:
                return 104;
            default:
                return 76;
        }
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * When getXmlNodes() is null, returns after only the opening lines are written, so neither
     * profile nor name is included.
     */
    public byte[] encode(String indent) throws Exception {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        XmlWriter writer = new XmlWriter("", indent);
        try {
            writer.writePrefixed(strings[0], true);
            writer.writeIndented(strings[2]);
            writer.writeBlankLine(true);
            if (xmlNodes == null) {
                return writer.getOutput();
            }
            if (profile != null) {
                // Profile bytes are embedded before the name, so fromNode's loop sees the profile
                // child first.
                writer.writeRawBytes(profile.encode(indent));
            }
            // The same name value is given to writePrefixed, writeEscaped and writeOpenTag in
            // turn.
            writer.writePrefixed(name, false);
            writer.writeEscaped(name);
            writer.writeOpenTag(name);
            writer.writeOpenTag(strings[2]);
            return writer.getOutput();
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    /**
     * Builds an entry from node's children; a child matching neither tag is ignored. When several
     * children match, the last one wins.
     */
    public static SettingsEntry fromNode(Node node) throws XmlException {
        SettingsEntry entry = new SettingsEntry();
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        node.getAttributes();
        NodeList nodes = node.getChildNodes();
        int i = 0;
        while (i < nodes.getLength()) {
            Node childNode = nodes.item(i);
            String nodeName = childNode.getLocalName();
            // Text children have a null local name and are skipped while getXmlNodes() is
            // non-null.
            if (nodeName != null || xmlNodes == null) {
                boolean matches = nodeName.equals(elementName);
                if (matches && xmlNodes != null) {
                    // The name's text is read from the matching child's first child through
                    // BaseEngine.getNodeText.
                    Node profileNode = childNode.getChildNodes().item(0);
                    entry.setName(BaseEngine.getNodeText(profileNode));
                } else {
                    if (xmlNodes != null) {
                        matches = childNode.getLocalName().equals(strings[1]);
                    }
                    if (matches) {
                        entry.setProfile(Profile.fromNode(childNode));
                    }
                }
            }
            i++;
            // When getXmlNodes() is null, only the first child is examined.
            if (xmlNodes == null) {
                break;
            }
        }
        return entry;
    }

    /**
     * Only the name is copied; the profile is not carried into the LibraryProperties.
     */
    public LibraryProperties
            toProperties() {
        LibraryProperties props = new LibraryProperties();
        props.setName(name);
        return props;
    }


    /**
     * Returns its argument so encode can rethrow with throw passThrough(e).
     */
    private static Exception passThrough(Exception exception) {
        return exception;
    }
}
