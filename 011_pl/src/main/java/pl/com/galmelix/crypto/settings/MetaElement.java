/*
 * Holds one options child, a list of key resources and a list of encoded digests, written as a
 * single rootElement and rebuilt from a DOM node. encrypt writes the root, the options bytes, each
 * key, each digest, and finally calls writeOpenTag on rootElement. fromXml sorts child nodes into
 * the three fields by local name, matching OptionsElement.elementName and two decoded names. Two
 * Settings flags can cut either path short. The static initializer sets rootElement and the lookup
 * names.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class MetaElement extends XmlNodeBase {
    /**
     * Set from decoded name 2 and used as the tag name in encrypt.
     */
    public static String rootElement;

    // Variables:
    private OptionsElement cipher = null;
    /**
     * Both arrays stay null until a setter or fromXml fills them. encrypt loops over them without
     * a null check, so they must be set before it is called.
     */
    private UriResource[] keys = null;
    private EncodedDataElement[] digests = null;

    // Getters and setters:
    public OptionsElement getCipher() {
        return cipher;
    }

    public void setCipher(OptionsElement cipher) {
        this.cipher = cipher;
    }

    public UriResource[] getKeys() {
        return keys;
    }

    public void setKeys(UriResource[] keys) {
        this.keys = keys;
    }

    public EncodedDataElement[] getDigests() {
        return digests;
    }

    public void setDigests(EncodedDataElement[] digests) {
        this.digests = digests;
    }

    // Encryption:
    public byte[] encrypt(String jobId, String jobSecret) {
        // The flag is read once, so a change to it during the write does not affect this call.
        boolean running = Settings.isFlowEnabled();
        XmlWriter writer = new XmlWriter(jobId, jobSecret);

        // Open root element:
        writer.writeText(rootElement, valid);

        // Write options:
        writer.writeRawBytes(cipher.encrypt(jobId + "", jobSecret));

        // Write keys; when the flag is off, stops after the first key without closing the root element:
        for (int i = 0; i < keys.length; i++) {
            // jobId + "" turns a null jobId into the string "null" before it reaches getBytes.
            writer.writeRawBytes(keys[i].getBytes(jobId + "", jobSecret));
            // When running is false, the output holds only the root, the options and the first
            // key.
            if (!running)
                return writer.getOutput();
        }
        // This point is reached when running is true or when keys is empty. With zero keys the
        // early return never fires, so the digests are still written.
        for (int i = 0; i < digests.length; i++) {
            writer.writeRawBytes(digests[i].serialize(jobId + "", jobSecret));
        }

        // Close root element:
        writer.writeOpenTag(rootElement);

        // Only this path includes the digests and the final writeOpenTag call.
        return writer.getOutput();
    }

    // Import from XML:
    public static MetaElement fromXml(Node node) throws XmlException {
        MetaElement element = new MetaElement();
        element.setNode(node);

        // If the flag is already true, the first iteration returns the element with cipher, keys
        // and digests all still null. A node with no children skips the loop entirely and gets
        // empty arrays instead.
        boolean stopped = Settings.getFlag();

        ArrayList<UriResource> keys = new ArrayList<>();
        ArrayList<EncodedDataElement> digests = new ArrayList<>();

        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (stopped) return element;
            // Text and other nodes without a local name are skipped.
            if (nodes.item(i).getLocalName() == null) continue;
            // The options match is tested first, so it takes priority if a decoded name is the
            // same. A repeated options child overwrites the earlier one.
            if (nodes.item(i).getLocalName().equals(OptionsElement.elementName)) {
                element.setCipher(OptionsElement.fromXml(nodes.item(i)));
            } else if (nodes.item(i).getLocalName().equals(lookupNames[0])) {
                // Keys and digests keep document order. Children with other names are ignored.
                keys.add(UriResource.fromNode(nodes.item(i)));
            } else if (nodes.item(i).getLocalName().equals(lookupNames[1])) {
                digests.add(EncodedDataElement.fromNode(nodes.item(i)));
            }
        }

        // toArray returns empty arrays, not null, when nothing matched, so the loops in encrypt
        // simply run zero times.
        element.setKeys(keys.toArray(new UriResource[0]));
        element.setDigests(digests.toArray(new EncodedDataElement[0]));

        return element;
    }

    /**
     * Index 0 names key children, index 1 names digest children, and index 2 becomes rootElement.
     */
    private static final String[] lookupNames;

    // Decodes the lookup names from the length-prefixed encoded chunks.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 3;
        // Each pass increments offset first. With the first chunk length of 3, the chunk spans 0
        // to 2, the length of the next chunk sits at 3, and that chunk starts at 4.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // The key repeats every seven characters.
                chars[pos] = (char) (chars[pos] ^ (121 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        lookupNames = decoded;
        rootElement = lookupNames[2];
    }
}
