package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class AttributeElement extends AbstractXmlEngine {
    public static final String TAG;
    private String value;
    private static final String[] strings;

    // decodes the string table from two length-prefixed blobs
    static {
        String[] decoded = new String[5];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '#';
        int pos = -1;
        int key = 79;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\u0004';
            pos = -1;
            key = 90;
            lastBlob = true;
        }
        strings = decoded;
        TAG = strings[2];
    }

    public AttributeElement() {
    }

    public AttributeElement(String name, int value) {
        this.keyName = name;
        this.value = Integer.toString(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }

    public byte[] encode(String name, String value) {
        boolean flag = Checks.mainFlag();
        XmlWriter writer = new XmlWriter(name, value);
        writer.writeIndented(strings[2]);
        String text = this.value;
        if (flag) {
            if (text != null)
                writer.writeAttribute(strings[3], this.value);
            writer.writeBlankLine(dirty);
            text = keyName;
        }
        if (text != null)
            writer.writeEscaped(keyName);
        writer.writeOpenTag(strings[2]);
        return writer.getOutput();
    }

    public static AttributeElement parse(Node item) throws XmlException {
        boolean flag = Checks.mainFlag();
        if (item.getLocalName().equals(strings[1])) {
            AttributeElement element = new AttributeElement();
            element.setNode(item);
            NamedNodeMap attribute = item.getAttributes();
            Node value = attribute.getNamedItem(strings[4]);
            if (flag) {
                if (value != null)
                    element.setValue(attribute.getNamedItem(strings[3]).getNodeValue());
                value = item;
            }
            Node key = value.getChildNodes().item(0);
            if (flag && key != null) {
                element.setKeyName(XmlSerializer.passThrough(key.getNodeValue()));
                return element;
            }
            element.setKeyName("");
            return element;
        }
        throw new XmlException(strings[0]);
    }
}
