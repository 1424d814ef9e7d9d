package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class BooleanElement extends AbstractEncryptor
{
    public static final String NAME;
    private boolean enabled;
    
    public BooleanElement() {
        this.enabled = false;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public byte[] serialize(String encoding, String lineSeparator) {
        return this.buildPayload(STRINGS[2], encoding, lineSeparator);
    }
    
    public static BooleanElement fromNode(Node node) throws XmlException {
        final int flag = AbstractRequest.getFlag();
        if (!node.getLocalName().equals(STRINGS[1])) {
            throw new XmlException(STRINGS[0]);
        }
        final BooleanElement element = new BooleanElement();
        element.setNode(node);
        final Node content = node.getChildNodes().item(0);
        if (flag == 0 || content != null) {
            final String text = XmlSerializer.passThrough(content.getNodeValue());
            if (flag != 0) {
                element.setHeader(text);
                if (text.equalsIgnoreCase(STRINGS[4])) {
                    element.enabled = true;
                    return element;
                }
            }
            element.enabled = false;
            if (flag != 0) {
                return element;
            }
        }
        element.setHeader(STRINGS[3]);
        return element;
    }
    
    private static final String[] STRINGS;
    // Decodes the string table from two encoded blocks, each with its own key
    static
    {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '(';
        int key = 59;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0005';
            key = 9;
            pos = -1;
            secondBlock = true;
        }
        STRINGS = strings;
        NAME = STRINGS[1];
    }
}
