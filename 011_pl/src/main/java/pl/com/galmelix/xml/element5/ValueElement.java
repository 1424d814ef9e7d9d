/*
 * Parses an XmlElement from a DOM node and writes it back out, taking every name it compares or
 * writes from a string table decoded once in the static initializer. parse records the node and
 * index and scans the node's direct children, handing one kind of child to DigestMethod.parse as
 * the value and another to SignedElement.parseElement as the child element. toBytes defers to the
 * inherited writeElement with table entry 3 as the tag.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signing2.SignedElement;
import pl.com.galmelix.xml.signing2.XmlElement;

public class ValueElement
        extends  XmlElement
        {

    public final static String name;
    private static final String[] strings;

    public ValueElement() {
        super();
    }

    @Override
    public byte[] toBytes(String atag, String indentChar, String lineSeparator) {
        return writeElement(atag, strings[3], indentChar, lineSeparator);
    }


    public static ValueElement parse(Node node, int sindex) throws XmlException {
        ValueElement element = new ValueElement();

        String prefix = BaseElement.getPrefix();

        element.setNode(node);
        element.setIndex(sindex);

        // The root is always the given node, with no attribute lookup. Without a prefix, nameless
        // children are skipped, entry 1 goes to setValue and entry 2 to setChild, each match
        // calling the setter again; with a prefix only the first child is examined, parsed as the
        // child element when its name equals entry 1. Errors from the nested parsers are not
        // caught here.
        NodeList children = node.getChildNodes();
        for (int index = 0; index < children.getLength(); index++) {
            String localName = children.item(index).getLocalName();
            if (prefix == null) {
                if (localName == null) {
                    continue;
                }
                localName = children.item(index).getLocalName();
            }
            boolean matches = localName.equals(strings[1]);
            if (prefix == null) {
                if (matches) {
                    element.setValue(DigestMethod.parse(children.item(index)));
                }
                matches = children.item(index).getLocalName().equals(strings[2]);
            }
            if (matches) {
                element.setChild(SignedElement.parseElement(children.item(index)));
            }
            if (prefix != null) {
                break;
            }
        }
        return element;
    }

    static {
        // decodes the string table of this class
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int size = "".length();
        int chunkLength = 17;
        // Starting at -1 lets the first pass, which increments index, read from character 0; after
        // each chunk index rests on the character giving the next chunk's length, here 17 for the
        // first.
        int index = -1;
        int key = 69;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < size) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            encoded = "";
            size = "".length();
            // Second part: an 11-character first chunk and key 120, processed once before the loop
            // breaks.
            chunkLength = 11;
            index = -1;
            key = 120;
        }
        strings = decoded;
        // name is entry 0, whereas toBytes writes entry 3.
        name = strings[0];
    }

}
