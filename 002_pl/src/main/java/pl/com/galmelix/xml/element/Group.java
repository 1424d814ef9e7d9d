package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AbstractMessage;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.UriResource;

public class Group extends AbstractMessage {
    public static final String tag;
    private Text content = null;
    private static final String[] keys;

    public static Group parse(Node node) throws XmlException {
        Group group = new Group();

        group.readAttributes(node);
        int[] state = Text.getState();
        NodeList childNodes = node.getChildNodes();

        // Child elements are only read while the shared state is present
        if (state != null) {
            int i = 0;
            while (i < childNodes.getLength()) {
                final String localName = childNodes.item(i).getLocalName();
                if (localName != null) {
                    if (localName.equals(keys[0])) {
                        UriResource uriResource = UriResource.parse(childNodes.item(i));

                        group.setUriResource(uriResource);
                    } else if (childNodes.item(i).getLocalName().equals(keys[1])) {
                        AttachmentElement attachment = AttachmentElement.fromNode(childNodes.item(i));

                        group.setAttachment(attachment);
                    } else if (childNodes.item(i).getLocalName().equals(keys[5])) {
                        Text text = Text.parse(childNodes.item(i));

                        group.setContent(text);
                    }
                }
                ++i;
            }
        }
        if (childNodes.getLength() == 0)
            throw new XmlException(keys[4]);
        return group;
    }

    @Override
    public byte[] serialize(String littleSectionSignerID, String bigSectionsSignerID) {
        int[] state = Text.getState();
        XmlWriter xmlWriter = new XmlWriter(littleSectionSignerID, bigSectionsSignerID);
        if (state != null) {
            xmlWriter.writePrefixed(keys[2], prefix);
            if (getSignatureInfo() == null)
                xmlWriter.writeRawBytes(getCertificateInfo().serialize(littleSectionSignerID + "", bigSectionsSignerID));
            else {
                xmlWriter.writeRawBytes(getSignatureInfo().encode(littleSectionSignerID + "", bigSectionsSignerID));
            }
        } else {
            xmlWriter.writeRawBytes(getCertificateInfo().serialize(littleSectionSignerID + "", bigSectionsSignerID));
        }
        xmlWriter.writeRawBytes(content.serialize(littleSectionSignerID + "", bigSectionsSignerID));
        xmlWriter.writeOpenTag(keys[3]);
        byte[] bytes = xmlWriter.getOutput();
        if (!Settings.isEnabled()) {
            Text.setState(new int[3]);
        }
        return bytes;
    }

    static {
        // Decodes the obfuscated string table
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = '\u0003';
        int index = -1;
        int key = 76;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            index += segmentLength;
            if (index < length) {
                segmentLength = encoded.charAt(index);
                continue;
            }
            if (secondPart)
                break;
            encoded = "";
            length = encoded.length();
            segmentLength = '*';
            index = -1;
            key = 35;
            secondPart = true;
        }
        keys = strings;
        tag = keys[3];
    }

    public Text getContent() {
        return content;
    }

    public void setContent(Text content) {
        this.content = content;
    }
}
