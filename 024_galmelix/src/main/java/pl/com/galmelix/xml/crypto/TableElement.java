/*
 * Builds a BaseCodec subclass from an XML DOM node, attaching at most one FileLocation or Property
 * child, and later derives bytes from it through the inherited buildBytes. fromNode checks the two
 * accepted local names in order, the location name first and then the property name, and the first
 * child matching either ends the scan. The table entries both methods use come from the static
 * initialiser, which decodes two sources into a five-slot table of interned strings.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.Property;

public class TableElement extends BaseCodec {
    public static final String label;
    private static final String[] strings;
    public byte[] getBytes(String pass, String algorithm) {
        String encodedData = strings[4];
        return buildBytes(encodedData, pass, algorithm);
    }
    public static TableElement fromNode(Node dom) throws XmlException {
        int flag = BaseCodec.getFlag();
        TableElement technique = new TableElement();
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
            } else if (nodeName != null && childNodes.item(i).getLocalName().equals(strings[0])) {
                Property entryLoc = Property.read(childNodes.item(i));
                technique.addReference(entryLoc);
                break;
            }
            i++;
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return technique;
    }
    // Builds the string table from the encoded data.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\f';
        int position = -1;
        int seed = 87;
        boolean secondPart = false;
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 7;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 47;
                        break;
                }
                // The key cycles every 7 characters and is combined with the seed; at index 0 the
                // mask is 87 ^ 53 = 98 for the first source and 27 ^ 53 = 46 for the second.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (chars.length > index);
            // Entries are stored in decoding order, so the indexes used by getBytes, fromNode and
            // label depend on the order of chunks in the sources.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first source runs out, the loop restarts on the second source with seed 27
            // and a first length of 34 ('"'), and stops once that source is also used up.
            data = "";
            dataLength = data.length();
            chunkLength = '"';
            position = -1;
            seed = 27;
            secondPart = true;
        }
        strings = decoded;
        // label exposes one decoded entry publicly; as a static final field it can only be
        // assigned here.
        label = strings[2];
    }
}
