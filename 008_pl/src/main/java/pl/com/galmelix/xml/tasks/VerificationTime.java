/*
 * Represents one XML element that carries a single text value, stored in the value field inherited
 * from XmlElementBase. encodeXML passes that value to the base class's buildSignedElement. decode
 * rebuilds an instance from a DOM node, checking its local name first. The static block fills
 * lookupStrings before any method can run, and tagName is copied from that table.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.model2.XmlElementBase;
import pl.com.galmelix.xml.DomSerializer;

public class VerificationTime extends XmlElementBase {

    public VerificationTime() {
        super();
    }

    /**
     * Sets the inherited value field directly instead of going through super() and setValue.
     */
    public VerificationTime(String value) {
        this.value = value;
    }
    public static final String tagName;

    public byte[] encodeXML(String tagPrefix, String nameSpaceUri) {
        // Uses table entry 1, the same string published as tagName.
        return buildSignedElement(lookupStrings[1], tagPrefix, nameSpaceUri);
    }

    public static VerificationTime decode(Node xmlNode) throws Exception {
        // Any node whose local name differs from table entry 2 is rejected with a plain Exception
        // whose message is entry 0.
        if (xmlNode.getLocalName().equals(lookupStrings[2])) {
            VerificationTime retVal = new VerificationTime();
            retVal.setNode(xmlNode);
            // Only the first child node is read; any later children are ignored.
            Node node = xmlNode.getChildNodes().item(0);
            if (node != null) {
                retVal.setValue(DomSerializer.decodeText(node.getNodeValue()));
            } else {
                // An element with no children yields an empty string, not null.
                retVal.setValue("");
            }
            return retVal;
        } else {
            throw new Exception(lookupStrings[0]);
        }
    }

    private static final String[] lookupStrings;

    // Decodes the class's string table: a sequence of length-prefixed segments.
    static {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '-';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            // Each character is XORed with 52 ^ mask, where mask cycles through seven constants by
            // index modulo 7, so index 7 uses the same mask as index 0.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (52 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        lookupStrings = strings;
        // tagName is assigned only here, after the whole table has been decoded.
        tagName = lookupStrings[1];
    }
}
