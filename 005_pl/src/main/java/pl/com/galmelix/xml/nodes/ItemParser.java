/*
 * Builds an ItemParser from one DOM element and encodes key/value pairs under a name shared by the
 * whole class. A static initializer fills a five-entry string table once, and its third entry
 * becomes the public name used both by encode and in parseNode's error message. parseNode lets the
 * inherited readNode handle the element itself. Unless ControlFlags.current() returns an array, it
 * then attaches the first child element whose local name matches one of two table entries, either
 * as binary data or as a URI element. An element with no child nodes at all causes an
 * XmlException.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.Guard;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.UriElement;

public class ItemParser extends Guard {

    public static String name;
    private static final String[] names;

    // decodes the string table in chunks, each XORed with a key and a 7-step mask
    static {
        // Both decoding passes append here through count, so together they may produce at most
        // five strings; names and name are assigned only when the second pass runs out.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later chunk length is the character found right after
        // the previous chunk.
        char chunkLength = '\u0018';
        int position = -1;
        outer:
        while (true) {
            // First-pass key; each char is XORed with key ^ mask, so at index 0 it is 16 ^ 15 =
            // 31, and the seven-step mask cycle repeats, giving index 7 the mask 15 again.
            int key = 16;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 62;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Stage -1 marks the first pass and stage 0 the second; in the second pass a plain
                // break goes back to decode the next chunk with key 115.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        names = decoded;
                        name = names[2];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // The first pass is finished: switch to the second source with a first
                        // chunk of 12 chars, then fall through to the second-pass key.
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\f';
                        position = -1;
                        break;
                }
                // Second-pass key: index 0 now uses 115 ^ 15 = 124.
                key = 115;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public byte[] encode(String key, String value) {
        // Delegates to the inherited encodeWithName, passing the name set by the static
        // initializer.
        return encodeWithName(name, key, value);
    }

    public static ItemParser parseNode(final Node node) throws XmlException {
        ItemParser parser = new ItemParser();
        // readNode runs before any child check, so it has already been applied when the
        // empty-children exception is thrown.
        parser.readNode(node);
        String[] flags = ControlFlags.current();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // a non-null flag array skips reading the children
            if (flags != null) {
                break;
            }
            // getLocalName is null for non-element children such as text, and for nodes built with
            // DOM Level 1 calls, so the loop skips them.
            if (children.item(i).getLocalName() == null) {
                continue;
            }
            String localName = children.item(i).getLocalName();
            // only the first recognised child is read
            if (localName.equals(names[1])) {
                parser.addObjectValue(BinaryDataElement.parse(children.item(i)));
                break;
            }
            if (children.item(i).getLocalName().equals(names[3])) {
                parser.addUriElement(UriElement.fromNode(children.item(i)));
                break;
            }
        }
        // This counts every child node, whitespace text included, so an element with only text
        // children passes without any value added.
        if (children.getLength() == 0) {
            throw new XmlException(names[0] + name + names[4]);
        }
        return parser;
    }

}
