package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class EncryptedSection extends Guard {
    public static final String tagName;
    private static final String[] strings;

    public byte[] encrypt(final String password, final String text) {
        return encrypt(strings[2], password, text);
    }

    public static EncryptedSection parse(final Node context) throws XmlException {
        final String[] flags = Guard.getFlags();
        final EncryptedSection encryptedSection = new EncryptedSection();
        encryptedSection.load(context);
        final NodeList nodeList = context.getChildNodes();
        if (flags != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                final String localName = nodeList.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                // Only the first recognised child element is read.
                if (localName.equals(strings[3])) {
                    final UriElement uriElement = UriElement.fromNode(nodeList.item(i));
                    encryptedSection.add(uriElement);
                    break;
                }
                if (localName.equals(strings[1])) {
                    final BinaryDataElement objectValue = BinaryDataElement.parse(nodeList.item(i));
                    encryptedSection.add(objectValue);
                    break;
                }
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return encryptedSection;
    }

    static {
        final String[] STRINGS = new String[5];
        int n = 0;
        String s = "";
        int length = s.length();
        char c = '\u0010';
        int key = 24;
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
                        mask = 13;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 50;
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
            c = '\u0003';
            key = 65;
            start = -1;
        }
        strings = STRINGS;
        tagName = strings[0];
    }
}
