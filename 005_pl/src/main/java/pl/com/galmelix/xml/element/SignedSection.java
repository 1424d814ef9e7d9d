package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SignedSection extends Guard {
    public static final String tagName;
    private static final String[] strings;

    public byte[] encrypt(final String password, final String text) {
        return encrypt(strings[4], password, text);
    }

    public static SignedSection parse(final Node node) throws XmlException {
        final SignedSection signedSection = new SignedSection();
        signedSection.load(node);
        final NodeList list = node.getChildNodes();
        final String[] flags = Guard.getFlags();
        if (flags != null) {
            for (int i = 0; i < list.getLength(); ++i) {
                final String localName = list.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                // Only the first recognised child element is read.
                if (localName.equals(strings[0])) {
                    final UriElement uriElement = UriElement.fromNode(list.item(i));
                    signedSection.add(uriElement);
                    break;
                }
                if (localName.equals(strings[3])) {
                    final BinaryDataElement objectValue = BinaryDataElement.parse(list.item(i));
                    signedSection.add(objectValue);
                    break;
                }
            }
        }
        if (list.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return signedSection;
    }

    static {
        final String[] STRINGS = new String[5];
        int n = 0;
        String s = "";
        int length = s.length();
        char c = '\u0003';
        int key = 8;
        int start = -1;
        boolean secondBlock = false;
        // Each block holds length-prefixed segments; the first length is given above.
        while (true) {
            ++start;
            final char[] chars = s.substring(start, start + c).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                ++pos;
            } while (pos < chars.length);
            STRINGS[n++] = new String(chars).intern();
            start += c;
            if (start < length) {
                c = s.charAt(start);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            s = "";
            length = s.length();
            c = '\f';
            key = 85;
            start = -1;
        }
        strings = STRINGS;
        tagName = strings[2];
    }
}
