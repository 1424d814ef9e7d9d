package pl.com.galmelix.xml.document2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.BaseElement;
import pl.com.galmelix.xml.elements.Header;
import pl.com.galmelix.xml.elements.Trailer3;
import pl.com.galmelix.xml.AbstractXmlNode;

public class MessageElement extends BaseElement {

    public final static String ROOT_ELEMENT;

    private String identifier = null;
    private Details details = null;
    private Schema schema = null;
    private Header header = null;
    private static String currentKey;

    private static final String[] NAMES = new String[9];

    static {
        // Decodes the element names from two encoded strings, each with its own key
        StringBuilder encoded = new StringBuilder("");
        int offset = -1, index = 0, encodedLength = encoded.length();
        setCurrentKey("");
        char chr = '\u0017';
        int key = 26;
        boolean lastPart = false;
        do {
            char[] chars = encoded.substring(++offset, offset + chr).toCharArray();
            int lengthLimit = chars.length;
            int i = 0;
            do {
                char symbol = chars[i];
                switch (i % 7) {
                    case 0:
                        symbol ^= '\u0005';
                        break;
                    case 1:
                        symbol ^= '\u0028';
                        break;
                    case 2:
                        symbol ^= '\u0067';
                        break;
                    case 3:
                        symbol ^= '\u0061';
                        break;
                    case 4:
                        symbol ^= '\u003B';
                        break;
                    case 5:
                        symbol ^= '\u0067';
                        break;
                    case 6:
                        symbol ^= '\u001D';
                        break;
                }
                chars[i] = (char) (symbol ^ key);
                i++;
            } while (i < lengthLimit);
            NAMES[index++] = new String(chars).intern();
            if ((offset += chr) < encodedLength) {
                chr = encoded.charAt(offset);
                continue;
            }
            if (lastPart) break;
            encoded = new StringBuilder("");
            encodedLength = encoded.length();
            chr = '\n';
            offset = -1;
            key = 20;
            lastPart = true;
        } while (true);
        ROOT_ELEMENT = NAMES[1];
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public byte[] serialize(String base, String charset) {
        String key = getCurrentKey();
        XmlWriter writer = new XmlWriter(base, charset);
        writer.writeIndented(NAMES[0]);
        if (key != null) {
            if (identifier != null) writer.writeAttribute(NAMES[3], this.identifier);
            writer.writeEscaped(valid);
        }
        if (key != null && header != null) writer.writeEscaped(header.serialize(base + "", charset));
        if (key != null) {
            if (details != null) writer.writeEscaped(this.details.serialize(base + "", charset));
            writer.writeEscaped(schema.serialize(base + "", charset));
        }
        if (trailer != null) writer.writeEscaped(this.trailer.serialize(base + "", charset));
        writer.writeOpenTag(NAMES[1]);
        byte[] bytes = writer.getOutput();
        if (AbstractXmlNode.getBaseUri() == null) setCurrentKey("");
        return bytes;
    }

    public static MessageElement parse(Node node) throws XmlException {
        MessageElement message = new MessageElement();
        message.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        String key = getCurrentKey();
        Node attrNode = attributes.getNamedItem(NAMES[4]);
        Node baseNode = attrNode;
        if (key != null) {
            if (attrNode != null)
                message.setIdentifier(attributes.getNamedItem(NAMES[4]).getNodeValue());
            baseNode = node;
        }
        try {
            NodeList list = baseNode.getChildNodes();
            for (int i = 0; key != null && i < list.getLength(); i++) {
                String name = list.item(i).getLocalName();
                if (name == null) continue;
                if (name.equals(NAMES[7]))
                    message.setHeader(Header.parse(list.item(i)));
                else if (list.item(i).getLocalName().equals(NAMES[2]))
                    message.setDetails(Details.parse(list.item(i)));
                else if (list.item(i).getLocalName().equals(NAMES[5]))
                    message.setTrailer(Trailer3.parse(list.item(i)));
                else if (list.item(i).getLocalName().equals(NAMES[8]))
                    message.setSchema(Schema.parse(list.item(i)));
            }
            if (list.getLength() == 0) throw new XmlException(NAMES[6]);
        } catch (XmlException e) {
            throw asException(e);
        }
        return message;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public static void setCurrentKey(String currentKey) {
        MessageElement.currentKey = currentKey;
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    private static XmlException asException(XmlException e) {
        return e;
    }

}
