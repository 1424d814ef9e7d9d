/*
 * Holds one hardware provider's settings read from a DOM element and writes them back as XML.
 * parse walks the element's children and fills the name, keys and slot fields by matching each
 * child's local name. serialize writes the element with the name and keys children inside it. The
 * element tag and the keys child tag come from lookupKeys, which the static initializer fills once
 * when the class loads, before either method can run; attributeName is set from its first entry.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriElement;

public class HardwareProviderEntry extends XmlNodeBase {

    /**
     * Tag name of this element, assigned from lookupKeys[0] during class initialization.
     * ProvidersConfig compares child names against it, and reading it from there first initializes
     * this class.
     */
    public static String attributeName;

    private CipherSettings2 name = null;
    private UriElement keys = null;
    private MacSettings slot = null;

    /**
     * Decoded tag names: index 0 is this element's own tag and index 1 is the keys child tag
     * matched in parse.
     */
    private static final String[] lookupKeys;

    // string decoding: the packed text holds length-prefixed chunks
    static {
        String haystack = "";
        int haystackLength = haystack.length();
        // c is the length of the current chunk. The first chunk has a fixed length of 16, and each
        // later length is read from the single char that follows the previous chunk.
        char c = 16;
        int offset = -1;
        String[] items = new String[2];
        int j = 0;
        while (true) {
            // Moves offset past the length char; starting at -1 puts the first chunk at index 0.
            offset++;
            char[] buf = haystack.substring(offset, offset + c).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each char is XORed with 65 ^ a key chosen by its index modulo 7, so the key
                // pattern restarts at the beginning of every chunk.
                switch (i % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                buf[i] = (char) (buf[i] ^ (65 ^ mask));
                i++;
            } while (i < buf.length);
            items[j++] = new String(buf).intern();
            // Stops once the chunk end reaches the end of the packed text; otherwise the char at
            // offset gives the length of the next chunk.
            if ((offset += c) < haystackLength) {
                c = haystack.charAt(offset);
                continue;
            }
            break;
        }
        lookupKeys = items;
        attributeName = lookupKeys[0];
    }

    public MacSettings getSlot() {
        return slot;
    }

    public void setSlot(MacSettings slot) {
        this.slot = slot;
    }

    public CipherSettings2 getName() {
        return name;
    }

    public void setName(CipherSettings2 name) {
        this.name = name;
    }

    public UriElement getKeys() {
        return keys;
    }

    public void setKeys(UriElement keys) {
        this.keys = keys;
    }

    public byte[] serialize(String indentString, String newLine) {
        XmlWriter w = new XmlWriter(indentString, newLine);
        // Writes the start of the element, with valid taken from XmlNodeBase. name and keys are
        // dereferenced without a check, so both must be set before this call; only these two are
        // written as children.
        w.writePrefixed(attributeName, valid);
        w.writeRawBytes(name.encrypt(indentString + "", newLine));
        w.writeRawBytes(keys.encode(indentString + "", newLine));
        // Writes the attributeName tag again after the child bytes, which frames them with the tag
        // started by writePrefixed.
        w.writeOpenTag(attributeName);
        return w.getOutput();
    }

    public static HardwareProviderEntry parse(Node node) throws XmlException {
        HardwareProviderEntry result = new HardwareProviderEntry();
        // Keeps the source DOM node through XmlNodeBase.
        result.setNode(node);
        Node item = null;
        UriElement uriElement = null;
        NodeList providerChildren = node.getChildNodes();
        // Children with a null local name, such as text nodes, are skipped and unknown names are
        // ignored. A repeated child replaces the earlier value, so the last one wins, and a
        // missing child leaves its field null.
        for (int j = 0; j < providerChildren.getLength(); j++) {
            String childName = providerChildren.item(j).getLocalName();
            if (childName != null) {
                // *** Provider Name ***
                if (childName.equals(CipherSettings2.tagName)) {
                    item = providerChildren.item(j);
                    CipherSettings2 wi = CipherSettings2.parse(item);
                    result.setName(wi);
                }
                // *** Keys ***
                else if (childName.equals(lookupKeys[1])) {
                    item = providerChildren.item(j);
                    uriElement = UriElement.fromNode(item);
                    result.setKeys(uriElement);
                }
                // *** Slot Reference (if defined) ***
                else if (childName.equals(MacSettings.tagName)) {
                    item = providerChildren.item(j);
                    MacSettings slotReference = MacSettings.parse(item);
                    result.setSlot(slotReference);
                }
            }
        }
        return result;
    }
}
