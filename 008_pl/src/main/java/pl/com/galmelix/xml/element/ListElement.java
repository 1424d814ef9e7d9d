/*
 * Builds a list element from a DOM node and writes it back out. Parsing walks the node's direct
 * children and hands each one whose local name matches a key decoded in the static initializer to
 * Author.fromNode or XmlTextElement.fromNode. Serializing delegates to the inherited buildElement,
 * using one decoded key as the tag.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.model2.XmlTextElement;

public class ListElement extends BaseElement {

    public static final String elementName;
    private static final String[] lookupKeys;


    // Decodes the lookup keys from two encoded blocks; every chunk after the first
    // in a block is preceded by a char holding its length.
    static {
        int keyIndex;
        keyIndex = 0;
        String encoded = "";
        int length = "".length();
        // offset holds the length of the next chunk. The first chunk of a block takes its length
        // from this initial value (17), and later lengths are read from the char that precedes
        // each chunk.
        int offset = 17;
        lookupKeys = new String[4];
        // mapIdx starts at -1 because it is incremented before each substring. For example, the
        // first chunk is read from 0 to 17, mapIdx then becomes 17, the length char is read there,
        // and the next increment to 18 skips it.
        int mapIdx = -1;
        int mask = 55;
        boolean first = true;
        while (true) {
            mapIdx++;
            String part = encoded.substring(mapIdx, mapIdx + offset);
            char[] chars = part.toCharArray();
            int pos = 0;
            do {
                // Each char is XORed with the block mask combined with a value chosen by its
                // position mod 7, so the pattern repeats every seven chars.
                chars[pos] = (char) (chars[pos] ^ (mask ^ (pos % 7 == 0 ? 33 : pos % 7 == 1 ? 111 : pos % 7 == 2 ? 98 : pos % 7 == 3 ? 6 : pos % 7 == 4 ? 123 : pos % 7 == 5 ? 114 : 30)));
                pos++;
            } while (pos < chars.length);
            lookupKeys[keyIndex++] = new String(chars).intern();
            mapIdx += offset;
            if (mapIdx < length) {
                offset = encoded.charAt(mapIdx);
                continue;
            }
            // first is cleared after the first block is set up, so the loop decodes exactly two
            // blocks and then stops.
            if (!first) {
                break;
            }
            encoded = "";
            length = "".length();
            offset = 17;
            mapIdx = -1;
            mask = 84;
            first = false;
        }
        elementName = lookupKeys[2];
    }

    @Override
    public byte[] serialize(String startPrefix, String endPrefix, String lineSuffix) {
        return buildElement(startPrefix, lookupKeys[0], endPrefix, lineSuffix);
    }

    public static ListElement parse(Node node, int index) throws XmlException {
        ListElement element = new ListElement();
        element.setNode(node);
        element.setIndex(index);
        NodeList children = node.getChildNodes();

        for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
            // Text and comment nodes have a null local name, so only element children reach the
            // name checks.
            if (children.item(childIndex).getLocalName() != null) {
                // The setter is called for every matching child in document order, not just the
                // first.
                if (children.item(childIndex).getLocalName().equals(lookupKeys[3]))
                    element.setAuthor(Author.fromNode(children.item(childIndex)));
                if (children.item(childIndex).getLocalName().equals(lookupKeys[1]))
                    element.setText(XmlTextElement.fromNode(children.item(childIndex)));
            }
        }
        return element;
    }

    private static XmlException rethrow(XmlException e) {
        return e;
    }

}
