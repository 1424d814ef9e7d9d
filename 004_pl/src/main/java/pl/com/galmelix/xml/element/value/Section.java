/*
 * Builds a Section from a DOM element, pairing a Header with a Body2, either of which may be
 * absent. parse accepts only an element whose local name equals one entry of the decoded string
 * table. It records the node and index, then dispatches each named child to Header.parse or
 * Body2.parse and stores the result through the setters. The table and TAG are filled by the
 * static initializer before any call to parse can run.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class Section extends NodeHolder {

    public static final String TAG;

    private static final String[] strings;

    /**
     * Children are scanned in document order, and a later child with the same recognised name
     * replaces the earlier result. Unknown children are skipped, leaving header or body null when
     * absent. The index i is forwarded unchanged to both child parsers.
     */
    public static Section parse(Node node, int i) throws XmlException {
        if (node.getLocalName().equals(strings[1])) {
            Section section = new Section();
            section.setNode(node);
            section.setIndex(i);
            NodeList nodeList = node.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String s = nodeList.item(j).getLocalName();
                // text and other nodes without a local name are skipped
                if (s == null) {
                    continue;
                }
                if (s.equals(strings[0])) {
                    section.setHeader(Header.parse(nodeList.item(j), i));
                }
                else if (nodeList.item(j).getLocalName().equals(strings[4])) {
                    section.setBody(Body2.parse(nodeList.item(j), i));
                }
            }
            return section;
        }
        else {
            // Any other element name fails here rather than returning a partial Section.
            throw new XmlException(strings[3]);
        }
    }

    protected Header header;

    protected Body2 body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body2 getBody() {
        return body;
    }

    public void setBody(Body2 body) {
        this.body = body;
    }


    // Decodes the string table: each chunk is XOR-ed with a seed and a 7-step mask,
    // chunks after the first are prefixed by their length.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0017';
        int pos = -1;
        int seed = 73;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                // With seed 73 and k = 0 the key is 73 ^ 37 = 108. The mask index k % 7 repeats,
                // so k = 7 uses that key again.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // This runs only once, because secondPart is set here and the next exhausted input
            // then breaks out of the loop instead of reloading.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '(';
            pos = -1;
            seed = 20;
            secondPart = true;
        }
        strings = decoded;
        // TAG is taken from index 2 here, unlike Panel, which uses index 0, so each class has its
        // own table layout.
        TAG = strings[2];
    }
}
