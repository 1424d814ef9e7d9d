package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class AttributeElement2 extends AbstractEncryptor
{
    public static final String NAME;
    private String value;
    
    public AttributeElement2() {
    }
    
    public AttributeElement2(String header, int value) {
        this.header = header;
        this.value = Integer.toString(value);
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public byte[] serialize(String encoding, String lineSeparator) {
        final int flag = AbstractRequest.getFlag();
        final XmlWriter writer = new XmlWriter(encoding, lineSeparator);
        writer.writeIndented(STRINGS[3]);
        String current = this.value;
        if (flag != 0) {
            if (current != null) {
                writer.writeAttribute(STRINGS[4], this.value);
            }
            writer.writeBlankLine(valid);
            if (flag == 0) {
                return writer.getOutput();
            }
            current = this.header;
        }
        if (current != null) {
            writer.writeEscaped(this.header);
        }
        writer.writeOpenTag(STRINGS[0]);
        return writer.getOutput();
    }
    
    public static AttributeElement2 fromNode(Node node) throws XmlException {
        final int flag = AbstractRequest.checkFlag();
        if (!node.getLocalName().equals(STRINGS[0])) {
            throw new XmlException(STRINGS[1]);
        }
        final AttributeElement2 element = new AttributeElement2();
        element.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        Node source = attributes.getNamedItem(STRINGS[2]);
        if (flag == 0) {
            if (source != null) {
                element.setValue(attributes.getNamedItem(STRINGS[2]).getNodeValue());
            }
            source = node;
        }
        final Node content = source.getChildNodes().item(0);
        if (flag == 0 && content != null) {
            element.setHeader(XmlSerializer.passThrough(content.getNodeValue()));
            return element;
        }
        element.setHeader("");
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
        char chunkLength = '\u000b';
        int key = 22;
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
                        mask = 54;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 122;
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
            chunkLength = '\u000b';
            key = 34;
            pos = -1;
            secondBlock = true;
        }
        STRINGS = strings;
        NAME = STRINGS[0];
    }
}
