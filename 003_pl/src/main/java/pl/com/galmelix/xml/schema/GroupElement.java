package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class GroupElement extends XmlNodeHolder {
    public final static String NAME;
    private static final String[] STRINGS;

    // Decodes the packed string table; the strings are stored in two blocks with their own keys.
    static {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000b';
        int offset = -1;
        int key = 119;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\b';
            offset = -1;
            key = 39;
            secondBlock = true;
        }
        STRINGS = strings;
        NAME = STRINGS[1];
    }

    protected Header header;
    protected Section body;

    public static GroupElement parse(Node node, int position) throws XmlException {
        String[] flags = Section.getFlags();
        if (node.getLocalName().equals(STRINGS[3])) {
            GroupElement element = new GroupElement();
            element.setNode(node);
            element.setIndex(position);
            NodeList children = node.getChildNodes();
            int index = 0;
            while (index < children.getLength()) {
                String localName = children.item(index).getLocalName();
                if (flags != null) {
                    if (localName.equals(STRINGS[2])) {
                        element.setBody(Section.parse(children.item(index), position));
                    }
                } else if (localName != null) {
                    localName = children.item(index).getLocalName();
                    if (localName.equals(STRINGS[2])) {
                        element.setHeader(Header.parse(children.item(index), position));
                    } else if (children.item(index).getLocalName().equals(STRINGS[0])) {
                        element.setBody(Section.parse(children.item(index), position));
                    }
                }
                index++;
                if (flags != null) {
                    break;
                }
            }
            return element;
        }
        throw new XmlException(STRINGS[4]);
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Section getBody() {
        return body;
    }

    public void setBody(Section body) {
        this.body = body;
    }
}
