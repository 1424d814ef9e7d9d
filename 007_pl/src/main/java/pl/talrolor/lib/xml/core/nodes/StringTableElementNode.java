package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import pl.talrolor.lib.xml.core.errors.XmlException;

public abstract class StringTableElementNode extends BaseXmlNode {
    private static final String[] names;

    @Override
    public String getLabel() {
        return names[1];
    }

    protected StringTableElementNode() {
    }

    public StringTableElementNode(Document doc) {
        int[] guard = BaseXmlNode.guard();
        if (doc == null) {
            throw new RuntimeException(names[0]);
        }
        setDocument(doc);
        setRoot(DomUtils.createElement(doc, getName()));
    }

    public StringTableElementNode(Element el, String ns) throws XmlException {
        super(el, ns);
    }

    static {
        // Decode the stored texts; each chunk after the first is preceded by its length.
        String[] decoded = new String[2];
        String packed = "";
        int length = packed.length();
        int count = 0;
        int chunkLength = 16;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (85 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        names = decoded;
    }
}
