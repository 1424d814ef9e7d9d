/*
 * Represents a digest element of a signature document. parse turns a DOM node whose local name
 * matches ELEMENT_NAME into a Digest that holds the node and the text of its first child.
 * computeDigest writes the value back as XML bytes through the inherited buildSignedElement. Tag
 * names and the error message come from a string table that is filled when the class loads.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class Digest extends XmlElementBase {
    public static final String ELEMENT_NAME;

    /**
     * Passes table entry 0 as the element name to the inherited builder, together with the
     * caller's prefix and namespace.
     */
    public byte[] computeDigest(String prefix, String namespace) {
        return this.buildSignedElement(STRINGS[0], prefix,
            namespace);
    }

    public static Digest parse(Node element)
        throws XmlException {
        String nodeName = element.getLocalName();

        // A node with any other local name is rejected with an XmlException that carries table
        // entry 1 as its message.
        if (nodeName.equals(ELEMENT_NAME)) {
            Digest retval = new Digest();
            retval.setNode(element);

            NodeList children = element.getChildNodes();
            // Only the first child's value is kept, and later children are ignored.
            retval.setValue(DomSerializer.identity(
                    children.item(0).getNodeValue()));
            return retval;
        }

        throw new XmlException(STRINGS[1]);
    }

    private static final String[] STRINGS;

    // Decodes the string table: length-prefixed, XOR-encoded entries.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\f';
        int pos = -1;

        while (true) {
            pos++;

            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;

                // The mask repeats every seven positions within an entry, so position 7 uses the
                // same mask as position 0.
                switch (index % 7) {
                    case 0:
                        mask = 99;

                        break;

                    case 1:
                        mask = 22;

                        break;

                    case 2:
                        mask = 89;

                        break;

                    case 3:
                        mask = 62;

                        break;

                    case 4:
                        mask = 15;

                        break;

                    case 5:
                        mask = 95;

                        break;

                    default:
                        mask = 84;

                        break;
                }

                chars[index] = (char) (chars[index] ^ (72 ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;

            if (pos < dataLength) {
                chunkLength = data.charAt(pos);

                continue;
            }

            break;
        }

        STRINGS = decoded;
        // Assigned only after the table is complete, because it is a copy of entry 2.
        ELEMENT_NAME = STRINGS[2];
    }
}
