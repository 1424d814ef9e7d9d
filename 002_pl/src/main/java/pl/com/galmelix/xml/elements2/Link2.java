package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Link2 extends pl.com.galmelix.xml.XmlElement {
    public static final String ELEMENT;
    private java.net.URI uri = null;

    private Container table = null;
    private Rule rule = null;
    private static final String[] strings;

    // decodes the element and attribute names used below
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0003';
        int offset = -1;
        int key = 118;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u000b';
            offset = -1;
            key = 111;
            secondPart = true;
        }
        strings = decoded;
        ELEMENT = strings[2];
    }

    public java.net.URI getUri() {
        return uri;
    }

    public void setUri(final java.net.URI uri) {
        this.uri = uri;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(final Rule rule) {
        this.rule = rule;
    }

    public Container getTable() {
        return table;
    }

    public void setTable(final Container table) {
        this.table = table;
    }

    public byte[] serialize(String ef, String abc, String encoding) {
        pl.com.galmelix.xml.XmlWriter writer = new pl.com.galmelix.xml.XmlWriter(abc, encoding);
        writer.writeIndented(ef + strings[3]);
        if (uri != null) {
            writer.writeAttribute(strings[0], uri.toASCIIString());
        }
        writer.writeBlankLine(dirty);
        byte[] tableb = table.serialize(ef, abc + "", encoding);
        writer.writeRawBytes(tableb);
        byte[] ruleb = rule.serialize(ef, abc + "", encoding);
        writer.writeRawBytes(ruleb);
        writer.writeOpenTag(ef + strings[2]);
        return writer.getOutput();
    }

    public static Link2 parse(Node node, int level) throws pl.com.galmelix.xml.XmlException {
        Link2 ret = new Link2();
        ret.setNode(node);
        ret.setIndex(level);

        NamedNodeMap attributes = node.getAttributes();
        if (attributes.getNamedItem(strings[1]) != null) {
            try {
                URI suri = new URI(attributes.getNamedItem(strings[0]).getNodeValue());
                ret.setUri(suri);
            } catch (URISyntaxException e) {
                throw new pl.com.galmelix.xml.XmlException(e.getMessage(), e);
            }
        }
        NodeList n = node.getChildNodes();
        for (int index = 0; index < n.getLength(); index++) {
            String local = n.item(index).getLocalName();
            if (local == null) {
                continue;
            }
            if (local.equals(strings[4])) {
                ret.setTable(Container.parse(n.item(index), level));
            }
            if (n.item(index).getLocalName().equals(strings[5])) {
                ret.setRule(Rule.parse(n.item(index), level));
            }
        }
        return ret;
    }
}
