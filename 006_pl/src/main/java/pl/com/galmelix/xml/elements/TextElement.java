package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class TextElement extends BaseElement {
    public static final String elementName;
    private static final String[] strings;

    // Decodes the class's string table from two encoded blocks.
    static {
        final String[] values = new String[4];
        int n = 0;
        String s3 = "";
        int length = s3.length();
        int index = '\u0011';
        int beginIndex = -1;
        int key = 110;
        boolean lastBlock = false;
        while (true) {
            ++beginIndex;
            final char[] array = s3.substring(beginIndex, beginIndex + index).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
                ++i;
            } while (i < array.length);
            values[n++] = new String(array).intern();
            if ((beginIndex += index) < length) {
                index = s3.charAt(beginIndex);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s3 = "";
            length = s3.length();
            index = '\f';
            beginIndex = -1;
            key = 113;
            lastBlock = true;
        }
        strings = values;
    }

    public TextElement() {
    }

    @Override
    public byte[] serialize(final String s, final String s2, final String s3) {
        return this.serializeWithPrefix(s, TextElement.strings[0], s2, s3);
    }

    public static TextElement fromNode(final Node node, final int index) throws XmlException {
        final TextElement textElement = new TextElement();
        textElement.setNode(node);
        textElement.setPosition(index);
        final int[] flags = Part.getFlags();
        final NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            if (childNodes.item(i).getLocalName() != null || flags != null) {
                boolean matches = childNodes.item(i).getLocalName().equals(TextElement.strings[2]);
                if (flags == null) {
                    if (matches) {
                        textElement.setContent(Content.getNodeText(childNodes.item(i)));
                    }
                    matches = childNodes.item(i).getLocalName().equals(TextElement.strings[1]);
                }
                if (matches) {
                    textElement.setTrailer(ElementSerializer.fromNode(childNodes.item(i)));
                }
            }
            ++i;
            if (flags != null) {
                break;
            }
        }
        return textElement;
    }

    static {
        elementName = strings[3];
    }
}
