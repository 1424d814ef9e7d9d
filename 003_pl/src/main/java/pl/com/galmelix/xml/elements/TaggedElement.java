/*
 * Parses a DOM node into a TaggedElement request holding key info or a signature. The static block
 * unmasks character chunks into a five-entry table. In it, entry 0 is the signature child name, 1
 * the signed-data label, 2 the key info child name, 3 the error message and 4 the public title.
 * parse stores the node and takes the first child matching either name, so only one of the two
 * setters can run. encrypt passes entry 1, the domain and the tag to buildSignedData from
 * AbstractRequest.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class TaggedElement extends AbstractRequest {
    public static final String title;

    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = decode(decoded, 0, "", 12, 119);
        // The second batch is written from the index the first returned, continuing the same
        // array.
        decode(decoded, count, "", 42, 58);
        strings = decoded;
        title = strings[4];
    }

    // Reads length-prefixed chunks from the data and unmasks each one into the table.
    private static int decode(String[] out, int count, String data, int firstLength, int key) {
        int len = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + len).toCharArray();
            for (int b = 0; b < chars.length; b++) {
                // The XOR value is the key combined with mask of the char's index inside its
                // chunk, and that index starts over at 0 for each chunk.
                chars[b] = (char) (chars[b] ^ (key ^ mask(b)));
            }
            out[count++] = new String(chars).intern();
            pos += len;
            if (pos >= data.length()) {
                return count;
            }
            // The length of each chunk after the first is taken from the single char just before
            // it, which is then skipped.
            len = data.charAt(pos);
            pos++;
        }
    }

    /**
     * The values repeat every 7 indexes: index 13 gives 13 % 7 = 6 and hits the default, returning
     * 70.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 47;
            case 1:
                return 29;
            case 2:
                return 2;
            case 3:
                return 17;
            case 4:
                return 101;
            case 5:
                return 98;
            default:
                return 70;
        }
    }

    public byte [] encrypt(String domain, String tag) {
        return buildSignedData(strings[1], domain, tag);
    }

    public static TaggedElement parse(Node node) throws XmlException {
        TaggedElement tgeParsedObject = new TaggedElement();
        tgeParsedObject.setNode(node);
        NodeList nodes = node.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            String nname = nodes.item(i).getLocalName();
            if (nname == null) {
                continue;
            }
            // Nodes without a local name, such as text, were skipped above. The first child
            // matching either name ends the scan.
            if (nname.equals(strings[2])) {
                ElementUri keyInfoObject = ElementUri.fromNode(nodes.item(i));
                tgeParsedObject.setKeyInfo(keyInfoObject);
                break;
            } else if (nname.equals(strings[0])) {
                AttachmentElement abstractXMLElement = AttachmentElement.fromNode(nodes.item(i));
                tgeParsedObject.setSignature(abstractXMLElement);
                break;
            }
        }

        // This fires only when the node has no children of any kind. It runs after the scan, so a
        // node with only unmatched or text children is returned with neither key info nor
        // signature set.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return tgeParsedObject;
    }
}
