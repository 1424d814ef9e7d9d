/*
 * Models an element with a UriResource child and a FlagNode child, which parse reads from a DOM
 * node and build serialises. Element names come from the strings table, which the static
 * initializer fills when the class loads; its strings[2] entry is also exported as TAG_NAME. parse
 * matches children by local name and stores them through the setters. build then writes
 * strings[0], the key-info bytes, the digest bytes and strings[2], in that order. Like Envelope,
 * parse stops scanning when AbstractEnvelope.getDecodedStrings() returns null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriResource;

public class Header extends XmlNodeBase {

    private static final String[] strings;
    public static final String TAG_NAME;

    private UriResource keyInfo = null;
    private FlagNode digest = null;

    public UriResource getKeyInfo() {
        return keyInfo;
    }

    public FlagNode getDigest() {
        return digest;
    }

    public void setKeyInfo(UriResource keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setDigest(FlagNode digest) {
        this.digest = digest;
    }

    /**
     * Precondition: keyInfo and digest must both be set. Their methods are called directly, so a
     * Header parsed without either child throws NullPointerException here.
     */
    public byte[] build(String indent, String lineSeperator) {
        XmlWriter writer = new XmlWriter(indent, lineSeperator);
        writer.writePrefixed(strings[0], valid);
        writer.writeRawBytes(keyInfo.getBytes(indent + "", lineSeperator));
        writer.writeRawBytes(digest.encode(indent + "", lineSeperator));
        // Ends with strings[2], the same value exposed as TAG_NAME.
        writer.writeOpenTag(strings[2]);
        return writer.getOutput();
    }

    public static Header parse(Node node) throws XmlException {
        Header header = new Header();
        String[] flags = AbstractEnvelope.getDecodedStrings();
        header.setNode(node);
        NodeList list = node.getChildNodes();
        for (int x = 0; x < list.getLength(); x++) {
            // A null table ends the scan before any child is examined, returning a header with
            // only its node set.
            if (flags == null) {
                break;
            }
            String localName = list.item(x).getLocalName();
            // Nodes without a local name (e.g. text) are skipped
            if (localName == null) {
                continue;
            }
            // Matching uses the local name only. If a name appears twice, the later child replaces
            // the earlier one, and unrecognised children are ignored.
            if (localName.equals(strings[4])) {
                UriResource keyInfo = UriResource.fromNode(list.item(x));
                header.setKeyInfo(keyInfo);
            } else if (list.item(x).getLocalName().equals(strings[1])) {
                FlagNode digest = FlagNode.fromNode(list.item(x));
                header.setDigest(digest);
            }
        }
        // Runs after the loop, so only a node with zero child nodes throws. Text-only content
        // counts as children and passes, leaving both fields null.
        if (list.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return header;
    }

    // Decodes the string table: length-prefixed segments of two encoded parts, each with its own key
    static {
        // Five entries: indices 0 and 2 are used by build, 1 and 4 by parse for child matching,
        // and 3 as the exception message.
        String[] decodedStrings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 20;
        int key = 40;
        boolean secondPart = false;
        int position = -1;
        while (true) {
            position++;
            decodedStrings[count++] = decode(encoded.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
            } else if (!secondPart) {
                encoded = "";
                encodedLength = "".length();
                segmentLength = 49;
                key = 119;
                secondPart = true;
                position = -1;
            } else {
                break;
            }
        }
        strings = decodedStrings;
        // TAG_NAME depends on strings having been assigned on the line above.
        TAG_NAME = strings[2];
    }

    private static String decode(String segment, int key) {
        return new String(decodeChars(segment.toCharArray(), key)).intern();
    }

    /**
     * Uses the same in-place XOR scheme as Envelope but with its own seven masks, which repeat
     * every seven characters.
     */
    private static char[] decodeChars(char[] chars, int key) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 18;
                    break;

                case 1:
                    mask = 73;
                    break;

                case 2:
                    mask = 123;
                    break;

                case 3:
                    mask = 8;
                    break;

                case 4:
                    mask = 103;
                    break;

                case 5:
                    mask = 10;
                    break;

                default:
                    mask = 78;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
            index++;
        } while (index < chars.length);
        return chars;
    }
}
