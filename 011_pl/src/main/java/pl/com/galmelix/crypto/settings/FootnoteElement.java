/*
 * Links an XML element to a signature-based object in both directions. fromXml accepts a node only
 * if its local name equals elementName, keeps the node, and takes the identifier from the node's
 * first child. encrypt passes elementName, the job id and the secret to the inherited signBytes.
 * The static initializer sets elementName and the two error-message pieces when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class FootnoteElement extends SignatureBase {
    /**
     * Assigned once, from decoded name 1. The field is public and not final, so encrypt and
     * fromXml read whatever value it holds at call time.
     */
    public static String elementName;

    public byte[] encrypt(String jobId, String jobSecret) {
        return signBytes(elementName, jobId, jobSecret);
    }

    public static FootnoteElement fromXml(Node node) throws XmlException {
        if (node.getLocalName().equals(elementName)) {
            FootnoteElement footnote = new FootnoteElement();
            footnote.setNode(node);
            // Precondition: the node must have at least one child. Only item(0) is read, and any
            // later children are ignored.
            footnote.setIdentifier(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return footnote;
        }
        // The message is decoded name 0, then the expected element name, then decoded name 2.
        throw new XmlException(lookupNames[0] + elementName + lookupNames[2]);
    }

    private static final String[] lookupNames;

    // Decodes the lookup names from the length-prefixed encoded chunks.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 24;
        // Starting at -1 lets each pass increment first. Example: the first chunk spans positions
        // 0 to 23, position 24 holds the next chunk's length, and that chunk starts at 25.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The key depends on pos modulo 7, so positions 0, 7 and 14 share a key.
                switch (pos % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (68 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // At most three chunks fit the decoded array.
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        lookupNames = decoded;
        elementName = lookupNames[1];
    }
}
