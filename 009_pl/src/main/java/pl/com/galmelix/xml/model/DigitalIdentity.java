package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.engine.BodyNode;
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.engine.FooterNode;
import pl.com.galmelix.xml.engine.SizesNode;

public class DigitalIdentity extends AbstractXmlNode {
    public static final String VALUE_TAG;
    public static final String NAME_TAG;
    private CertificateData layout = null;
    private BodyNode style = null;
    private FooterNode metadata = null;
    private SizesNode options = null;
    private Node rawNode = null;
    private static final String[] names;

    public CertificateData getLayout() {
        return this.layout;
    }

    public void setLayout(CertificateData layout) {
        this.layout = layout;
    }

    public BodyNode getStyle() {
        return this.style;
    }

    public void setStyle(BodyNode style) {
        this.style = style;
    }

    public FooterNode getMetadata() {
        return this.metadata;
    }

    public void setMetadata(FooterNode metadata) {
        this.metadata = metadata;
    }

    public SizesNode getOptions() {
        return this.options;
    }

    public void setOptions(SizesNode options) {
        this.options = options;
    }

    public Node getRawNode() {
        return this.rawNode;
    }

    public void setRawNode(Node rawNode) {
        this.rawNode = rawNode;
    }

    public static DigitalIdentity parseSettings(Node node) throws Exception {
        boolean disabled = Flags.isDisabled();
        if (node.getLocalName().equals(names[3])) {
            DigitalIdentity result = new DigitalIdentity();
            NodeList childNodes = node.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); ++i) {
                Node child = childNodes.item(i);
                try {
                    // With the flag set no children are read.
                    if (disabled) {
                        break;
                    }

                    if (child.getLocalName() == null || !child.getLocalName().equals(names[4])) {
                        continue;
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }

                NodeList entries = child.getChildNodes();

                for (int j = 0; j < entries.getLength(); ++j) {
                    try {
                        if (entries.item(j).getLocalName() == null) {
                            continue;
                        }

                        if (entries.item(j).getLocalName().equals(names[5])) {
                            result.setLayout(CertificateData.parse(entries.item(j)));
                        } else if (entries.item(j).getLocalName().equals(names[1])) {
                            result.setStyle(BodyNode.parse(entries.item(j)));
                        } else if (entries.item(j).getLocalName().equals(names[9])) {
                            result.setOptions(SizesNode.parse(entries.item(j)));
                        } else if (entries.item(j).getLocalName().equals(names[6])) {
                            result.setMetadata(FooterNode.parse(entries.item(j)));
                        } else if (entries.item(j).getLocalName().equals(names[8])) {
                            result.setRawNode(entries.item(j));
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }
            }

            return result;
        } else {
            throw new XmlException(names[7]);
        }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0016';
        int pos = -1;

        outer:
        while (true) {
            int key = 84;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 3;
                            break;
                        case 2:
                            mask = 113;
                            break;
                        case 3:
                            mask = 5;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        names = decoded;
                        VALUE_TAG = names[0];
                        NAME_TAG = names[2];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }

                key = 76;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
