/*
 * Parses a section element into a node that holds up to two parsed children: a Chapter body and a
 * Group annotation. Five tag names are decoded once at class load from two encoded blocks. The
 * entries name the accepted element, the two child kinds, the error message and the public
 * headerTag. parse walks the direct children and delegates each recognised one to that type's own
 * parse method.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Section2 extends AbstractXmlNode {
    public static final String headerTag;

    private static final String[] tagNames;

    /**
     * The body and annotation fields stay null when no matching child element is present.
     */
    protected Chapter body;
    protected Group annotation;

    // Decodes the tag name table from two encoded blocks.
    static {
        // Both decoding passes write into this array through the same counter, so the second
        // block's names follow the first block's. Together the two blocks must yield exactly five
        // entries.
        String[] strings = new String[5];

        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 11;
        int position = -1;
        while (true) {
            ++position;
            strings[count++] = decode(encoded.substring(position, position + chunkLength), 88);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        encoded = "";
        encodedLength = encoded.length();
        // The second block restarts with its own first-chunk length and uses key 20 instead of 88,
        // but it is decoded with the same mask cycle.
        chunkLength = 6;
        position = -1;
        while (true) {
            ++position;
            strings[count++] = decode(encoded.substring(position, position + chunkLength), 20);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        tagNames = strings;

        headerTag = tagNames[2];
    }

    /**
     * XORs each char with key ^ mask, where the mask is chosen by index modulo 7. For example,
     * with key 88 index 1 uses 88 ^ 7 = 95, while with key 20 the same index uses 20 ^ 7 = 19.
     */
    private static String decode(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[index] ^= key ^ mask;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static Section2 parse(Node node, int index) throws XmlException {
        if (node.getLocalName().equals(tagNames[4])) {
            Section2 section = new Section2();

            section.setNode(node);
            section.setIndex(index);

            final NodeList nodeList = node.getChildNodes();
            // Only direct children are examined. Text, comment and other nodes without a local
            // name are skipped by the null check.
            for (int i = 0; i < nodeList.getLength(); ++i) {
                final String localName = nodeList.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                // If several children share a matching name, each parse call overwrites the
                // previous one, so the last child wins. The section's own index, not the child
                // position i, is passed down.
                if (localName.equals(tagNames[3])) {
                    final Chapter body = Chapter.parse(nodeList.item(i),
                            index);

                    section.setBody(body);
                } else
                if (localName.equals(tagNames[0])) {
                    final Group annotation = Group.parse(nodeList.item(i),
                            index);

                    section.setAnnotation(annotation);
                }
            }

            return section;
        }

        // This is reached only when the element name differs from the fifth table entry, and the
        // exception message is the second entry.
        throw new XmlException(tagNames[1]);
    }

    public Chapter getBody() {
        return this.body;
    }

    public void setBody(Chapter body) {
        this.body = body;
    }

    public Group getAnnotation() {
        return this.annotation;
    }

    public void setAnnotation(Group annotation) {
        this.annotation = annotation;
    }
}
