/*
 * Links an XML element to a signature-based cipher-options object in both directions. MetaElement
 * looks for it by elementName and hands it the matching child. fromXml stores the node and the
 * first child's value as the identifier. encrypt signs with elementName through the inherited
 * signBytes. Both methods depend on the static initializer having set elementName from decoded
 * name 0.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class OptionsElement extends SignatureBase {
    /**
     * MetaElement.fromXml reads this field, so reassigning it changes which child that method
     * treats as options.
     */
    public static String elementName;

    public byte[] encrypt(String jobId, String jobSecret) {
        return signBytes(elementName, jobId, jobSecret);
    }

    public static OptionsElement fromXml(Node node) throws XmlException {
        if (node.getLocalName().equals(elementName)) {
            OptionsElement options = new OptionsElement();
            options.setNode(node);
            // Precondition: the node must have at least one child. Only item(0) is read.
            options.setIdentifier(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return options;
        }
        // The message is decoded name 1, then the expected name, then decoded name 2.
        throw new XmlException(lookupNames[1] + elementName + lookupNames[2]);
    }

    private static final String[] lookupNames;

    // Decodes the lookup names from the length-prefixed encoded chunks.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 4;
        // Starting at -1 lets each pass increment first. Example: the first 4-character chunk
        // spans 0 to 3, position 4 holds the next length, and that chunk starts at 5.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // The key repeats every seven characters.
                chars[pos] = (char) (chars[pos] ^ (74 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // The loop ends once offset reaches the end of the encoded text. More than three
            // chunks would overflow the decoded array.
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        lookupNames = decoded;
        // elementName is assigned only after all three names are decoded.
        elementName = lookupNames[0];
    }
}
