package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SectionGroup extends XmlElement {
    public static final String tagName;
    private Details leadPart;
    private SerialNumberElement tailPart;
    private static final String[] lookupNames;

    // Builds the lookup name table from the encoded string blocks.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\r';
        int pos = -1;
        nextPart:
        while (true) {
            int key = 43;
            pos++;
            String part = encoded.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 103;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 120;
                            break;
                        case 3:
                            mask = 88;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            break;
                        }
                        lookupNames = decoded;
                        tagName = lookupNames[0];
                        break nextPart;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            continue nextPart;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        partLength = '\u0006';
                        pos = -1;
                        break;
                }
                key = 87;
                pos++;
                part = encoded.substring(pos, pos + partLength);
                mode = 0;
            }
        }
    }

    public SectionGroup() {
        super();
    }

    public Details getLeadPart() {
        return leadPart;
    }

    public void setLeadPart(Details leadPart) {
        this.leadPart = leadPart;
    }

    public SerialNumberElement getTailPart() {
        return tailPart;
    }

    public void setTailPart(SerialNumberElement tailPart) {
        this.tailPart = tailPart;
    }

    public static SectionGroup parse(Node node)
            throws XmlException {
        SectionGroup group = new SectionGroup();
        group.setNode(node);

        NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index += 1) {
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
                continue;
            }

            if (localName.equals(lookupNames[2])) {
                group.setLeadPart(Details.parse(childNodes.item(index)));
            } else if (childNodes.item(index).getLocalName().equals(lookupNames[3])) {
                group.setTailPart(SerialNumberElement.parse(childNodes.item(index)));
            }
        }

        if (childNodes.getLength() == 0) {
            throw new XmlException(lookupNames[1]);
        }

        return group;
    }

    public byte[] toBytes(String prefix, String charset) {
        XmlWriter writer = new XmlWriter(prefix, charset);

        writer.writePrefixed(lookupNames[4], dirty);
        if (leadPart != null) {
            writer.writeRawBytes(leadPart.toBytes(prefix + "", charset));
        }
        if (tailPart != null) {
            writer.writeRawBytes(tailPart.toBytes(prefix + "", charset));
        }
        writer.writeOpenTag(lookupNames[0]);

        return writer.getOutput();
    }


}
