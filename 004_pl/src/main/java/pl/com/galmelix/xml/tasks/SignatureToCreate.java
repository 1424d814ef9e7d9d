/*
 * Decodes and encodes an element that carries either a URI or a base64 binary child, storing it
 * through the DataObject setters. decode records the node, then scans the children for the first
 * element whose local name matches one of two table entries, and decodes only that one. encodeXML
 * delegates to the inherited three-argument encodeXML with a fixed name. All names and the error
 * text come from the strings table, which the static initializer fills from two packed sources.
 * Unlike SignatureID, decode does not check the node's own name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 *
 * Used to store signature to create
 *
 */
public class SignatureToCreate extends DataObject {

    public byte[] encodeXML(String prefix, String nsURI) {
        return encodeXML(strings[4], prefix, nsURI);
    }

    public static SignatureToCreate decode(Node node) throws XmlException {
        // When the flag is set, the loop breaks on its first pass, so neither child is decoded and
        // the result holds only the node.
        boolean disabled = DataObject.isDisabled();
        SignatureToCreate signatureToCreate = new SignatureToCreate();
        signatureToCreate.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (disabled) break;
            String name = children.item(i).getLocalName();
            // Text, comment and other non-element children have no local name and are skipped.
            if (name == null) continue;

            // the first URI or binary child ends the scan
            if (name.equals(strings[2])) {
                signatureToCreate.setURI(URI.decode(children.item(i)));
                break;
            }
            if (name.equals(strings[0])) {
                signatureToCreate.setBase64Binary(Base64Binary.decode(children.item(i)));
                break;
            }
        }

        // The check runs after the scan, so an element with children but no matching child is
        // accepted with neither URI nor binary set. Only a childless element is rejected.
        if(children.getLength() == 0) {
            throw new XmlException(strings[1]);
        }

        return signatureToCreate;
    }

    public static final String tagName;
    private static final String[] strings;
    // decodes the two packed strings of constants
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 12;
        int offset = -1;
        // The mask is combined with the per-position key. It changes between the two passes, so
        // each source uses its own mask.
        int mask = 45;
        boolean lastPart = false;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 61;
                    break;
                case 4:
                    key = 74;
                    break;
                case 5:
                    key = 90;
                    break;
                default:
                    key = 110;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ (mask ^ key));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // While chars remain in the current source, the next length is read and the loop
            // continues. The first time the source runs out, the second source is loaded; the
            // second time, the loop ends.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 17;
            offset = -1;
            // The array holds five entries, so the two sources together must yield at most five
            // chunks.
            mask = 114;
            lastPart = true;
        }
        strings = decoded;
        // tagName takes the fourth entry, while encodeXML writes with the fifth.
        tagName = strings[3];
    }

}
