/*
 * Attachment data element that holds a URI or Base64 binary, decoded from the children of a DOM
 * node. decode scans the child elements in order and keeps the first one that matches either of
 * two names from a private table. DataObject's shared flag decides whether this scan runs at all.
 * The table is built once in the static initializer, which also sets the public attachTag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DataTimeStampToAttach extends DataObject {

    /**
     * Delegates to the inherited encodeXML with the third table entry as the element name, so the
     * URI-over-binary choice and the flag check come from DataObject.
     */
    public byte[] encodeXML(String nsName, String nsUri) {
        return encodeXML(strings[2], nsName, nsUri);
    }

    public static DataTimeStampToAttach decode(Node node)
            throws XmlException {

        // probeFlag() is non-zero only when the shared flag is 0; otherwise the loop body never
        // runs and the object is returned with neither a URI nor binary set.
        final boolean run = DataObject.probeFlag() != 0;

        DataTimeStampToAttach obj = new DataTimeStampToAttach();
        obj.setNode(node);

        NodeList nl = node.getChildNodes();

        // the first child holding either a URI or inline binary content is used
        for (int i = 0; run && i < nl.getLength(); i++) {

            // Nodes without a local name, such as text nodes, are skipped.
            if (null != nl.item(i).getLocalName()) {

                if (nl.item(i).getLocalName().equals(strings[0])) {
                    URI uri = URI.decode(nl.item(i));
                    obj.setURI(uri);
                    // The loop stops at the first match, so when a URI child comes before a binary
                    // child, only the URI is kept.
                    if (run) break;
                }

                if (nl.item(i).getLocalName().equals(strings[4])) {
                    Base64Binary binary = Base64Binary.decode(nl.item(i));
                    obj.setBase64Binary(binary);
                    if (run) break;
                }
            }
        }

        // Only a node with no children at all is rejected, and only after the loop; if children
        // exist but none match either name, the object is returned with no content.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[1]);
        }

        return obj;
    }

    public final static String attachTag;

    private static final String[] strings;

    static {
        // Decodes the string table from two encoded blocks of length-prefixed chunks.
        String[] decoded = new String[5];
        int count = 0;
        String str = "";
        int length = str.length();
        // These are the chunk size and key for the first block; the second block uses 21 and 54.
        int chunk = 3;
        int key = 118;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] d = str.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                // Uses the same scheme as the other class but with this class's masks; for
                // example, index 2 gives mask 77, and 118 ^ 77 = 59.
                d[j] = (char) (d[j] ^ (key ^ mask));
                j++;
            } while (j < d.length);
            decoded[count++] = new String(d).intern();
            pos += chunk;
            if (pos < length) {
                // The char at pos is the length of the next chunk, and the next pos++ steps over
                // it.
                chunk = str.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            str = "";
            length = str.length();
            chunk = 21;
            key = 54;
            pos = -1;
        }

        strings = decoded;
        // attachTag is a blank final, so it must be assigned here once the table exists.
        attachTag = strings[3];
    }

}
