/*
 * Builds a small data object from an XML element. A static initializer fills a shared string array
 * once, and every element name and error message below is taken from it by index. decode scans the
 * node's children, stores the first one whose local name matches as a URI, and throws only when
 * the node has no children at all. encodeXML passes another of these strings to the inherited
 * encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumSignedData extends DataObject {
    public static final String elementName;
    private static final String[] strings;

    static {
        // Two encoded blocks, each a run of chunks whose lengths are stored between them
        String[] decoded = new String[4];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\'';
        int key = 95;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 9;
                    break;
                }
                // Each char is XORed with the block's key combined with a mask that cycles every
                // seven positions; position 8, for example, uses mask 42 because 8 % 7 = 1.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            // intern() makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blockLength) {
                // The char just after a chunk gives the next chunk's length, so lengths and chunks
                // alternate inside a block.
                chunkLength = block.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            block = "";
            blockLength = block.length();
            chunkLength = '\n';
            key = 121;
            pos = -1;
        }
        strings = decoded;
        // Decoding order fixes the indexes, so this name is the fourth decoded chunk.
        elementName = EArchiwumSignedData.strings[3];
    }

    public byte[] encodeXML(String prefix, String namespace) {
        return encodeXML(EArchiwumSignedData.strings[2], prefix, namespace);
    }

    public static EArchiwumSignedData decode(Node node) throws XmlException {
        EArchiwumSignedData eArchiwumSignedData = new EArchiwumSignedData();
        eArchiwumSignedData.setNode(node);
        NodeList nodeList = node.getChildNodes();
        // When isDisabled() is true the loop never runs, no URI is set, and only the
        // empty-children check below can throw.
        boolean disabled = isDisabled();
        for (int i = 0; i < nodeList.getLength() && !disabled; i++) {
            String localName = nodeList.item(i).getLocalName();
            // Nodes such as text or comments report a null local name and are skipped.
            if (localName == null) {
                continue;
            }
            if (localName.equals(EArchiwumSignedData.strings[1])) {
                URI uRI = URI.decode(nodeList.item(i));
                eArchiwumSignedData.setURI(uRI);
                // only the first matching child is used
                break;
            }
        }
        // This check runs after the loop, so a node whose children match nothing still decodes,
        // with no URI set. Only a node with no children at all, not even whitespace text, is
        // rejected.
        if (nodeList.getLength() == 0) {
            throw new XmlException(EArchiwumSignedData.strings[0]);
        }
        return eArchiwumSignedData;
    }

}
