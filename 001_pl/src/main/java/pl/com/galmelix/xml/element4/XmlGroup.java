package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlGroup extends NodeBase {

    // Pola

    protected XmlSummary summary = null;

    protected XmlCaptioned body = null;

    // Stałe

    private static final String[] labels;
    public static final String GROUP_TAG;
    static {
        // Odszyfrowanie tablicy etykiet
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0005';
        int pos = -1;
        int key = 81;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask = index % 7 == 0 ? 55
                        : index % 7 == 1 ? 58 : index % 7 == 2 ? 2
                                : index % 7 == 3 ? 32
                                        : index % 7 == 4 ? 92
                                                : index % 7 == 5 ? 106 : 32;
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                partLength = '\u0012';
                pos = -1;
                key = 89;
                secondBlock = true;
            } else {
                break;
            }
        }
        labels = decoded;
        GROUP_TAG = labels[3];
    }

    // Metody publiczne

    public XmlSummary getSummary() {
        return summary;
    }

    public void setSummary(XmlSummary summary) {
        this.summary = summary;
    }

    public XmlCaptioned getBody() {
        return body;
    }

    public void setBody(XmlCaptioned body) {
        this.body = body;
    }

    public byte[] encode(String indent, String charSet, String lineBreak) {
        NodeBase[] ms = RegistryElement.getRegistry();
        XmlWriter writer = new XmlWriter(charSet, lineBreak);
        writer.writePrefixed(indent + labels[2], valid);
        // Zapisywany jest tylko jeden z elementów: summary albo body
        if (ms != null && summary != null) {
            writer.writeRawBytes(summary.encode(indent, charSet + "",
                    lineBreak));
        } else if (body != null) {
            writer.writeRawBytes(body.encode(indent, charSet + "",
                    lineBreak));
        }
        writer.writeOpenTag(indent + labels[3]);
        return writer.getOutput();
    }

    public static XmlGroup parse(Node node, int index)
            throws XmlEngineException {
        XmlGroup group = new XmlGroup();
        group.setNode(node);
        NodeBase[] ms = RegistryElement.getRegistry();
        group.setIndex(index);
        NodeList nodes = node.getChildNodes();
        for (int i = 0;; i++) {
            if (ms != null && i >= nodes.getLength()) {
                return group;
            }
            String nodeName = nodes.item(i).getLocalName();
            if (ms != null) {
                if (nodeName == null) {
                    continue;
                }
                nodeName = nodes.item(i).getLocalName();
            }
            boolean matches = nodeName.equals(labels[0]);
            if (ms != null) {
                if (matches) {
                    group.setSummary(XmlSummary.parse(nodes.item(i), index));
                    return group;
                }
                matches = nodes.item(i).getLocalName().equals(labels[1]);
            }
            if (matches) {
                group.setBody(XmlCaptioned.parse(nodes.item(i), index));
                if (ms != null) {
                    return group;
                }
            }
        }
    }
}
