package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement extends XmlBase {
    public static final String tagName;
    private URI uri = null;
    private ObjectRecord content = null;
    private ExtraElement extra = null;
    // decodes the obfuscated string table; each block holds length-prefixed pieces and has its own key
    static {
        String[] values = new String[6];
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u000e', '\u0003'};
        int[] keys = {47, 18};
        int count = 0;
        for (int part = 0; part < blocks.length; part++) {
            String encoded = blocks[part];
            int end = encoded.length();
            char length = firstLengths[part];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + length).toCharArray();
                int b = 0;
                do {
                    int m;
                    switch (b % 7) {
                        case 0:
                            m = 76;
                            break;
                        case 1:
                            m = 33;
                            break;
                        case 2:
                            m = 38;
                            break;
                        case 3:
                            m = 44;
                            break;
                        case 4:
                            m = 3;
                            break;
                        case 5:
                            m = 58;
                            break;
                        default:
                            m = 41;
                    }
                    chars[b] = (char) (chars[b] ^ (keys[part] ^ m));
                    b++;
                } while (b < chars.length);
                values[count++] = new String(chars).intern();
                pos += length;
                if (pos >= end) {
                    break;
                }
                length = encoded.charAt(pos);
            }
        }
        strings = values;
        tagName = LinkElement.strings[5];
    }
    private static final String[] strings;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public ExtraElement getExtra() {
        return extra;
    }

    public void setExtra(ExtraElement extra) {
        this.extra = extra;
    }

    public ObjectRecord getContent() {
        return content;
    }

    public void setContent(ObjectRecord content) {
        this.content = content;
    }

    public byte[] toBytes(String prefix, String encoding, String lineSeparator) {
        boolean B = Flags.isDisabled();
        XmlWriter writer = new XmlWriter(encoding, lineSeparator);
        writer.writeIndented(prefix + strings[0]);
        do {
            if (B) {
                break;
            }
            if (this.uri != null)
                writer.writeAttribute(strings[2], this.uri.toASCIIString());
            writer.writeBlankLine(dirty);
            writer.writeRawBytes(this.content.serialize(prefix, encoding + "", lineSeparator));
            writer.writeRawBytes(this.extra.encode(encoding + "", lineSeparator));
            writer.writeOpenTag(prefix + strings[5]);
        } while (false);
        return writer.getOutput();
    }

    public static LinkElement parse(Node node, int index) throws XmlException {
        LinkElement res = new LinkElement();
        String string;
        boolean is = Flags.isDisabled();
        res.setNode(node);
        res.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(strings[2]);
        Node parent = n;
        do {
            if (is)
                break;
            if (n != null) try {
                res.setUri(new URI(attributes.getNamedItem(strings[2]).getNodeValue()));
            } catch (URISyntaxException e) {
                throw new XmlException(e.getMessage(), e);
            }
            parent = node;
        } while (false);
        NodeList nodeList = parent.getChildNodes();
        int pos = 0;
        while (pos < nodeList.getLength()) {
            do {
                string = nodeList.item(pos).getLocalName();
                if (!is) {
                    if (string == null)
                        break;
                    string = nodeList.item(pos).getLocalName();
                }
                boolean matches = string.equals(strings[1]);
                if (!is) {
                    if (matches)
                        res.setContent(ObjectRecord.parse(nodeList.item(pos), index));
                    matches = nodeList.item(pos).getLocalName().equals(strings[3]);
                }
                if (matches)
                    res.setExtra(ExtraElement.parse(nodeList.item(pos)));
            } while (false);
            ++pos;
            if (is)
                break;
        }
        return res;
    }
}
