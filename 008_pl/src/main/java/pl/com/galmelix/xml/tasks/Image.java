/*
 * Turns a DOM node into an Image by scanning its children for a URI child or a base64 binary
 * child, and writes it back through the inherited encodeXML under a fixed element name. The static
 * block must fill the string table first, because every element name and the error text are read
 * from it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Image extends DataObject {

    public static final String imageName;

    /**
     * Five interned entries: 0 is published as imageName, 1 is the URI child name, 2 is the error
     * text, 3 is the binary child name and 4 is the element name used for encoding.
     */
    private static final String[] strings;

    // Decodes the class's string table from two encoded blocks
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 5;
        int key = 22;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            // pos starts at -1, so ++pos reads the first chunk from index 0; after that, ++pos
            // steps past the length character that comes before each later chunk.
            char[] chars = encoded.substring(++pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mix;
                switch (charIndex % 7) {
                case 0:
                    mix = 22;
                    break;
                case 1:
                    mix = 55;
                    break;
                case 2:
                    mix = 61;
                    break;
                case 3:
                    mix = 51;
                    break;
                case 4:
                    mix = 30;
                    break;
                case 5:
                    mix = 24;
                    break;
                default:
                    mix = 90;
                    break;
                }
                // Each char is XORed with key ^ mix, where mix repeats every 7 positions, so
                // indexes 0 and 7 of a chunk get the same mask.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mix));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // Once the first block is used up, the loop runs a single time more over a second
            // block with its own key and first chunk length; secondPart then ends it.
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 12;
            key = 35;
            pos = -1;
        }
        strings = decoded;
        imageName = strings[0];
    }

    /**
     * Must stay below the static block, since static initializers run in textual order and strings
     * has no value until the block finishes.
     */
    private static final String imageUriName = strings[1];

    public byte[] encodeXML(String prefix, String namespaceURI) {
        return encodeXML(strings[4], prefix, namespaceURI);
    }

    public static Image decode(Node node) throws XmlException {
        Image target = new Image();
        int flag = DataObject.probeFlag();
        target.setNode(node);

        NodeList elementChilds = node.getChildNodes();
        for (int i = 0; i < elementChilds.getLength(); i++) {
            // A zero flag ends the scan before any child is read, so the Image has only its node
            // set.
            if (flag == 0) {
                break;
            }
            String childLocalName = elementChilds.item(i).getLocalName();
            if (childLocalName == null) {
                continue;
            }

            // The first child that matches either name sets its field and stops the loop, so at
            // most one of URI and base64 binary is ever set.
            if (childLocalName.equals(imageUriName)) {
                target.setURI(URI.decode(elementChilds.item(i)));
                break;
            }

            if (elementChilds.item(i).getLocalName().equals(strings[3])) {
                target.setBase64Binary(Base64Binary.decode(elementChilds
                        .item(i)));
                break;
            }
        }
        // This check only rejects a node that has no children. A node whose children match neither
        // name still returns an Image with neither field set.
        if (elementChilds.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return target;
    }

}
