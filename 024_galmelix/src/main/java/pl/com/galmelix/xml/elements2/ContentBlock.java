package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.crypto.MethodElement;
import pl.com.galmelix.xml.document.Property;

public class ContentBlock extends BaseCodec {
    public static final String label;
    private MethodElement content = null;
    private static final String[] keys;

    public MethodElement getContent() {
        return content;
    }

    public void setContent(MethodElement content) {
        this.content = content;
    }

    public byte[] serialize(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        int flag = GroupElement.getFlag();
        if (flag == 0) {
            writer.writeAttribute(keys[5], dirty);
            if (this.getCodec() != null) {
                writer.writeRawBytes(this.getCodec().serialize(prefix + "", namespace));
            } else {
                writer.writeRawBytes(this.getDefaultCodec().serialize(prefix + "", namespace));
            }
        } else {
            writer.writeRawBytes(this.getDefaultCodec().serialize(prefix + "", namespace));
        }

        writer.writeRawBytes(this.content.serialize(prefix + "", namespace));
        writer.writeOpenTag(keys[4]);
        byte[] bytes = writer.getOutput();
        if (XmlNodeBase.getTable() == null) {
            flag++;
            GroupElement.setFlag(flag);
        }

        return bytes;
    }

    public static ContentBlock parse(Node node) throws XmlException {
        ContentBlock block = new ContentBlock();
        block.setNode(node);
        int flag = GroupElement.getFlag();
        NodeList childNodes = node.getChildNodes();

        for (int index = 0; index < childNodes.getLength() && flag == 0; index++) {
            Node child = childNodes.item(index);
            String localName = child.getLocalName();
            if (localName == null) {
                continue;
            }

            if (localName.equals(keys[0])) {
                FileLocation location = FileLocation.parseLocation(child);
                block.setLocation(location);
            } else if (localName.equals(keys[1])) {
                Property reference = Property.read(child);
                block.setReference(reference);
            } else if (localName.equals(keys[2])) {
                block.setContent(MethodElement.parse(child));
            }
        }

        try {
            if (childNodes.getLength() == 0) {
                throw new XmlException(keys[3]);
            }
            return block;
        } catch (XmlException e) {
            throw checked(e);
        }
    }

    // Decodes the element and attribute names used by this class.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 114;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            segmentLength = '\u0010';
            position = -1;
            key = 41;
            lastBlock = true;
        }

        keys = decoded;
        label = keys[4];
    }

    private static XmlException checked(XmlException exception) {
        return exception;
    }
}
