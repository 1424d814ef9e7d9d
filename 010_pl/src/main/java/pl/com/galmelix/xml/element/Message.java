package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends XmlNodeBase {
    public static final String name;
    private HeaderPart header = null;
    private FooterPart footer = null;
    private BodyPart body = null;

    private static String key;
    private static final String[] table;

    // decodes the packed string table, first part with key 1, second part with key 8
    static {
        String[] decoded = new String[6];
        int count = 0;
        setKey("");
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000e';
        int position = -1;
        int xorKey = 1;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                segmentLength = '\u000e';
                position = -1;
                xorKey = 8;
                lastPart = true;
            }
        }

        table = decoded;
        name = table[4];
    }

    public String getHeader() {
        if (getKey() != null) {
            return header == null ? "" : header.getText();
        } else {
            return header.getText();
        }

    }

    public void setHeader(HeaderPart header) {
        this.header = header;
    }

    public String getFooter() {
        if (getKey() != null) {
            return footer == null ? "" : footer.getText();
        } else {
            return footer.getText();
        }

    }

    public void setFooter(FooterPart footer) {
        this.footer = footer;
    }

    public String getBody() {
        if (getKey() != null) {
            return body == null ? "" : body.getText();
        } else {
            return body.getText();
        }

    }

    public void setBody(BodyPart body) {
        this.body = body;
    }

    public byte[] encrypt(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        String currentKey = getKey();
        writer.writeAttribute(table[0], attributeValue);
        if (currentKey != null) {
            if (body != null) {
                writer.writeRawBytes(body.encrypt(prefix, namespace));
            }

            if (header != null) {
                writer.writeRawBytes(header.encrypt(prefix, namespace));
            }
        }

        if (footer != null) {
            writer.writeRawBytes(footer.encrypt(prefix, namespace));
        }

        writer.writeOpenTag(table[4]);
        return writer.getOutput();
    }

    public static Message parse(Node node) throws XmlException {
        Message message = new Message();
        String currentKey = getKey();
        message.load(node);
        NodeList children = node.getChildNodes();

        if (currentKey != null) {
            for (int index = 0; index < children.getLength(); ++index) {
                if (children.item(index).getLocalName() == null) {
                    continue;
                }

                if (children.item(index).getLocalName().equals(table[2])) {
                    HeaderPart headerPart = HeaderPart.parse(children.item(index));
                    message.setHeader(headerPart);
                    continue;
                }

                if (children.item(index).getLocalName().equals(table[3])) {
                    BodyPart bodyPart = BodyPart.parse(children.item(index));
                    message.setBody(bodyPart);
                    continue;
                }

                if (children.item(index).getLocalName().equals(table[1])) {
                    FooterPart footerPart = FooterPart.parse(children.item(index));
                    message.setFooter(footerPart);
                }
            }
        }

        if (children.getLength() == 0) {
            throw new XmlException(table[5]);
        } else {
            return message;
        }
    }

    public static void setKey(String newKey) {
        key = newKey;
    }

    public static String getKey() {
        return key;
    }

    private static XmlException rethrow(XmlException exception) {
        return exception;
    }
}
