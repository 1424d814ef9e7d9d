/*
 * Decodes and encodes an element holding either a URI or a base64 binary child through the
 * DataObject setters. If DataObject reports enabled, decode keeps the node, takes the first child
 * element matching one of two table names and stops. An element with no child nodes at all raises
 * XmlException. encodeXML delegates to the inherited encodeXML with a fixed name. The strings
 * table and tagName are set by a two-pass static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedData extends DataObject {

    public byte[] encodeXML(String prefix, String nsURI) {
        return encodeXML(strings[4], prefix, nsURI);
    }

    public static SignedData decode(Node node) throws XmlException {
        SignedData signedData = new SignedData();
        signedData.setNode(node);
        // Read after setNode. When false, the first loop pass breaks, so the result carries only
        // the node.
        boolean enabled = DataObject.isEnabled();

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!enabled) break;
            String name = children.item(i).getLocalName();
            // Non-element children, such as whitespace text, report a null local name and are
            // passed over.
            if (name == null) continue;

            // the first URI or binary child ends the scan
            if (name.equals(strings[0])) {
                signedData.setURI(URI.decode(children.item(i)));
                break;
            }
            if (name.equals(strings[3])) {
                signedData.setBase64Binary(Base64Binary.decode(children.item(i)));
                break;
            }
        }

        // Runs after the scan, so only a childless element is rejected. Children with unknown
        // names give an object with neither part set.
        if(children.getLength() == 0) {
            throw new XmlException(strings[1]);
        }

        return signedData;
    }

    public static final String tagName;
    private static final String[] strings;
    // decodes the two packed strings of constants
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first source starts with a chunk of length 3. The second pass restarts at length 12
        // with another mask.
        int chunkLength = 3;
        int offset = -1;
        int mask = 47;
        boolean lastPart = false;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 100;
                    break;
                case 5:
                    key = 81;
                    break;
                default:
                    key = 1;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ (mask ^ key));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // Each chunk is followed by one char giving the next chunk's length. For example, the
            // first chunk spans 0..2, offset 3 holds the next length, and the next chunk starts at
            // 4.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            // Switches to the second source. lastPart makes the next exhaustion end the loop, and
            // the five-slot array caps the total chunk count.
            packed = "";
            packedLength = packed.length();
            chunkLength = 12;
            offset = -1;
            mask = 26;
            lastPart = true;
        }
        strings = decoded;
        // tagName is the third entry. encodeXML uses the fifth, and decode matches the first and
        // fourth against child names.
        tagName = strings[2];
    }

}
