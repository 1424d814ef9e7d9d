/*
 * Holds a list of ListBlock children: parse reads them from a DOM element and toBytes serializes
 * them via XmlWriter. Names and the exception text come from strings9, decoded once by the static
 * initializer when the class loads. In this class nodeName is entry 2 and parse matches entry 1.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ListBlockSet extends ElementList<ListBlock> {
    
    public static final String nodeName;
    /**
     * Table of four entries: 0 is the exception message, 1 the child local name, 2 nodeName, and 3
     * the name toBytes writes first.
     */
    private static final String[] strings9;
    // decodes the string table: two blocks of length-prefixed chunks, each with its own key
    static {
        String[] strings = new String[4];
        int size = 0;
        String data = "";
        int dataLength = data.length();
        // '*' used as a length means the first chunk is 42 chars long.
        char chunkLength = '*';
        int pos = -1;
        int key = 7;
        boolean secondBlock = false;

        while (true) {
            // Skips the length char: on the first pass this moves pos from -1 to 0, and on later
            // passes it moves past the char just read into chunkLength.
            ++pos;
            char[] arr = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
                int xor;
                // With key 7, position 0 is XORed with 7 ^ 44 = 43, and the same mask returns at
                // positions 7, 14 and so on.
                switch (i % 7) {
                case 0:
                    xor = 44;
                    break;
                case 1:
                    xor = 42;
                    break;
                case 2:
                    xor = 113;
                    break;
                case 3:
                    xor = 15;
                    break;
                case 4:
                    xor = 126;
                    break;
                case 5:
                    xor = 125;
                    break;
                default:
                    xor = 110;
                }

                arr[i] = (char) (arr[i] ^ (key ^ xor));
                ++i;
            } while (i < arr.length);

            String res = (new String(arr)).intern();
            strings[size++] = res;
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block is decoded with key 31 and starts with a chunk of 13 chars ('\r').
            // Its strings are appended after the first block's, so entry order spans both blocks.
            data = "";
            dataLength = data.length();
            chunkLength = '\r';
            pos = -1;
            key = 31;
            secondBlock = true;
        }

        strings9 = strings;
        nodeName = strings9[2];
    }

	public ListBlockSet() {
		super(new ListBlock());
	}

    public byte[] toBytes(String prefix, String defaultNS, String charset) {
        XmlWriter writer = new XmlWriter(defaultNS, charset);
        XmlNodeBase[] arr1 = XmlNodeBase.getRegistry();
        // The name from strings9[3] is written before the children; nodeName goes to writeOpenTag
        // only after the loop.
        writer.writePrefixed(prefix + strings9[3], valid);
        
        int i = 0;
        while (true) {
            if (i < items.size()) {
                // Each ListBlock renders its own bytes with the shared prefix and charset, and
                // they are spliced in as-is.
                writer.writeRawBytes(items.get(i).toBytes(prefix, defaultNS+"", charset));
                i++;
                if (arr1 != null) break;
                continue;
            }
            writer.writeOpenTag(prefix + strings9[2]);
            break;
        }

        return writer.getOutput();
    }

    public static ListBlockSet parse(Node node, int index) throws XmlException {
        ListBlockSet out = new ListBlockSet();
        XmlNodeBase[] arr2 = XmlNodeBase.getRegistry();
        out.setNode(node);
        out.setIndex(index);

        NodeList list = node.getChildNodes();        
        int i = 0;

        while (i < list.getLength()) {
            if (arr2 != null) break;
            // The null test must come first, because non-element children such as text return null
            // from getLocalName and calling equals on that would throw.
            if (list.item(i).getLocalName() != null && list.item(i).getLocalName().equals(strings9[1])) {
                Node n = list.item(i);
                ListBlock block = ListBlock.parse(n, index);
                out.items.add(block);
            }

            i++;
        }        
        
        // The check looks at child nodes of any kind, not at matches. An element with children but
        // no matching ones yields an empty set instead of an exception.
        if (list.getLength() == 0) throw new XmlException(strings9[0]);
        return out;
    }
    
}
