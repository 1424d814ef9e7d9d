/*
 * Builds a Note record from a DOM element by sending its named children to the Header4, Footer4
 * and Body parsers, giving each the same record index. parse does not check the element's own tag.
 * TAG and the child names come from a string table decoded in the static initializer, which
 * completes before parse can run. The RecordBase accessors are overridden to store the three parts
 * in this class's own fields.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.Body;
import pl.com.galmelix.xml.element2.Footer4;
import pl.com.galmelix.xml.element2.Header4;
import pl.com.galmelix.xml.element2.RecordBase;

/**
 * note xml element, contains header, footer and element list
 */
public class Note extends RecordBase {

    public static final String TAG;
    private Header4 header = null;
    private Footer4 footer = null;
    /**
     * Each part stays null until parse finds a matching child or a setter assigns it.
     */
    private Body elementList = null;

    public Note() {
    }

    @Override
    public Footer4 getFooter() {
        return footer;
    }

    @Override
    public void setFooter(Footer4 footer) {
        this.footer = footer;
    }

    @Override
    public Body getBody() {
        return elementList;
    }

    @Override
    public void setBody(Body elementList) {
        this.elementList = elementList;
    }

    @Override
    public Header4 getHeader() {
        return header;
    }

    @Override
    public void setHeader(Header4 header) {
        this.header = header;
    }

    /**
     * The record index is fixed at 1 and passed both to setIndex and to every child parser, so
     * every part parsed here carries index 1. Unmatched children are ignored and leave their part
     * null.
     */
    public static Note parse(Node node) throws XmlException {
        int index = 1;
        Note result = new Note();
        result.setNode(node);
        result.setIndex(index);

        NodeList childNodes = node.getChildNodes();

        // read child nodes - deserialize tags
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // skip nodes without a local name, such as whitespace text
            if (localName == null) {
                continue;
            }
            // Each child is compared against all three names by separate ifs, and a repeated tag
            // makes the later child replace the part set earlier.
            if (localName.equals(strings[3])) {
                Header4 item = Header4.parse(childNodes.item(i), index);
                result.setHeader(item);
            }
            if (childNodes.item(i).getLocalName().equals(strings[2])) {
                Footer4 item = Footer4.parse(childNodes.item(i), index);
                result.setFooter(item);
            }
            if (childNodes.item(i).getLocalName().equals(strings[0])) {
                Body item = Body.parse(childNodes.item(i), index);
                result.setBody(item);
            }
        }
        return result;
    }

    private static final String[] strings;

    // decodes the string table: length-prefixed chunks, each XOR-masked with a key and a 7-step table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Decoding starts with a 23-char chunk, and after it each chunk length is the char that
        // follows the previous chunk.
        int chunkLength = 23;
        int position = -1;
        int key = 24;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // With key 24, position 0 is XORed with 24 ^ 81 = 73, and the seven-entry table
                // repeats from position 7.
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second sequence starts with an 11-char chunk and key 33 and fills the slots left
            // in the same array.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 11;
            position = -1;
            key = 33;
        }
        strings = decoded;
        TAG = strings[1];
    }
}
