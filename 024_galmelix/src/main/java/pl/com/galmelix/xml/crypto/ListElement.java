/*
 * Reads an XML DOM node into a BaseCodec subclass that can carry one FileLocation child, and later
 * derives bytes from it. fromNode lets the inherited load read the node, then attaches the first
 * child whose local name matches the expected table entry; unlike FormElement and TableElement it
 * accepts no Property child. getBytes passes a fixed entry of the string table, built once at
 * class initialisation, with the password and algorithm name to the inherited buildBytes.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ListElement extends BaseCodec {
    public static final String label;
    private static final String[] strings;
    public byte[] getBytes(String pass, String algorithm) {
        String encodedData = strings[3];
        return buildBytes(encodedData, pass, algorithm);
    }
    public static ListElement fromNode(Node dom) throws XmlException {
        ListElement technique = new ListElement();
        int flag = BaseCodec.getFlag();
        technique.load(dom);
        NodeList childNodes = dom.getChildNodes();
        int i = 0;
        // Children are read only while the flag is set; the first matching child ends the scan.
        while (i < childNodes.getLength() && flag != 0) {
            String nodeName = childNodes.item(i).getLocalName();
            if (nodeName != null && nodeName.equals(strings[1])) {
                FileLocation loc = FileLocation.parseLocation(childNodes.item(i));
                technique.addLocation(loc);
                break;
            }
            i++;
        }
        // Only an element with no child nodes is rejected; a node whose children never match is
        // returned without a location.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return technique;
    }
    // Builds the string table from the encoded data.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // A char literal used as an int: the first chunk of the first source is 39 characters
        // long, and the second source starts with a chunk of 10.
        int chunkLength = '\'';
        int position = -1;
        int seed = 83;
        boolean secondPart = false;
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 74;
                        break;
                    case 4:
                        key = 49;
                        break;
                    case 5:
                        key = 96;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (chars.length > index);
            decoded[count++] = new String(chars).intern();
            // position now sits on the character after the chunk, which holds the next chunk's
            // length and is skipped by the pre-increment on the next pass; with a first chunk of
            // 39, the character at index 39 gives the next length and that chunk starts at 40.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\n';
            position = -1;
            seed = 11;
            secondPart = true;
        }
        strings = decoded;
        label = strings[2];
    }
}
