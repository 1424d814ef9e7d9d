package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Image extends DataObject {

    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = 0;
        // two packed tables of length-prefixed chunks; each char is XORed with the table's base and a seven-step key
        String[] tables = { "", "" };
        char[] firstLengths = { '\u0005', '\f' };
        int[] bases = { 117, 110 };
        for (int table = 0; table < tables.length; table++) {
            String packed = tables[table];
            int length = packed.length();
            char chunkLength = firstLengths[table];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                int ii = 0;
                do {
                    int mask;
                    switch (ii % 7) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 36;
                            break;
                        case 2:
                            mask = 90;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[ii] = (char) (chars[ii] ^ (bases[table] ^ mask));
                    ii++;
                } while (ii < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
        }
        strings = decoded;
    }

    public static final String tagName = strings[2];

    public static Image decode(Node node) throws XmlException {
        Image image = new Image();
        boolean isDebug = DataObject.isEnabled();
        image.setNode(node);
        NodeList children = node.getChildNodes();
        for (int x = 0; x < children.getLength() && isDebug; x++) {
            String nodeName = children.item(x).getLocalName();
            if (nodeName == null) {
                continue;
            }
            // only the first uri or base64Binary child is taken
            if (nodeName.equals(strings[4])) {
                image.setURI(URI.decode(children.item(x)));
                break;
            }
            if (children.item(x).getLocalName().equals(strings[3])) {
                image.setBase64Binary(Base64Binary.decode(children.item(x)));
                break;
            }
        }
        if (children.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return image;
    } // decode()

    public Image() {
    } // Image()

    public byte[] encodeXML(String namespace, String encoding) {
        return encodeXML(strings[0], namespace, encoding);
    }
} // class Image
