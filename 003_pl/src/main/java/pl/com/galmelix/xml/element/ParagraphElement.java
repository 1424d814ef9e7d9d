package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AbstractRequest;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.ElementUri;

public class ParagraphElement extends AbstractRequest {
    public static final String tagName;
    private SimpleMessage child = null;
    private static final String[] lookupNames;

    public byte[] encode(String digest, String outXmlEncoding) {
        String[] table = SimpleMessage.getStringTable();
        XmlWriter writer = new XmlWriter(digest, outXmlEncoding);
        header: {
            if (table != null) {
                writer.writePrefixed(lookupNames[4], active);
                if (getSignature() != null) {
                    writer.writeRawBytes(getSignature().encode(digest + "", outXmlEncoding));
                    if (table != null) {
                        break header;
                    }
                    XmlNodeHolder.setGuard(XmlNodeHolder.checkGuard() + 1);
                }
            }
            writer.writeRawBytes(getKeyInfo().decodeBytes(digest + "", outXmlEncoding));
        }
        writer.writeRawBytes(this.child.encode(digest + "", outXmlEncoding));
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public static ParagraphElement parse(Node root) throws XmlException {
        ParagraphElement ret = new ParagraphElement();
        String[] table = SimpleMessage.getStringTable();
        ret.setNode(root);
        NodeList items = root.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            // without a string table no child elements are read
            if (table == null) {
                break;
            }
            if (items.item(i).getLocalName() == null) {
                continue;
            }
            String name = items.item(i).getLocalName();
            if (name.equals(lookupNames[0])) {
                ElementUri uri = ElementUri.fromNode(items.item(i));
                ret.setKeyInfo(uri);
            } else if (items.item(i).getLocalName().equals(lookupNames[1])) {
                AttachmentElement attachment = AttachmentElement.fromNode(items.item(i));
                ret.setSignature(attachment);
            } else if (items.item(i).getLocalName().equals(lookupNames[3])) {
                SimpleMessage message = SimpleMessage.fromNode(items.item(i));
                ret.setChild(message);
            }
        }
        if (items.getLength() == 0) {
            throw new XmlException(lookupNames[2]);
        }
        return ret;
    }

    public SimpleMessage getChild() {
        return this.child;
    }

    public void setChild(SimpleMessage child) {
        this.child = child;
    }

    static {
        // Decodes the tag names and messages used by this element.
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 66;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\r';
            offset = -1;
            key = 70;
            lastPart = true;
        }
        lookupNames = strings;
        tagName = lookupNames[5];
    }
}
