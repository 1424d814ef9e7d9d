package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement extends BaseGroupElement {
    public static final String openingTag;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u000b';
        int position = -1;
        int key = 61;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
            } else if (!secondBlock) {
                data = "";
                dataLength = data.length();
                partLength = '\u0017';
                position = -1;
                key = 66;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
        openingTag = strings[4];
    }

    public byte[] toBytes(String prefix, String uri, String namespace) {
        XmlElement[] _classInit = Registry.getFlags();
        byte[] tempBuffer = null;

        XmlWriter writer = new XmlWriter(uri, namespace);

        writer.writePrefixed(prefix + strings[1], declaration);
        tempBuffer = this.elementGroup.serialize(prefix, uri + "", namespace);

        writer.writeRawBytes(tempBuffer);

        if (_classInit == null) {
            if (this.groups != null) {
                tempBuffer = this.groups.serialize(prefix, uri + "", namespace);

                writer.writeRawBytes(tempBuffer);
            }
        }

        if (this.tables != null) {
            tempBuffer = this.tables.serialize(prefix, uri + "", namespace);

            writer.writeRawBytes(tempBuffer);
        }

        writer.writeOpenTag(prefix + strings[4]);

        return writer.getOutput();
    }

    public GroupElement() {
        super();
    }

    public static GroupElement parse(Node nodeParam, int n) throws XmlException {
        GroupElement element = new GroupElement();
        XmlElement[] _classInit = Registry.getFlags();
        element.setNode(nodeParam);
        element.setMode(n);

        NodeList nodes = nodeParam.getChildNodes();
        boolean hasMore = false;
        int i = 0;

        while (i < nodes.getLength()) {
            String nodeName = nodes.item(i).getLocalName();

            if (_classInit != null || nodeName != null) {
                hasMore = nodeName.equals(strings[2]);

                if (_classInit == null) {
                    if (hasMore) {
                        element.setCommitmentTypeId(CommitmentTypeId.parse(nodes.item(i), n));
                    }

                    hasMore = nodes.item(i).getLocalName().equals(strings[0]);

                    if (hasMore) {
                        element.setContentReference(ContentReference.parse(nodes.item(i), n));
                    }

                    hasMore = nodes.item(i).getLocalName().equals(strings[3]);
                }

                if (hasMore) {
                    element.setSignedInfo(SignedInfo.parse(nodes.item(i), n));
                }
            }

            i++;

            if (_classInit != null) {
                break;
            }
        }

        return element;
    }

    private static XmlException wrapError(XmlException xmlException) {
        return xmlException;
    }
}
